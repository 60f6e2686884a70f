/*
 * Uploads 20,000 bytes through the FileUploader singleton to the image upload URL and checks both
 * ends of the transfer. The listener must report HTTP 200, all 20,000 bytes sent, and the JSON
 * reply. The backend must hold the same bytes under the key that reply names, and record the
 * part's content type and the type field. The test runs on a plain Application, so the app's own
 * Application class is not used.
 */
package com.zenroro.club.sv.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.config.DomainConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {

    @Test
    public void theUploadHostReceivesTheBytesAndFieldsAndAnswersAKey() {
        Backend backend = TestBackend.start();
        // Atomic holders let the listener set values from whatever thread calls it while the test
        // thread reads them.
        final AtomicReference<String> reply = new AtomicReference<String>();
        final AtomicInteger code = new AtomicInteger(), total = new AtomicInteger(), sent = new AtomicInteger();
        FileUploader uploader = FileUploader.getInstance();
        uploader.setListener(new FileUploader.UploadListener() {
            public void onUploadResult(int httpCode, String body) {
                code.set(httpCode);
                reply.set(body);
            }

            public void onTotalLength(int totalLength) {
                total.set(totalLength);
            }

            public void onProgress(int bytesSoFar) {
                sent.set(bytesSoFar);
            }
        });
        // i * 31 cast to byte gives a varying pattern (0, 31, 62, 93, 124, -101, ...), so a
        // reordered or cut upload would not match.
        byte[] image = new byte[20000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "10001");
        params.put("token", "tok-10001");
        params.put("type", "pic");
        // The call returns at once and the result comes through the listener, so the test idles
        // until reply is set.
        uploader.uploadBytesAsync(image, "a.jpg", "file", DomainConfig.getImageIndexUrl(), params, "image/jpeg");
        TestBackend.idleUntil(() -> reply.get() != null);

        assertEquals(200, code.get());
        assertEquals(image.length, sent.get());
        // The first upload answers the key upload/1.jpg, which also indexes the stored bytes in
        // backend.files.
        assertEquals("{\"result\":1,\"msg\":\"\",\"data\":\"upload/1.jpg\"}", reply.get());
        assertArrayEquals(image, backend.files.get("upload/1.jpg"));
        // The first entry of the backend's uploads list records the part's content type and the
        // request's text fields.
        JsonObject upload = backend.list("uploads").get(0).getAsJsonObject();
        assertEquals("image/jpeg", upload.get("contentType").getAsString());
        assertEquals("pic", upload.getAsJsonObject("params").get("type").getAsString());
        backend.stop();
    }
}
