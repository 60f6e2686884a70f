/*
 * Drives the avatar-verification screens under Robolectric against a Backend session signed in as
 * user 10001, and checks both the user record on the backend and the text on the result screen.
 * Each test starts at AppfaceAuthActivity and clicks its button. The test then goes through the
 * record screen, or straight to the result screen. Robolectric does not launch started activities
 * by itself, so each step takes the Intent returned by TestBackend.awaitStarted and builds that
 * activity from it. The shared backend field is assigned at the top of each test and stopped in
 * tearDown.
 */
package com.zenroro.club.sv.appfaceauth;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthRecordActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.settings.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

/** Avatar verification: the face is recorded, uploaded and compared with the avatar. */
@RunWith(RobolectricTestRunner.class)
public class AppfaceAuthJobsTest {

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theRecordedFaceIsUploadedAndMatchedWithTheAvatar() {
        backend = SignedIn.as(10001);
        JsonObject me = backend.findUser("uid", "10001");
        // Gives the user a non-empty avatar path for the recorded face to be compared with.
        me.addProperty("appface", "appface/10001.png");
        // Camera, microphone and storage grants let the record screen start without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppfaceAuthActivity start = Robolectric.buildActivity(AppfaceAuthActivity.class).setup().get();
        start.findViewById(R.id.activity_appface_auth_btn).performClick();
        // awaitStarted hands back the Intent the start screen launched, which must name the record
        // screen.
        Intent record = TestBackend.awaitStarted(start);
        assertEquals(AppfaceAuthRecordActivity.class.getName(), record.getComponent().getClassName());

        AppfaceAuthRecordActivity recording = Robolectric.buildActivity(AppfaceAuthRecordActivity.class, record).setup().get();
        // Advances the main looper two seconds so the timed work posted by the record screen runs
        // before the next screen is launched.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent result = TestBackend.awaitStarted(recording);
        // A match sets realpersonverify to 1 on the backend, checked before the result screen is
        // even built.
        assertEquals(1, me.get("realpersonverify").getAsInt());
        AppfaceAuthResultActivity shown = Robolectric.buildActivity(AppfaceAuthResultActivity.class, result).setup().get();
        assertEquals("头像认证成功", ((TextView) shown.findViewById(R.id.appface_auth_result_title)).getText().toString());
    }

    @Test
    public void aFaceAlreadyRecordedIsComparedAtOnceAndAFailureCanGoToManualReview() {
        backend = SignedIn.as(10001);
        JsonObject me = backend.findUser("uid", "10001");
        // An empty avatar path and realpersoncomplete 1, passed both on the user and as an intent
        // extra, send the button straight to the result screen with no record step.
        me.addProperty("appface", "");
        me.addProperty("realpersoncomplete", 1);
        AppfaceAuthActivity start = Robolectric.buildActivity(AppfaceAuthActivity.class,
                new Intent().putExtra("realpersoncomplete", 1)).setup().get();
        start.findViewById(R.id.activity_appface_auth_btn).performClick();
        AppfaceAuthResultActivity shown = Robolectric.buildActivity(AppfaceAuthResultActivity.class, TestBackend.awaitStarted(start)).setup().get();
        TextView title = shown.findViewById(R.id.appface_auth_result_title);
        assertEquals("抱歉，头像认证失败", title.getText().toString());
        // A failed comparison leaves realpersonverify at 2.
        assertEquals(2, me.get("realpersonverify").getAsInt());

        shown.findViewById(R.id.appface_auth_result_man_btn).performClick();
        // The manual-review button opens a confirmation dialog, and its positive button submits.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        // The submission is answered asynchronously, so the looper runs until the title changes.
        TestBackend.idleUntil(() -> "提交成功！人工审核中".equals(title.getText().toString()));
        assertEquals(2, me.get("realperson_reason").getAsInt());
    }
}
