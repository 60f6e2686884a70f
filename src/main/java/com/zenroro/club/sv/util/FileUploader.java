/*
 * Assembles a multipart/form-data request by hand and streams it on a single background thread, so
 * uploads run one after another in the order they were queued. The text fields and the file part's
 * header go out first, then the file bytes in chunks, then the closing boundary. Because the exact
 * byte count is declared before sending, the header, data and trailer are all built as byte arrays
 * up front. The singleton shares one listener slot and one elapsed-time field across callers.
 */
package com.zenroro.club.sv.util;

import com.zenroro.club.sv.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Multipart POST of one file part plus form fields, one upload at a time on a worker thread. The
 * listener hears there, in turn: the body's length, the bytes sent so far, the HTTP code and the
 * reply body (null when the request failed before a reply).
 */
public class FileUploader {

    public interface UploadListener {
        void onUploadResult(int httpCode, String body);

        void onTotalLength(int totalLength);

        void onProgress(int bytesSoFar);
    }

    /**
     * One shared instance, and with it one worker thread and one listener slot, for the whole app.
     */
    private static final FileUploader instance = new FileUploader();
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final String BOUNDARY = "----LoveClubUpload7d4a6d158c9";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private UploadListener listener;
    /**
     * Written on the worker thread at the end of each upload, failed ones included.
     */
    private long elapsedMillis;

    public static FileUploader getInstance() {
        return instance;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * How long the last upload took.
     */
    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public void uploadBytesAsync(byte[] data, String fileName, String fieldName, String url, Map<String, String> params) {
        uploadBytesAsync(data, fileName, fieldName, url, params, "application/octet-stream");
    }

    public void uploadBytesAsync(byte[] data, String fileName, String fieldName, String url, Map<String, String> params,
                                 String contentType) {
        uploadBytesAsync(data, fileName, fieldName, url, params, contentType, DEFAULT_TIMEOUT);
    }

    public void uploadBytesAsync(final byte[] data, final String fileName, final String fieldName, final String url,
                                 final Map<String, String> params, final String contentType, final int timeoutMs) {
        // The listener is captured when the upload is queued, so a later setListener call does not
        // reach uploads already waiting.
        final UploadListener target = listener;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                upload(data, fileName, fieldName, url, params, contentType, timeoutMs, target);
            }
        });
    }

    public void uploadFileAsync(final File file, final String fileName, final String fieldName, final String url,
                                final Map<String, String> params, final String contentType) {
        final UploadListener target = listener;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    // The whole file is read into memory on the worker thread before the request
                    // is built.
                    data = Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    LogUtil.getInstance().error(e);
                    if (target != null) {
                        // A read failure reports code -1 and a null body without calling
                        // onTotalLength.
                        target.onUploadResult(-1, null);
                    }
                    return;
                }
                upload(data, fileName, fieldName, url, params, contentType, DEFAULT_TIMEOUT, target);
            }
        });
    }

    private void upload(byte[] data, String fileName, String fieldName, String url, Map<String, String> params,
                        String contentType, int timeoutMs, UploadListener target) {
        long start = System.currentTimeMillis();
        // Stays -1 when the request fails before a status arrives; if reading the reply fails
        // afterwards, the real code is reported with a null body.
        int code = -1;
        String reply = null;
        HttpURLConnection connection = null;
        try {
            byte[] head = head(fileName, fieldName, params, contentType);
            byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
            // Lengths are counted in encoded bytes, not characters, because
            // setFixedLengthStreamingMode needs the exact body size and the connection rejects a
            // body of any other length.
            int total = head.length + data.length + tail.length;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setFixedLengthStreamingMode(total);
            if (target != null) {
                target.onTotalLength(total);
            }
            OutputStream out = connection.getOutputStream();
            out.write(head);
            // Sent in 8192-byte chunks, with progress after each; 20000 bytes report 8192, 16384,
            // then 20000. Empty data reports no progress.
            for (int sent = 0; sent < data.length; ) {
                int n = Math.min(8192, data.length - sent);
                out.write(data, sent, n);
                sent += n;
                if (target != null) {
                    target.onProgress(sent);
                }
            }
            out.write(tail);
            out.close();
            code = connection.getResponseCode();
            // Status 400 and above has its body on the error stream, which may be null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            reply = in == null ? null : readAll(in);
        } catch (IOException e) {
            LogUtil.getInstance().error(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        elapsedMillis = System.currentTimeMillis() - start;
        if (target != null) {
            target.onUploadResult(code, reply);
        }
    }

    /**
     * One part per form field, in the map's iteration order, then the file part's header, which
     * ends in a blank line so the raw bytes follow directly. The trailer starts with CRLF to end
     * the file data before the closing boundary.
     */
    private static byte[] head(String fileName, String fieldName, Map<String, String> params, String contentType) {
        StringBuilder head = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                head.append("--").append(BOUNDARY).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n\r\n")
                        .append(param.getValue()).append("\r\n");
            }
        }
        head.append("--").append(BOUNDARY).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"\r\n")
                .append("Content-Type: ").append(contentType).append("\r\n\r\n");
        return head.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The reply is always decoded as UTF-8, whatever charset the server declares.
        return bytes.toString("UTF-8");
    }
}
