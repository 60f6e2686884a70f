package com.zenroro.club.sv.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.ksyun.media.player.KSYTextureView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.agora.avchat.activity.AgoraAVChatActivity;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.CallState;
import com.zenroro.club.sv.base.ui.acitivity.EmptyActivity;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.dialog.VideoChatRulesDialog;
import com.zenroro.club.sv.mission.view.MissionInviteDialog;
import com.zenroro.club.sv.msg.activity.AVChatBeautySettingsActivity;
import com.zenroro.club.sv.msg.activity.EasyChatActivity;
import com.zenroro.club.sv.pay.activity.PayDialogActivity;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import io.agora.rtc.RtcEngine;

/** One-to-one calls from their starts, against the backend, IM cloud and Agora stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Set by signIn, and stopped in tearDown.
     */
    private Backend backend;
    /**
     * The controller of each activity opened through open, taken down to destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Channel id mapped to the peer uid that peerJoins put into it, so tearDown can make each peer
     * leave.
     */
    private final Map<String, Integer> joined = new HashMap<>();

    @After
    public void tearDown() {
        // The manager comes from getInstance and is shared by every test, so its call is reset
        // before the screens are taken down.
        AgoraAVChatManager.getInstance().reset();
        for (ActivityController<?> screen : opened) {
            // Each screen goes through pause, stop and destroy, in the order it was opened.
            screen.pause().stop().destroy();
        }
        // Makes each recorded peer leave its channel, which undoes peerJoins.
        joined.forEach(RtcEngine::remoteUserLeft);
        backend.stop();
    }

    /** The other side of the call joins its channel (and leaves it after the test). */
    private void peerJoins(String rtId, int uid) {
        joined.put(rtId, uid);
        // The outgoing-call tests wait for the VIDEO or AUDIO state only after this join.
        RtcEngine.remoteUserJoined(rtId, uid);
    }

    /** Signs uid in to the app and the IM cloud, with camera and microphone granted. */
    private JsonObject signIn(int uid) {
        // SignedIn.as starts the backend and signs uid in. The returned user object is the
        // backend's own: billing changes its coin and bean in place, which is how the video test
        // reads them.
        backend = SignedIn.as(uid);
        JsonObject me = backend.findUser("uid", String.valueOf(uid));
        // The stored user's sex becomes UserManager's gender for the screens under test.
        UserManager.getInstance().setGender(me.get("sex").getAsInt());
        // Logs in to the IM cloud with the uid and the netease_token the backend stores for that
        // user.
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(uid), me.get("netease_token").getAsString()));
        // Granted before any call screen is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return me;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, so the
        // returned activity is on screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** A request of another user's device, signed with that user's token. */
    private void postAs(int uid, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The token is built as tok- followed by the uid; the request must then answer 200,
            // which is checked below.
            out.write(("uid=" + uid + "&token=tok-" + uid + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request; the body is opened and closed without being read.
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    /** Waits until screen has started the activity; the others it started go by. */
    private static Intent awaitStarted(Activity screen, Class<?> activity) {
        // A one-element array lets the lambda hand the match out.
        Intent[] found = new Intent[1];
        TestBackend.idleUntil(() -> {
            // Each pass drains every activity started so far. Those of other classes are dropped,
            // so a later await cannot see them.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                // An intent without a component is skipped instead of compared.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // id must name a TextView under root. The text is read as it is at this moment, so callers
        // wait first wherever it is filled in later.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the chat with peer and chooses a kind of call in its intimacy dialog. */
    private EasyChatActivity callFromChat(String peer, int button) {
        // startChatting only queues the chat's intent on the application; the test builds the chat
        // activity from that intent itself.
        SessionHelper.startChatting(RuntimeEnvironment.getApplication(), peer, null, "");
        EasyChatActivity chat = open(EasyChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Waited for until it is visible before the click.
        TestBackend.idleUntil(() -> chat.findViewById(R.id.p2p_chat_qinmidu).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.p2p_chat_qinmidu).performClick();
        // The intimacy dialog is taken as the latest shown dialog; button is one of its ids, such
        // as dialog_intimacy_audio_btn or dialog_intimacy_video_btn.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return chat;
    }

    /** 10002 calls 10001 from their chat and 10001 answers: the call screen, connecting as the main looper runs. */
    private AgoraAVChatActivity answeredCall(int button, int type) throws Exception {
        EasyChatActivity chat = callFromChat("10001", button);
        // The call screen is opened from the intent the chat started; the other intents the chat
        // started are dropped.
        AgoraAVChatActivity call = open(AgoraAVChatActivity.class, awaitStarted(chat, AgoraAVChatActivity.class));
        // The channel id is read once the call screen exists, and it is used for both the peer's
        // accept and its join.
        String rtId = AgoraAVChatManager.getInstance().getRtId();
        // type is 3 for a voice call and 4 for a video call, matching the button in each caller
        // below.
        postAs(10001, "/social/im/accept_realtime", "touid=10002&type=" + type + "&rt_id=" + rtId);
        // The returned screen has not been idled since the join, so callers wait for the call
        // state themselves.
        peerJoins(rtId, 10001);
        return call;
    }

    @Test
    public void incomingCallOpensTheCallScreenAnsweringConnectsAndThePeersHangUpEndsIt() throws Exception {
        // 10001 is the one called: signed in, with a home screen open for the incoming call to
        // start from.
        signIn(10001);
        // The caller's coins are set before it asks for the call; the refusal test below shows
        // that a caller with 0 coins is sent to the pay screen.
        backend.findUser("uid", "10002").addProperty("coin", 600);
        EmptyActivity home = open(EmptyActivity.class, null);

        // type=4 asks for a video call; the app then starts the call screen from home.
        postAs(10002, "/social/im/askforrealtime", "touid=10001&type=4");
        AgoraAVChatActivity call = open(AgoraAVChatActivity.class, awaitStarted(home, AgoraAVChatActivity.class));
        assertEquals(CallState.INCOMING_VIDEO_CALLING, AgoraAVChatManager.getInstance().getCallState());
        assertEquals("邀请你视频聊天...", text(call, R.id.agora_avchat_video_wait_tip));
        // The receiver's side shows 30 per minute, the same 30 the video test below sees credited
        // to the peer's bean after the first minute.
        assertEquals("+30甜豆/分钟", text(call, R.id.agora_avchat_bottom_receive_tips));
        // The nickname is waited for rather than read at once.
        TestBackend.idleUntil(() -> "阿杰".equals(text(call, R.id.agora_avchat_video_wait_nickname)));

        String rtId = AgoraAVChatManager.getInstance().getRtId();
        // The caller joins the channel before the answer button is tapped.
        peerJoins(rtId, 10002);
        call.findViewById(R.id.agora_avchat_bottom_receive_btn).performClick();
        // The click alone does not change the state; the looper must run before VIDEO is reached.
        TestBackend.idleUntil(() -> AgoraAVChatManager.getInstance().getCallState() == CallState.VIDEO);
        assertEquals(View.VISIBLE, call.findViewById(R.id.agora_avchat_video_chatting).getVisibility());
        // The backend marks its first call session on once the call connects.
        assertEquals("on", backend.state.getAsJsonObject("calls").getAsJsonArray("sessions").get(0).getAsJsonObject().get("state").getAsString());

        // The one call opened one call screen.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNotEquals(AgoraAVChatActivity.class.getName(), next.getComponent().getClassName());
        }

        // hangup=1 on getsessioncost ends the call from the caller's side; the test then waits for
        // the screen to finish.
        postAs(10002, "/social/im/getsessioncost", "tuid=10001&type=4&hangup=1&rt_id=" + rtId);
        TestBackend.idleUntil(call::isFinishing);
        assertEquals(CallState.INVALID, AgoraAVChatManager.getInstance().getCallState());
        // The wait looks for a toast whose view holds tv_avchat_recharge_content, not for any
        // toast.
        TestBackend.idleUntil(() -> ShadowToast.getLatestToast() != null
                && ShadowToast.getLatestToast().getView().findViewById(R.id.tv_avchat_recharge_content) != null);
        // The summary gives zero minutes and zero earned for this call.
        assertEquals("本次通话0分钟，收入0甜豆", text(ShadowToast.getLatestToast().getView(), R.id.tv_avchat_recharge_content));
    }

    @Test
    public void videoCallFromAChatRingsUntilThePeerJoinsBillsTheFirstMinuteAndTakesAReport() throws Exception {
        JsonObject me = signIn(10002);
        // 100 coins on the caller and 0 beans on the peer set a known starting point for the
        // billing check below.
        me.addProperty("coin", 100);
        JsonObject peer = backend.findUser("uid", "10001");
        peer.addProperty("bean", 0);
        EasyChatActivity chat = callFromChat("10001", R.id.dialog_intimacy_video_btn);
        // A video call first shows the rules dialog, which is dismissed before the call screen is
        // awaited.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoChatRulesDialog);
        ShadowDialog.getLatestDialog().dismiss();

        AgoraAVChatActivity call = open(AgoraAVChatActivity.class, awaitStarted(chat, AgoraAVChatActivity.class));
        assertEquals(CallState.OUTGOING_VIDEO_CALLING, AgoraAVChatManager.getInstance().getCallState());
        assertEquals("等待对方接听...", text(call, R.id.agora_avchat_video_wait_tip));
        // The caller's side shows a video price of 60 per minute; the voice test shows 20.
        assertEquals("60能量/分钟", text(call, R.id.agora_avchat_bottom_cancel_tips));

        String rtId = AgoraAVChatManager.getInstance().getRtId();
        postAs(10001, "/social/im/accept_realtime", "touid=10002&type=4&rt_id=" + rtId);
        peerJoins(rtId, 10001);
        TestBackend.idleUntil(() -> AgoraAVChatManager.getInstance().getCallState() == CallState.VIDEO);
        assertEquals(View.VISIBLE, call.findViewById(R.id.agora_avchat_calling_top_layout).getVisibility());
        // The first minute is billed once the call connects: 100 − 60 leaves 40 coins for the
        // caller, and the peer earns 30 beans, half the price.
        TestBackend.idleUntil(() -> me.get("coin").getAsInt() == 40 && peer.get("bean").getAsInt() == 30);
        // The call's check hands the backend a frame of the peer's video.
        JsonObject session = backend.state.getAsJsonObject("calls").getAsJsonArray("sessions").get(0).getAsJsonObject();
        // Each check also moves the looper 100 ms forward, so the snapshot's timers can fire; the
        // loop ends once the session has a snapshots array.
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return session.has("snapshots");
        });
        // The first snapshot names a file the backend holds.
        assertTrue(backend.files.containsKey(session.getAsJsonArray("snapshots").get(0).getAsString()));

        // The report button opens the report dialog, which is then taken as the latest dialog.
        call.findViewById(R.id.agora_avchat_calling_report).performClick();
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_avchat_video_report_recyclerview);
        // The reasons list fills in later, so its 4 rows are waited for; the fourth row (index 3)
        // is picked.
        TestBackend.idleUntil(() -> reasons.getChildCount() == 4);
        reasons.getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_avchat_video_report_ok_btn).performClick();
        SignedIn.awaitToast("举报成功");
        // The first stored report carries rid 0 for that choice.
        assertEquals(0, backend.list("reports").get(0).getAsJsonObject().get("rid").getAsInt());
    }

    @Test
    public void voiceCallFromAChatConnectsWhenThePeerJoins() throws Exception {
        // 100 coins covers the voice price of 20 per minute checked below.
        signIn(10002).addProperty("coin", 100);
        EasyChatActivity chat = callFromChat("10001", R.id.dialog_intimacy_audio_btn);
        AgoraAVChatActivity call = open(AgoraAVChatActivity.class, awaitStarted(chat, AgoraAVChatActivity.class));
        assertEquals(CallState.OUTGOING_AUDIO_CALLING, AgoraAVChatManager.getInstance().getCallState());
        assertEquals("20能量/分钟", text(call, R.id.agora_avchat_bottom_cancel_tips));

        String rtId = AgoraAVChatManager.getInstance().getRtId();
        // type=3 accepts the voice call.
        postAs(10001, "/social/im/accept_realtime", "touid=10002&type=3&rt_id=" + rtId);
        peerJoins(rtId, 10001);
        TestBackend.idleUntil(() -> AgoraAVChatManager.getInstance().getCallState() == CallState.AUDIO);
        // In the AUDIO state the audio layout is shown.
        assertEquals(View.VISIBLE, call.findViewById(R.id.agora_avchat_audio_chatting).getVisibility());
    }

    @Test
    public void aCallIsRefusedShortOfCoinsOrWhenThePeerIsBusyAndEndsWhenThePeerRefusesIt() throws Exception {
        JsonObject me = signIn(10002);
        // With 0 coins no call is placed; the pay screen is started instead.
        me.addProperty("coin", 0);
        EasyChatActivity chat = callFromChat("10001", R.id.dialog_intimacy_audio_btn);
        assertEquals(PayDialogActivity.class.getName(), awaitStarted(chat, PayDialogActivity.class).getComponent().getClassName());

        me.addProperty("coin", 100);
        // 10003 is given coins and calls 10001 first, so 10001 is already being called when 10002
        // tries.
        backend.findUser("uid", "10003").addProperty("coin", 100);
        postAs(10003, "/social/im/askforrealtime", "touid=10001&type=3");
        chat.findViewById(R.id.p2p_chat_qinmidu).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_intimacy_audio_btn).performClick();
        // The busy toast is awaited in place of a call screen.
        SignedIn.awaitToast("对方正忙，请稍后再试");

        // 10001 denies 10003's call, which frees 10001 for the third attempt.
        postAs(10001, "/social/im/deny_realtime", "touid=10003&type=3&rt_id=rt1");
        chat.findViewById(R.id.p2p_chat_qinmidu).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_intimacy_audio_btn).performClick();
        AgoraAVChatActivity call = open(AgoraAVChatActivity.class, awaitStarted(chat, AgoraAVChatActivity.class));
        // This time 10001 denies 10002's own call, using the manager's current rt_id; that ends
        // the call and finishes the screen.
        postAs(10001, "/social/im/deny_realtime", "touid=10002&type=3&rt_id=" + AgoraAVChatManager.getInstance().getRtId());
        TestBackend.idleUntil(call::isFinishing);
        assertEquals(CallState.INVALID, AgoraAVChatManager.getInstance().getCallState());
    }

    @Test
    public void aWomansFirstVideoCallOpensTheBeautySettingsWhichAreKeptThenPlacesTheCall() {
        AVChatBeautySettingsActivity beauty = womansFirstVideoCall();
        // tapShown first checks that the control is laid out and visible, then taps its middle,
        // which performClick would not check.
        TestBackend.tapShown(beauty.findViewById(R.id.to_beauty_setting));
        // The beauty panel is a popup window, found as the application's latest.
        TestBackend.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        SeekBar level = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.beauty_seekbar);
        level.setProgress(80);
        // setProgress does not call onStopTrackingTouch, so the callback is called by hand, as the
        // end of a drag would call it.
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        // A new popup reads the saved level back, so 80 shows that the setting was kept.
        assertEquals(80, ((SeekBar) new BeautyPopupWindow(beauty).getContentView().findViewById(R.id.beauty_seekbar)).getProgress());

        TestBackend.tapShown(beauty.findViewById(R.id.to_avchat));
        // As with any video call here, the rules dialog comes first and is dismissed.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoChatRulesDialog);
        ShadowDialog.getLatestDialog().dismiss();
        open(AgoraAVChatActivity.class, awaitStarted(beauty, AgoraAVChatActivity.class));
        assertEquals(CallState.OUTGOING_VIDEO_CALLING, AgoraAVChatManager.getInstance().getCallState());
    }

    /** A woman's first video call from a chat: it opens her beauty settings. */
    private AVChatBeautySettingsActivity womansFirstVideoCall() {
        // 10001 is the caller whose first video call opens the beauty settings.
        signIn(10001);
        EasyChatActivity chat = callFromChat("10002", R.id.dialog_intimacy_video_btn);
        // The beauty screen is started from the chat in place of the call screen.
        return open(AVChatBeautySettingsActivity.class, awaitStarted(chat, AVChatBeautySettingsActivity.class));
    }

    @Test
    public void closingAWomansBeautySettingsPlacesNoCall() {
        AVChatBeautySettingsActivity beauty = womansFirstVideoCall();
        // Closing finishes the beauty screen, and the INVALID state shows that no call was
        // started.
        TestBackend.tapShown(beauty.findViewById(R.id.close_btn));
        assertTrue(beauty.isFinishing());
        assertEquals(CallState.INVALID, AgoraAVChatManager.getInstance().getCallState());
    }

    @Test
    public void aMatchAskedOfAWomanInvitesHerAndHerAcceptPlacesTheCall() throws Exception {
        signIn(10001);
        EmptyActivity home = open(EmptyActivity.class, null);
        // 10002 asks for a match of type 3; the invite appears on 10001's home screen as a
        // MissionInviteDialog.
        postAs(10002, "/social/mission/ask", "type=3");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MissionInviteDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.mission_incoming_accept).performClick();

        // Accepting starts an outgoing voice call from 10001's side.
        open(AgoraAVChatActivity.class, awaitStarted(home, AgoraAVChatActivity.class));
        assertEquals(CallState.OUTGOING_AUDIO_CALLING, AgoraAVChatManager.getInstance().getCallState());
        JsonObject calls = backend.state.getAsJsonObject("calls");
        // Both records are read from the backend's state: the first mission and the first call
        // session.
        assertEquals("matched", calls.getAsJsonArray("missions").get(0).getAsJsonObject().get("state").getAsString());
        assertEquals("yueliao", calls.getAsJsonArray("sessions").get(0).getAsJsonObject().get("chat_from").getAsString());
    }

    @Test
    public void aWomansMatchInviteStopsHerVerifyVideoOnceHungUp() throws Exception {
        signIn(10002);
        open(EmptyActivity.class, null);
        JsonObject her = backend.findUser("uid", "10001");
        // The inviting user is given a screenshot and a verify video on the backend, and the
        // invite dialog plays that video.
        her.add("screenshot", her.get("appface"));
        her.addProperty("verfy_video", backend.url() + "/imgs/verify-10001.mp4");
        postAs(10001, "/social/mission/ask", "type=3");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MissionInviteDialog);
        MissionInviteDialog invite = (MissionInviteDialog) ShadowDialog.getLatestDialog();
        KSYTextureView video = invite.findViewById(R.id.mission_incoming_texture_view);
        // Waited for until the player is actually playing, so the stop checked below means
        // something.
        TestBackend.idleUntil(video::isPlaying);

        // The hang-up closes the dialog and stops the video at once; both are checked without
        // running the looper.
        invite.findViewById(R.id.mission_incoming_hangup).performClick();
        assertFalse(invite.isShowing());
        assertFalse(video.isPlaying());
    }

    @Test
    public void aCallWhoseBalanceRunsOutHangsUpAndOffersATopUp() throws Exception {
        JsonObject me = signIn(10002);
        me.addProperty("coin", 100);
        AgoraAVChatActivity call = answeredCall(R.id.dialog_intimacy_audio_btn, 3);
        // Emptied once the call is answered; the test then waits for the screen to finish and for
        // the pay screen it starts.
        me.addProperty("coin", 0);
        TestBackend.idleUntil(call::isFinishing);
        assertEquals(PayDialogActivity.class.getName(), awaitStarted(call, PayDialogActivity.class).getComponent().getClassName());
    }

    @Test
    public void aVideoCallGoesToTheFloatWindowWithItsCameraAndComesBackFromIt() throws Exception {
        signIn(10002).addProperty("coin", 100);
        UserManager.getInstance().getPrefs().put("video_she_huang", false);
        // The overlay permission is reported as granted, so the small-window button opens the
        // float window; the last test leaves it refused.
        ShadowSettings.setCanDrawOverlays(true);
        AgoraAVChatActivity call = answeredCall(R.id.dialog_intimacy_video_btn, 4);
        TestBackend.idleUntil(() -> AgoraAVChatManager.getInstance().getCallState() == CallState.VIDEO);
        call.findViewById(R.id.agora_chat_video_smaller).performClick();
        View window = AgoraAVChatManager.getInstance().getFloatView();
        ViewGroup camera = window.findViewById(R.id.agora_avchat_float_window_video_camera_layout);
        // The camera renderer is now the first child of the float window's camera layout.
        assertEquals(AgoraAVChatManager.getInstance().getCameraRenderer(), camera.getChildAt(0));
        // The audio time is not shown for a video call.
        assertFalse(window.findViewById(R.id.agora_avchat_float_window_audio_time).isShown());

        // The window is tapped a second later (a quicker tap counts as a double tap).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A raw down and up at (10, 10) go straight to the float view, without the checks tapShown
        // makes.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The tap starts the call screen again, from the first call screen.
        AgoraAVChatActivity back = open(AgoraAVChatActivity.class, awaitStarted(call, AgoraAVChatActivity.class));
        ViewGroup preview = back.findViewById(R.id.agora_avchat_video_small_container);
        // The same renderer is back in the screen's small preview.
        assertEquals(AgoraAVChatManager.getInstance().getCameraRenderer(), preview.getChildAt(0));
    }

    @Test
    public void anAudioCallInTheFloatWindowShowsItsTime() throws Exception {
        signIn(10002).addProperty("coin", 100);
        ShadowSettings.setCanDrawOverlays(true);
        AgoraAVChatActivity call = answeredCall(R.id.dialog_intimacy_audio_btn, 3);
        TestBackend.idleUntil(() -> AgoraAVChatManager.getInstance().getCallState() == CallState.AUDIO);
        call.findViewById(R.id.agora_chat_audio_smaller).performClick();
        TextView time = AgoraAVChatManager.getInstance().getFloatView().findViewById(R.id.agora_avchat_float_window_audio_time);
        // The time text starts empty, so the first value is waited for before the text is checked
        // as shown.
        TestBackend.idleUntil(() -> time.length() > 0);
        TestBackend.assertShown(time);
    }

    @Test
    public void aRefusedOverlayPermissionLeadsTheFloatButtonToTheSettingsPrompt() throws Exception {
        signIn(10002).addProperty("coin", 100);
        AgoraAVChatActivity call = answeredCall(R.id.dialog_intimacy_audio_btn, 3);
        TestBackend.idleUntil(() -> AgoraAVChatManager.getInstance().getCallState() == CallState.AUDIO);
        call.findViewById(R.id.agora_chat_audio_smaller).performClick();
        // With overlays not allowed, the button opens an alert whose message points to the overlay
        // setting.
        assertEquals("请在设置->权限管理->悬浮窗，开启悬浮窗权限才可以使用该功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
