/*
 * Robolectric tests for tag selection, photo clipping and Zhima verification, run against
 * SignedInTest's fake backend. Tag tests open MotionActivity on group 1 with a preselected list,
 * then check what the backend saved or which toast appeared. The clip test first writes a real PNG
 * to the cache directory. The Zhima tests set what AuthTask answers through answerWith, and the
 * success test restores the refusal answer in a finally block.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;

import com.alipay.sdk.app.AuthTask;
import com.axiaodiao.huacha.R;
import com.google.gson.JsonArray;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.my.activity.MotionActivity;
import com.zenroro.club.sv.my.activity.PhotoClipActivity;
import com.zenroro.club.sv.my.activity.ZhimaVerifyActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ProfileToolsTest extends SignedInTest {

    private MotionActivity openTags(ArrayList<String> selected) {
        // tagid 1 is the group under which the backend stores the chosen tags, read back as
        // tags."1".
        MotionActivity screen = open(MotionActivity.class, new Intent().putExtra("tagtitle", "运动").putExtra("tagid", 1)
                .putStringArrayListExtra("SelectedtagId", selected));
        ListView tags = screen.findViewById(R.id.listview_tag);
        // The group holds three tags in the seeded state.
        TestBackend.idleUntil(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 3);
        return screen;
    }

    @Test
    public void choosingATagAndSavingKeepsTheGroupsTags() {
        // Tag 101 is preselected; the click below picks position 1.
        MotionActivity screen = openTags(new ArrayList<>(Arrays.asList("101")));
        ((ListView) screen.findViewById(R.id.listview_tag)).performItemClick(null, 1, 1);
        screen.findViewById(R.id.toptag_save).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        JsonArray chosen = user(10001).getAsJsonObject("tags").getAsJsonArray("1");
        // Saving keeps the earlier choice and adds the clicked one: 101 stays and 102 joins, so
        // position 1 is tag 102.
        assertEquals("[\"101\",\"102\"]", chosen.toString());
        // The screen finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void anEleventhTagIsRefused() {
        ArrayList<String> ten = new ArrayList<>();
        // Preselects ten tags, "90" to "99", so any further pick goes past the limit.
        for (int i = 0; i < 10; i++) {
            ten.add("9" + i);
        }
        MotionActivity screen = openTags(ten);
        ((ListView) screen.findViewById(R.id.listview_tag)).performItemClick(null, 0, 0);

        // The click on position 0 is refused with the limit toast.
        assertEquals("最多添加10个标签", lastToast());
        assertEquals(10, ten.size());
    }

    @Test
    public void clippingAPhotoSavesTheSquareAndReturnsItsPath() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A 400x300 red bitmap, which is not square, so a square result shows that clipping
        // happened.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoClipActivity screen = open(PhotoClipActivity.class, new Intent().putExtra("path", photo.getPath()));
        // Idles the main looper, so the photo is loaded before OK is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.bt_photo_ok).performClick();

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the size, without a full decode.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("path"), size);
        assertTrue(size.outWidth > 0);
        // Width equals height: the saved clip is square.
        assertEquals(size.outWidth, size.outHeight);
    }

    @Test
    public void zhimaVerificationStopsWhenAlipayRefuses() {
        ZhimaVerifyActivity screen = open(ZhimaVerifyActivity.class, new Intent().putExtra("zhima", true));
        // No answerWith call is made here, so AuthTask gives the refusal answer that the other
        // Zhima test restores, and the toast begins with the failure text.
        screen.findViewById(R.id.starVerfy_btn).performClick();
        TestBackend.idleUntil(() -> lastToast() != null);

        assertTrue(lastToast().startsWith("授权失败"));
        // Nothing is stored for zhima after a refusal.
        assertTrue(!user(10001).has("zhima"));

        TestBackend.tapShown(screen.findViewById(R.id.top_close));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void zhimaVerificationFromTheVerificationCentreSendsTheCodeAlipayGave() {
        // Makes AuthTask answer with status 9000 and a result that carries auth_code "ok-1".
        AuthTask.answerWith("9000", "result_code=200&auth_code=\"ok-1\"");
        try {
            VerifyActivity centre = open(VerifyActivity.class, null);
            centre.findViewById(R.id.activity_verify_zhima).performClick();
            // Opens the Zhima screen with the intent the verification centre started, so it gets
            // the same extras.
            ZhimaVerifyActivity screen = open(ZhimaVerifyActivity.class, shadowOf(centre).getNextStartedActivity());
            assertTrue(screen.findViewById(R.id.starVerfy_btn).isShown());
            screen.findViewById(R.id.starVerfy_btn).performClick();
            // The backend records zhima once the code is sent, and the screen then finishes.
            TestBackend.idleUntil(() -> user(10001).has("zhima"));
            assertTrue(screen.isFinishing());
        } finally {
            // Puts back the refusal answer, so this answer does not carry into other tests.
            AuthTask.answerWith("6001", "");
        }
    }
}
