/*
 * Exercises the random-match flows: a video match from the match screen through the rules dialog
 * to a matched call, the online count, the match records list, and a woman going live for matching
 * with face verification, close, back and the floating window. Each test signs in through
 * SignedIn.as, which yields the Backend whose JSON state the test seeds or reads. tearDown resets
 * the AgoraAVChatManager singleton and stops that backend, so every test must set the field.
 * Screens whose animations never end are waited on through await, which steps one Choreographer
 * frame per turn while openMission keeps frames paused.
 */
package com.zenroro.club.sv.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.dialog.VideoChatRulesDialog;
import com.zenroro.club.sv.live.stream.LiveStreamManager;
import com.zenroro.club.sv.live.stream.MissionHelper;
import com.zenroro.club.sv.mission.activity.GirlVideoMatchActivity;
import com.zenroro.club.sv.mission.activity.MissionActivity;
import com.zenroro.club.sv.mission.activity.MissionApplyActivity;
import com.zenroro.club.sv.mission.activity.MissionLogsActivity;
import com.zenroro.club.sv.mission.view.GirlVideoForbiddenDialog;
import com.zenroro.club.sv.msg.activity.EasyChatActivity;
import com.zenroro.club.sv.settings.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Random matching against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MissionJobsTest {

    /**
     * Set by every test through SignedIn.as; tearDown calls stop() on it unconditionally, so a
     * test that left it null would fail in tearDown.
     */
    private Backend backend;

    @After
    public void tearDown() {
        // AgoraAVChatManager is reached through getInstance, so it outlives a test; resetting it
        // keeps one test's call state out of the next.
        AgoraAVChatManager.getInstance().reset();
        backend.stop();
    }

    /** Waits as TestBackend does, drawing a frame each turn: the match screen's animations never end, so frames are paused. */
    private static void await(BooleanSupplier done) {
        TestBackend.idleUntil(() -> {
            // The frame is stepped before the check, so a condition that turns true on the first
            // frame is seen on the first turn.
            shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            return done.getAsBoolean();
        });
    }

    private static Intent awaitStarted(Activity screen) {
        // A one-element array lets the lambda keep the intent it polls; getNextStartedActivity
        // removes what it returns, so the first non-null intent must be kept rather than fetched
        // again.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aRandomVideoMatchAsksAfterTheRulesWaitsAndShowsTheMatchWhoseCallArrives() throws Exception {
        backend = SignedIn.as(10002);
        // The IM service is logged in on its own, with 10002's account and token, so the incoming
        // call request later in this test can reach this user.
        NIMClient.getService(AuthService.class).login(new LoginInfo("10002", "im-10002"));
        MissionActivity mission = openMission();
        shadowOf(getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // its first layout
        // tapShown needs the button on screen; the frame stepped on the line above gives the
        // screen its first layout so the button can pass that check.
        TestBackend.tapShown(mission.findViewById(R.id.mission_start_btn));
        // The dialog alone is not enough: its button must also be laid out before the next line
        // can tap it as shown.
        await(() -> ShadowDialog.getLatestDialog() instanceof VideoChatRulesDialog && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_she_huang_btn).isLaidOut());
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_she_huang_btn));

        // Created only: the music it plays once resumed has no player here.
        MissionApplyActivity waiting = Robolectric.buildActivity(MissionApplyActivity.class, awaitStarted(mission)).create().get();
        // The backend records the ask in calls.missions; the first entry is the one this tap made,
        // since this test seeds no other.
        JsonObject ask = backend.state.getAsJsonObject("calls").getAsJsonArray("missions").get(0).getAsJsonObject();
        assertEquals("waiting", ask.get("state").getAsString());
        // Type 4 is the same type the call request below carries, so the matched call is of the
        // kind that was asked for.
        assertEquals(4, ask.get("type").getAsInt());

        // A girl takes the match and her app calls him.
        postAs(10001, "/social/mission/apply", "id=" + ask.get("id").getAsString());
        postAs(10001, "/social/im/askforrealtime", "touid=10002&type=4&chat_from=yueliao");
        // The success view appearing and the waiting view going away are together how the
        // created-only screen shows the matched call.
        await(() -> waiting.findViewById(R.id.mission_success_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, waiting.findViewById(R.id.mission_waiting_view).getVisibility());
    }

    @Test
    public void aMatchScreenWhoseOnlineRangeIsOneNumberShowsThatCount() {
        backend = SignedIn.as(10002);
        // Both ends of the online range are 150, so the count shown is that single number.
        JsonArray online = new JsonArray();
        online.add(150);
        online.add(150);
        backend.state.getAsJsonObject("calls").getAsJsonObject("mission").add("online", online);
        MissionActivity mission = openMission();
        TextView count = mission.findViewById(R.id.mission_circle_num);
        // The count is waited for with frames stepping, since it arrives only after the match
        // screen has loaded.
        await(() -> "150人在玩".equals(count.getText().toString()));
    }

    /** Opens the match screen as the app does, with the permissions it asks for granted. */
    private MissionActivity openMission() {
        // Frames are paused before any screen exists, so every frame afterwards comes from an
        // explicit idleFor and the endless animations cannot keep the looper busy.
        ShadowChoreographer.setPaused(true);
        // The four permissions are granted up front so the match screen does not stop to request
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A plain activity stands in for the caller; MissionHelper fetches the list and starts
        // MissionActivity from it with the intent it builds.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // MissionHelper gets the host only through a WeakReference; the local variable keeps the
        // host reachable until awaitStarted has its intent.
        MissionHelper.fetchMissionList(new WeakReference<>(host));
        // The intent MissionHelper built is replayed into a controlled MissionActivity, so the
        // screen gets the same extras the app would give it.
        MissionActivity mission = Robolectric.buildActivity(MissionActivity.class, awaitStarted(host)).setup().get();
        return mission;
    }

    /** A request of another user's app, signed with that user's token. */
    private void postAs(int uid, String path, String form) throws Exception {
        // A plain HTTP request straight to the backend's URL, outside the app's client, so it
        // carries none of the signed-in user's session.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setDoOutput(true);
        // uid and token lead the body, and the caller's form fields follow after an ampersand,
        // making one url-encoded body.
        connection.getOutputStream().write(("uid=" + uid + "&token=tok-" + uid + "&" + form).getBytes(StandardCharsets.UTF_8));
        // Reading the response code completes the request; any status other than 200 fails the
        // test at once.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void matchRecordsListTheMatchesAndCallBackOfTheSameKind() {
        backend = SignedIn.as(10002);
        // A single matched record from 10002 to 10001 of type 3; the list replaces calls.missions,
        // so the screen shows exactly this record.
        JsonObject match = new JsonObject();
        match.addProperty("uid", "10002");
        match.addProperty("to", "10001");
        match.addProperty("type", 3);
        match.addProperty("state", "matched");
        match.addProperty("time", 0L);
        JsonArray missions = new JsonArray();
        missions.add(match);
        backend.state.getAsJsonObject("calls").add("missions", missions);
        MissionLogsActivity logs = Robolectric.buildActivity(MissionLogsActivity.class).setup().get();
        RecyclerView list = logs.findViewById(R.id.mission_logs_listview);
        // The row's call button exists only once the list has loaded from the backend and the row
        // is bound.
        TestBackend.idleUntil(() -> list.findViewById(R.id.mission_logs_item_btn) != null);
        assertEquals("小花", ((TextView) list.findViewById(R.id.mission_logs_item_nickname)).getText().toString());
        TextView call = list.findViewById(R.id.mission_logs_item_btn);
        // A type 3 record labels its button for a voice chat, and the tap below starts
        // EasyChatActivity with MediaType.AUDIO, so the call back is of the same kind as the
        // match.
        assertEquals("语音聊", call.getText().toString());

        call.performClick();
        Intent chat = shadowOf(logs).getNextStartedActivity();
        assertEquals(EasyChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the other party of the record, 10001, as its account.
        assertEquals("10001", chat.getStringExtra("account"));
        assertEquals(MediaType.AUDIO, chat.getSerializableExtra("type"));
    }

    @Test
    public void aGirlGoesLiveForMatchingOnlyWithAVerifiedFaceAndBackEndsIt() {
        backend = SignedIn.as(10001);
        // Only camera and microphone are granted; that is enough for the live screen to start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        GirlVideoMatchActivity match = Robolectric.buildActivity(GirlVideoMatchActivity.class).setup().get();
        // The beauty button opens a popup window, checked through the application shadow's latest
        // popup.
        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_beauty));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // realpersonverify is not set yet, so the start tap ends in GirlVideoForbiddenDialog
        // instead of going live.
        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_start));
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GirlVideoForbiddenDialog);
        Dialog forbidden = ShadowDialog.getLatestDialog();
        // The dialog offers two other routes besides face verification; tapping face verification
        // dismisses it and starts AppfaceAuthActivity.
        TestBackend.assertShown(forbidden.findViewById(R.id.dialog_girl_vm_appface_btn));
        TestBackend.assertShown(forbidden.findViewById(R.id.dialog_girl_vm_realname_btn));
        TestBackend.tapShown(forbidden.findViewById(R.id.dialog_girl_vm_faceverify_btn));
        assertFalse(forbidden.isShowing());
        assertEquals(AppfaceAuthActivity.class.getName(), shadowOf(match).getNextStartedActivity().getComponent().getClassName());

        // Setting realpersonverify on the backend's user record makes the next start tap pass the
        // check and go live.
        backend.findUser("uid", "10001").addProperty("realpersonverify", 1);
        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_start));
        // The live window shows first; streaming is waited for separately since it can start later
        // than the window.
        TestBackend.idleUntil(() -> match.findViewById(R.id.activity_girl_video_match_window).getVisibility() == View.VISIBLE);
        TestBackend.idleUntil(LiveStreamManager.getInstance()::isStreaming);

        // Here the back press follows the close directly, so the activity finishes on the first
        // back press and the stream is already over.
        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_start_close));
        assertEquals(View.GONE, match.findViewById(R.id.activity_girl_video_match_window).getVisibility());
        match.onBackPressed();
        assertTrue(match.isFinishing());
        assertFalse(LiveStreamManager.getInstance().isStreaming());
    }

    @Test
    public void aGirlLiveForMatchingStopsStreamingOnCloseOrBackAndCanGoLiveAgain() {
        backend = SignedIn.as(10001);
        backend.findUser("uid", "10001").addProperty("realpersonverify", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        GirlVideoMatchActivity match = Robolectric.buildActivity(GirlVideoMatchActivity.class).setup().get();
        View window = match.findViewById(R.id.activity_girl_video_match_window);
        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_start));
        TestBackend.idleUntil(() -> LiveStreamManager.getInstance().isStreaming() && window.getVisibility() == View.VISIBLE);
        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_start_close));
        // The close alone stops the stream, and the start button works again below.
        assertFalse(LiveStreamManager.getInstance().isStreaming());

        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_start));
        TestBackend.idleUntil(() -> LiveStreamManager.getInstance().isStreaming() && window.getVisibility() == View.VISIBLE);
        // While live, the first back press only stops the stream and keeps the activity; the
        // second press finishes it.
        match.onBackPressed();
        assertFalse(match.isFinishing() || LiveStreamManager.getInstance().isStreaming());
        match.onBackPressed();
        assertTrue(match.isFinishing());
    }

    @Test
    public void aGirlLiveForMatchingGoesOnInTheFloatingWindowUntilItsCloseEndsIt() {
        backend = SignedIn.as(10001);
        backend.findUser("uid", "10001").addProperty("realpersonverify", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // With overlay drawing allowed, tapping the live window moves the stream into a floating
        // view and finishes the activity.
        ShadowSettings.setCanDrawOverlays(true);
        GirlVideoMatchActivity match = Robolectric.buildActivity(GirlVideoMatchActivity.class).setup().get();
        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_start));
        TestBackend.idleUntil(LiveStreamManager.getInstance()::isStreaming);

        TestBackend.tapShown(match.findViewById(R.id.activity_girl_video_match_window));
        assertTrue(match.isFinishing());
        // The floating view's close button removes the view and ends the stream, leaving neither
        // behind.
        TestBackend.tapShown(LiveStreamManager.getInstance().getFloatingView().findViewById(R.id.girl_video_match_float_window_close));
        assertNull(LiveStreamManager.getInstance().getFloatingView());
        assertFalse(LiveStreamManager.getInstance().isStreaming());
    }
}
