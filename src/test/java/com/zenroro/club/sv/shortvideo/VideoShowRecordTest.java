/*
 * Drives the record launcher twice for user 10001. First the user's realpersonverify field is 0,
 * and the dialog's positive button must start AppfaceAuthActivity. Then the field is 1, and the
 * launcher must start a recording screen carrying topic_id "7". The test builds
 * VideoShowRecordActivity from that intent with a back and a front camera registered. It records
 * one section of about five seconds with two taps, confirms it, and reads the file named by the
 * path extra of the VideoTrimActivity intent that follows. tearDown stops whatever server the test
 * stored in backend.
 */
package com.zenroro.club.sv.shortvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.shortvideo.launcher.VideoShowRecordLauncher;
import com.zenroro.club.sv.sweetcircle.activity.VideoTrimActivity;
import com.zenroro.club.sv.videoshow.activity.VideoShowRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.Backend;

/** Recording a video show, on the Pili recorder stand-in, once the face is verified. */
@RunWith(RobolectricTestRunner.class)
public class VideoShowRecordTest {

    private Backend backend;

    @After
    public void tearDown() {
        // Runs after the test even when an assertion failed midway, so the server and its port do
        // not outlive it.
        backend.stop();
    }

    @Test
    public void aVerifiedUserRecordsAShowOfFiveSecondsAndTrimsIt() throws Exception {
        backend = SignedIn.as(10001);
        // Marks the user as not face-verified, so the first launch must lead to the verification
        // screen rather than to recording.
        backend.findUser("uid", "10001").addProperty("realpersonverify", 0);
        // Granted up front, since Robolectric otherwise reports these permissions as denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A bare host activity; the intents the launcher starts are read back from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoShowRecordLauncher.requestPermissionAndRecord(host, "7");
        // Waits until a dialog is both present and showing before its button is clicked.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(AppfaceAuthActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Now verified, the same launch on the same host must open the recording screen instead.
        backend.findUser("uid", "10001").addProperty("realpersonverify", 1);
        VideoShowRecordLauncher.requestPermissionAndRecord(host, "7");
        Intent record = TestBackend.awaitStarted(host);
        assertEquals("7", record.getStringExtra("topic_id"));
        // CameraInfo's facing defaults to 0 (back), so camera 0 is a back camera and camera 1 the
        // front one built here.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        VideoShowRecordActivity screen = Robolectric.buildActivity(VideoShowRecordActivity.class, record).setup().get();
        // Dismisses the latest dialog so it does not cover the record button during the taps
        // below.
        ShadowDialog.getLatestDialog().dismiss();
        TestBackend.tapShown(screen.findViewById(R.id.activity_video_show_record_btn));
        // While a section is recording, the upload button must not be shown.
        assertFalse(screen.findViewById(R.id.activity_video_show_record_upload).isShown());
        // Advances the main looper's clock by 5100 ms, just over the five seconds in the test's
        // name, so timers posted there fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5100));
        Thread.sleep(5100); // the section's length is taken on the wall clock
        // The second tap ends the section, after which the delete button must show.
        TestBackend.tapShown(screen.findViewById(R.id.activity_video_show_record_btn));
        TestBackend.assertShown(screen.findViewById(R.id.activity_video_show_record_delete));
        TestBackend.tapShown(screen.findViewById(R.id.activity_video_show_record_ok));

        Intent trim = TestBackend.awaitStarted(screen);
        assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        // The recorded file is read as UTF-8 text; after trimming it must split into exactly one
        // line, e.g. "a\n" trims to "a" and gives one element.
        String video = new String(Files.readAllBytes(new File(trim.getStringExtra("path")).toPath()), "UTF-8");
        assertEquals(1, video.trim().split("\n").length);
    }
}
