/*
 * Exercises the video show screens for a signed-in user; open, user and backend are inherited from
 * SignedInTest. It covers the viewer for one author or the whole feed, the record screen's
 * pick-and-trim path, and the publish screen. Each test adjusts seeded users or shows, then checks
 * both the screen and the state, with shows reading the circle.vshows array that delete and
 * publish change. Intents the screens start are taken from their shadows. Where the flow goes on,
 * they are answered with receiveResult or built into the next activity.
 */
package com.zenroro.club.sv.videoshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.dialog.NoChatDialog;
import com.zenroro.club.sv.msg.activity.AVChatBeautySettingsActivity;
import com.zenroro.club.sv.msg.activity.EasyChatActivity;
import com.zenroro.club.sv.my.SignedInTest;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.videoshow.activity.VideoPlayActivity;
import com.zenroro.club.sv.videoshow.activity.VideoShowActivity;
import com.zenroro.club.sv.videoshow.activity.VideoShowPublicActivity;
import com.zenroro.club.sv.videoshow.activity.VideoShowRecordActivity;
import com.zenroro.club.sv.sweetcircle.activity.VideoTrimActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import backend.Backend;

public class VideoShowTest extends SignedInTest {

    /**
     * Returns the live array in the backend state, so sizes read after a request see what the
     * routes changed.
     */
    private JsonArray shows() {
        return backend.state.getAsJsonObject("circle").getAsJsonArray("vshows");
    }

    @Test
    public void aUsersOwnVideoShowListsAndHerDeleteRemovesIt() {
        // toUid 10001 is the signed-in user, so her own shows are listed; the wait is for the
        // first show's intro text.
        VideoShowActivity screen = open(VideoShowActivity.class, new Intent().putExtra("toUid", "10001"));
        TestBackend.idleUntil(() -> screen.findViewById(R.id.new_speed_chat_item_intro) != null
                && "第一支舞".contentEquals(((TextView) screen.findViewById(R.id.new_speed_chat_item_intro)).getText()));
        // The video's page holds none of the screen's own controls.
        View page = ((android.view.ViewGroup) screen.findViewById(R.id.new_speed_chat_view_pager)).getChildAt(0);
        // None of these ids may sit inside the first page, so findViewById on the screen below
        // reaches the screen's own controls, not a copy in a page.
        for (int id : new int[]{R.id.new_speed_chat_view_guide, R.id.new_speed_chat_view_back, R.id.new_speed_chat_view_menu, R.id.dialog_video_show_options_report_btn}) {
            assertNull(page.findViewById(id));
        }

        screen.findViewById(R.id.new_speed_chat_view_menu).performClick();
        Button delete = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_video_show_options_report_btn);
        // Her own show offers 删除 (delete); another user's show offers 举报 (report) instead.
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // Confirms the delete; the screen must then finish with RESULT_OK and the deleted show's
        // id v1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        TestBackend.idleUntil(screen::isFinishing);

        // The seed holds two shows (the report test still counts two), so one is left.
        assertEquals(1, shows().size());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("v1", shadowOf(screen).getResultIntent().getStringExtra("dynamic_id"));
    }

    @Test
    public void anotherUsersShowOffersAReportInsteadOfADelete() {
        VideoShowActivity screen = open(VideoShowActivity.class, new Intent().putExtra("toUid", "10002"));
        TestBackend.idleUntil(() -> screen.findViewById(R.id.new_speed_chat_item_intro) != null);

        screen.findViewById(R.id.new_speed_chat_view_menu).performClick();
        Button report = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_video_show_options_report_btn);
        assertEquals("举报", report.getText().toString());
        report.performClick();
        // A report leaves the shows array as it was.
        SignedIn.awaitToast("举报成功");
        assertEquals(2, shows().size());
    }

    @Test
    public void aVoiceCallTheShowsAuthorCannotTakeYetIsExplainedAndTheNoticeCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        user(10002).addProperty("online", 1);
        user(10002).getAsJsonObject("pushsetting").addProperty("9", 1); // he takes voice calls only
        // The server's answer to a call the two are not yet close enough friends for (result 12).
        backend.route("/social/im/askforrealtime", request -> Backend.fail(12, "密友等级不够"));
        VideoShowActivity screen = open(VideoShowActivity.class, new Intent().putExtra("toUid", "10002"));
        // Waits for both the button and its click listener, since a tap before either is set would
        // do nothing.
        TestBackend.idleUntil(() -> screen.findViewById(R.id.new_speed_chat_item_btn2) != null
                && screen.findViewById(R.id.new_speed_chat_item_btn2).hasOnClickListeners());
        // The guide overlay is tapped away first so the next tap reaches btn2.
        TestBackend.tapShown(screen.findViewById(R.id.new_speed_chat_view_guide));
        TestBackend.tapShown(screen.findViewById(R.id.new_speed_chat_item_btn2));
        // The result 12 from the overridden route must surface as a NoChatDialog.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NoChatDialog);

        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice's own button must close it.
        TestBackend.tapShown(notice.findViewById(R.id.no_chat_btn));
        assertFalse(notice.isShowing());
    }

    @Test
    public void aShowInTheFeedOpensItsAuthorsProfileFollowsThemAndOffersAChatAndAVideoCall() {
        // pushsetting "9" is 0 here, unlike the voice-only 1 in the previous test, and btn2 must
        // then lead to AVChatBeautySettingsActivity.
        user(10002).addProperty("online", 1);
        user(10002).getAsJsonObject("pushsetting").addProperty("9", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Without a toUid the feed opens, and its first show must be 10002's 吉他弹唱.
        VideoShowActivity screen = open(VideoShowActivity.class, null);
        TestBackend.idleUntil(() -> screen.findViewById(R.id.new_speed_chat_item_follow_btn) != null
                && screen.findViewById(R.id.new_speed_chat_item_follow_btn).getVisibility() == View.VISIBLE);
        assertEquals("吉他弹唱", ((TextView) screen.findViewById(R.id.new_speed_chat_item_intro)).getText().toString());
        // The first visit's guide lies over the page until a tap takes it away.
        TestBackend.tapShown(screen.findViewById(R.id.new_speed_chat_view_guide));
        assertEquals(View.GONE, screen.findViewById(R.id.new_speed_chat_view_guide).getVisibility());
        // Tapping the nickname must open the author's profile with touid 10002.
        TestBackend.tapShown(screen.findViewById(R.id.new_speed_chat_item_nickname));
        assertEquals("10002", TestBackend.awaitStarted(screen).getStringExtra("touid"));

        TestBackend.tapShown(screen.findViewById(R.id.new_speed_chat_item_follow_btn));
        // Once followed, the button goes INVISIBLE rather than GONE, and 10002 must be in 10001's
        // follows array.
        TestBackend.idleUntil(() -> screen.findViewById(R.id.new_speed_chat_item_follow_btn).getVisibility() == View.INVISIBLE);
        assertTrue(user(10001).getAsJsonArray("follows").contains(new JsonPrimitive(10002)));

        TestBackend.tapShown(screen.findViewById(R.id.new_speed_chat_item_btn1));
        // The chat intent is read at once without waiting, while the call below is awaited.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(EasyChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("account"));
        TestBackend.tapShown(screen.findViewById(R.id.new_speed_chat_item_btn2));
        assertEquals(AVChatBeautySettingsActivity.class.getName(), TestBackend.awaitStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aVideoPickedForAShowIsTrimmedThenPublishedWithItsTopic() {
        // Ids 0 and 1 get facing 0 and 1, the values of CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        VideoShowRecordActivity screen = open(VideoShowRecordActivity.class, new Intent().putExtra("topic_id", "1"));
        // The upload button starts the picker; its result is faked with a one-item
        // EXTRA_RESULT_SELECTION list holding /sdcard/show.mp4.
        screen.findViewById(R.id.activity_video_show_record_upload).performClick();
        LocalMedia media = new LocalMedia();
        media.setPath("/sdcard/show.mp4");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(media))));

        Intent trim = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals("/sdcard/show.mp4", trim.getStringExtra("path"));
        // The trimmed path from the trim result, not the picked one, must reach the publish
        // screen, along with topic_id from the starting intent.
        shadowOf(screen).receiveResult(trim, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/cut.mp4"));
        Intent publish = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoShowPublicActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("/sdcard/cut.mp4", publish.getStringExtra("filePath"));
        assertEquals("1", publish.getStringExtra("topic_id"));
        // A successful publish result must finish the record screen.
        shadowOf(screen).receiveResult(publish, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRecordedShowPlaysInPreviewThenUploadsAndPublishesWithItsTopic() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "show.mp4");
        // Eight bytes laid out like an MP4 header (box size 24, then ftyp) stand in for the video;
        // only their round trip into backend.files is checked.
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Files.write(video.toPath(), bytes);
        VideoShowPublicActivity screen = open(VideoShowPublicActivity.class,
                new Intent().putExtra("filePath", video.getPath()).putExtra("topic_id", "1"));

        screen.findViewById(R.id.video_show_public_preview).performClick();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        VideoView view = player.findViewById(R.id.video_play_view);
        // The player must get a file URI for the same path.
        assertEquals(Uri.fromFile(video).toString(), shadowOf(view).getVideoURIString());

        ((EditText) screen.findViewById(R.id.video_show_public_content)).setText("新的舞");
        screen.findViewById(R.id.video_show_public_ok).performClick();
        // Publishing finishes the screen, and the new show is appended as the array's last
        // element.
        TestBackend.idleUntil(screen::isFinishing);

        JsonObject show = shows().get(shows().size() - 1).getAsJsonObject();
        assertEquals("新的舞", show.get("intro").getAsString());
        assertEquals("1", show.get("topicId").getAsString());
        assertEquals(10001, show.get("uid").getAsInt());
        // verfy_video holds the upload key, which must index the same eight bytes in
        // backend.files.
        assertArrayEquals(bytes, backend.files.get(show.get("verfy_video").getAsString()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void thePublishScreensExampleLinkPlaysTheRecommendedShowFromTheBackend() {
        // Gives the second seeded show a video key; the tips link must play it as backend.url() +
        // "/imgs/" + key.
        shows().get(1).getAsJsonObject().addProperty("verfy_video", "upload/1.mp4");
        VideoShowPublicActivity screen = open(VideoShowPublicActivity.class, new Intent());
        screen.findViewById(R.id.video_show_public_tips).performClick();
        // The player is started only later, so the test idles until something has been started.
        TestBackend.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(backend.url() + "/imgs/upload/1.mp4", shadowOf((VideoView) player.findViewById(R.id.video_play_view)).getVideoURIString());
    }
}
