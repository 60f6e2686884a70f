/*
 * Exercises the live-room screens end to end. Viewers enter, chat in, follow, leave and float a
 * room; an anchor passes the start check and goes live on video or audio; the hall list previews a
 * room. Each test signs in at the backend and at the IM cloud, builds screens from the intents the
 * app starts, and drives the rest by clicks and by posting forms to the backend as another member.
 * RoomManager, ChatRoomHelper, ListPlayManager and the network receiver are static and outlive a
 * test, so tearDown logs out and resets them before it stops the backend.
 */
package com.zenroro.club.sv.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.axiaodiao.huacha.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog.ShareRewardDialog;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.RoomApplyResponse;
import com.zenroro.club.sv.chatroom.ChatRoomHelper;
import com.zenroro.club.sv.common.utils.NetStateUtil;
import com.zenroro.club.sv.hall.fragment.LiveHallFragment;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.activity.RecommendLiveActivity;
import com.zenroro.club.sv.live.activity.ReplaceLiveCoverActivity;
import com.zenroro.club.sv.liveroom.manager.LiveNetConfig;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.room.activity.LiveApplyActivity;
import com.zenroro.club.sv.room.listplay.ListPlayManager;
import com.zenroro.club.sv.room.activity.RoomPlayerActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveActivity;
import com.zenroro.club.sv.room.entry.LiveStartChecker;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.zenroro.club.sv.room.view.RoomEndDialog;
import com.zenroro.club.sv.room.view.RoomKickedDialog;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.Backend;

/**
 * Robolectric uses a plain Application instead of the app's own class, so the app's startup code
 * does not run in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomJobsTest {

    private Backend backend;

    @After
    public void tearDown() {
        ChatRoomHelper.getInstance().logout();
        // The live screens' network receiver is kept for the next test, whose app is another.
        NetStateUtil.unregister(RuntimeEnvironment.getApplication());
        // reset and clearFloatingState are separate calls. The floating view is also set to null
        // so the next test does not find this test's window.
        RoomManager.getInstance().reset();
        RoomManager.getInstance().clearFloatingState();
        RoomManager.getInstance().setFloatingView(null);
        backend.stop();
    }

    /** Signs uid in at the backend and at the IM cloud with the token the backend issued. */
    private void signIn(int uid) {
        // UserManager is given the seed's sex and nickname for uid before any screen opens.
        backend = SignedIn.as(uid);
        JsonObject user = backend.findUser("uid", String.valueOf(uid));
        UserManager.getInstance().setGender(user.get("sex").getAsInt());
        UserManager.getInstance().setNickName(user.get("nickname").getAsString());
        // The IM login uses the netease_token the backend stored for uid, so later chat room joins
        // in the test are made as that account.
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(uid),
                backend.findUser("uid", String.valueOf(uid)).get("netease_token").getAsString()));
    }

    /**
     * Scans the backend's live rooms list on each call, so a room added during a test is found; an
     * unknown id fails the test with an AssertionError.
     */
    private JsonObject room(int roomId) {
        for (com.google.gson.JsonElement room : backend.list("rooms")) {
            if (room.getAsJsonObject().get("roomid").getAsInt() == roomId) {
                return room.getAsJsonObject();
            }
        }
        throw new AssertionError("no room " + roomId);
    }

    /**
     * Reads the IM cloud's current members of roomId. Tests use it both to wait for a join and to
     * check that leaving removed the account.
     */
    private static boolean inChatRoom(String roomId, String account) {
        for (ChatRoomMember member : NimCloud.roomMembers(roomId)) {
            if (account.equals(member.getAccount())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search of the view tree for a shown TextView whose text equals text exactly. It
     * returns false when no view matches, including when a group has no children.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aViewerOpensALiveRoomFromTheListAndJoinsItsChatRoom() {
        signIn(10002);
        RecommendLiveActivity list = Robolectric.buildActivity(RecommendLiveActivity.class,
                new Intent().putExtra("roomid", "0")).setup().get();
        RecyclerView rooms = list.findViewById(R.id.live_hall_list);
        // The poll passes only when the list has exactly one row.
        TestBackend.idleUntil(() -> {
            // The list is laid out on the next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rooms.getChildCount() == 1;
        });

        rooms.getChildAt(0).performClick();
        // The click only records the started intent, since Robolectric does not start activities
        // itself, so the player is built from that intent by hand.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RoomPlayerActivity.class.getName(), open.getComponent().getClassName());
        RoomPlayerActivity player = Robolectric.buildActivity(RoomPlayerActivity.class, open).setup().get();

        // The player has finished entering once 10002 has joined chat room 10001. The anchor's
        // nickname must then be visible somewhere in the player's view tree.
        TestBackend.idleUntil(() -> inChatRoom("10001", "10002"));
        assertEquals("10001", RoomManager.getInstance().getRoomId());
        assertEquals("小花", RoomManager.getInstance().getMasterName());
        assertTrue(room(10001).getAsJsonArray("viewers").contains(new JsonPrimitive("10002")));
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("roomMainFragment"));
        assertTrue(shows(player.getWindow().getDecorView(), "小花"));
    }

    /** Signs uid in and opens room 10001 as the hall lists do, until the room's chat room is joined. */
    private RoomPlayerActivity openRoom(int uid) {
        signIn(uid);
        RoomPlayerActivity player = openRoom();
        // The helper waits for both the chat room join and the follow button, since the tests that
        // call it use livefollow straight away.
        TestBackend.idleUntil(() -> inChatRoom("10001", String.valueOf(uid)) && player.findViewById(R.id.livefollow) != null);
        return player;
    }

    /** Opens room 10001 as the hall lists do. */
    private RoomPlayerActivity openRoom() {
        HallMasterData data = new HallMasterData();
        data.setRoomid(10001);
        data.setChatRoomid("10001");
        data.setNickname("小花");
        data.setPull_stream("rtmp://" + backend.url().substring("http://".length()) + "/live/10001");
        // A plain activity serves as the calling screen. openRoomPlayer starts the player from its
        // context, and the player is built from the intent it recorded.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        JumpHelper.openRoomPlayer(new WeakReference<Context>(home), data, false, null);
        return Robolectric.buildActivity(RoomPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** What another member's app asks of the backend, signed in as uid. */
    private JsonObject post(String path, int uid, String... params) throws Exception {
        // Builds a form of uid, the user's token and the params, taken two at a time as name and
        // value. Values are appended unencoded, and an odd trailing name throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder form = new StringBuilder("uid=" + uid + "&token=" + backend.findUser("uid", String.valueOf(uid)).get("token").getAsString());
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(params[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        // setDoOutput turns the request into a POST with the form as its body. The reply is parsed
        // as a JSON object, and an error status makes getInputStream throw.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void aViewersChatGoesToTheRoomAndABarrageNeedsCoins() {
        RoomPlayerActivity player = openRoom(10002);

        // The first visit's guide lies over the room until a tap takes it away.
        TestBackend.tapShown(player.findViewById(R.id.new_speed_chat_view_guide));
        // Tapping the message input opens a popup window whose content view holds the text field
        // and the send button.
        TestBackend.tapShown(player.findViewById(R.id.live_bottom_msg_input));
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText input = window.findViewById(R.id.live_conversation_send_input);
        input.setText("晚上好");
        TestBackend.tapShown(window.findViewById(R.id.live_conversation_send_btn));
        // The wait ends once the room's msgs has an entry; the first entry's attach must be the
        // text that was sent.
        TestBackend.idleUntil(() -> room(10001).has("msgs") && room(10001).getAsJsonArray("msgs").size() > 0);
        assertEquals("晚上好", room(10001).getAsJsonArray("msgs").get(0).getAsJsonObject().get("attach").getAsString());

        // The window closes after a send, and its close is posted again 225 ms later; opened again after that,
        // its barrage icon turns the barrage on.
        backend.findUser("uid", "10002").addProperty("coin", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestBackend.tapShown(player.findViewById(R.id.live_bottom_msg_input));
        // window is still the content view read earlier; the reopened popup is expected to reuse
        // the same views.
        TestBackend.tapShown(window.findViewById(R.id.live_danmu_ico));
        input.setText("弹幕");
        TestBackend.tapShown(window.findViewById(R.id.live_conversation_send_btn));
        SignedIn.awaitToast("余额不足");
        assertEquals(1, room(10001).getAsJsonArray("msgs").size());
    }

    /** Runs the anchor check from a screen of the app, on wifi with the permissions it asks for granted. */
    private Intent checkAnchor() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LiveStartChecker.checkAnchor(new WeakReference<Context>(home));
        // The check calls the backend and ends by starting a screen from home. The poll only
        // peeks, so the intent returned below is that first started intent.
        TestBackend.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aUserWithoutARoomIsSentToTheAnchorApplicationWhichShowsWhatIsDoneAndWhatIsLeft() {
        signIn(10002);
        // Giving the record a wechat value makes that step of the application read as done.
        backend.findUser("uid", "10002").addProperty("wechat", "ajie88");

        Intent next = checkAnchor();

        assertEquals(LiveApplyActivity.class.getName(), next.getComponent().getClassName());
        // The application data handed to the screen is expected to carry state -2 for this user.
        assertEquals(-2, ((RoomApplyResponse.RoomApplyData) next.getSerializableExtra("data")).getState());
        LiveApplyActivity apply = Robolectric.buildActivity(LiveApplyActivity.class, next).setup().get();
        assertEquals("去认证", ((TextView) apply.findViewById(R.id.live_apply_real_name_btn)).getText().toString());
        assertEquals("魅力等级达到3级", ((TextView) apply.findViewById(R.id.live_apply_charm_level_content)).getText().toString());
        assertEquals("去提升", ((TextView) apply.findViewById(R.id.live_apply_charm_level_btn)).getText().toString());
        assertEquals("已完成", ((TextView) apply.findViewById(R.id.live_apply_wechat_qq_btn)).getText().toString());
        TestBackend.assertShown(apply.findViewById(R.id.live_apply_wechat_qq_btn));
        TestBackend.tapShown(apply.findViewById(R.id.live_apply_charm_level_btn));
        // The level step's button is expected to start a screen with the tab extra set to msg.
        assertEquals("msg", shadowOf(apply).getNextStartedActivity().getStringExtra("tab"));
        TestBackend.tapShown(apply.findViewById(R.id.top_back));
        assertTrue(apply.isFinishing());
    }

    @Test
    public void anAnchorPassesTheCheckGoesLiveAndEntersTheRoomsChatRoom() {
        RoomStartLiveActivity live = openStartLive();
        // No share before going live: the selected share target is tapped off.
        live.findViewById(R.id.tolive_share_pyq).performClick();
        live.findViewById(R.id.tolive_btn).performClick();

        // Going live is judged by the anchor joining its own chat room, by islive 1 on room 10001
        // and by the info panel being hidden.
        TestBackend.idleUntil(() -> inChatRoom("10001", "10001"));
        assertEquals(1, room(10001).get("islive").getAsInt());
        assertEquals("10001", RoomManager.getInstance().getRoomId());
        assertTrue(RoomManager.getInstance().getRtmpUrl().endsWith("/live/10001"));
        assertEquals(View.GONE, live.findViewById(R.id.tolive_info_layout).getVisibility());

        // The stream's stats tell of a poor network (the push fragment's level 1): the anchor is warned.
        live.showCountdown(1);
        TestBackend.assertShown(live.findViewById(R.id.room_start_live_net_warn_text));
    }

    @Test
    public void theViewersOfALiveTheAnchorEndsAreShownItsEnd() throws Exception {
        RoomPlayerActivity player = openRoom(10002);
        // The anchor's app posts on_wheat as 10001. The viewer then expects an end dialog showing
        // the anchor's nickname, and expects to have left the chat room.
        assertEquals(1, post("/live/room/on_wheat", 10001).get("result").getAsInt());
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RoomEndDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("小花", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_live_end_nickname)).getText().toString());
        assertFalse(inChatRoom("10001", "10002"));
    }

    @Test
    public void aViewerFollowsTheAnchorFromTheRoom() {
        RoomPlayerActivity player = openRoom(10002);
        View follow = player.findViewById(R.id.livefollow);

        follow.performClick();

        // The follow button hides once the follow goes through. The backend then lists 10001 as a
        // number, not a string, in the follows of 10002.
        TestBackend.idleUntil(() -> follow.getVisibility() == View.GONE);
        assertTrue(backend.findUser("uid", "10002").getAsJsonArray("follows").contains(new JsonPrimitive(10001)));
    }

    @Test
    public void aViewerLeavesTheRoomWithTheBackKey() {
        RoomPlayerActivity player = openRoom(10002);

        // Back from the player both finishes it and takes 10002 out of the chat room, with no wait
        // between the two checks.
        player.onBackPressed();

        assertTrue(player.isFinishing());
        assertFalse(inChatRoom("10001", "10002"));
    }

    @Test
    public void theRoomGoesOnInAFloatingWindowUntilItIsClosed() {
        floatRoom();
        // Leaving the chat room after the close is waited for rather than asserted at once; the
        // floating window must then report it is not shown.
        RoomManager.getInstance().getFloatingView().findViewById(R.id.room_floating_window_close).performClick();
        TestBackend.idleUntil(() -> !inChatRoom("10001", "10002"));
        assertFalse(RoomManager.getInstance().isFloatingShown());
    }

    @Test
    public void tappingTheFloatingWindowReopensTheRoom() {
        RoomPlayerActivity player = floatRoom();
        View window = RoomManager.getInstance().getFloatingView();
        // A down and an up at the same point (10, 10), with no move between them, tap the window;
        // both events use time 0.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(player).getNextStartedActivity();
        assertEquals(RoomPlayerActivity.class.getName(), open.getComponent().getClassName());
        // The reopening intent carries fromWindow true. Building the player from it is expected to
        // hide the floating window while staying in room 10001.
        assertTrue(open.getBooleanExtra("fromWindow", false));
        Robolectric.buildActivity(RoomPlayerActivity.class, open).setup();
        TestBackend.idleUntil(() -> !RoomManager.getInstance().isFloatingShown());
        assertEquals("10001", RoomManager.getInstance().getRoomId());
    }

    /** Opens room 10001 as 10002 and moves it into the floating window from the room's menu. */
    private RoomPlayerActivity floatRoom() {
        RoomPlayerActivity player = openRoom(10002);
        // Overlay drawing is allowed before the menu moves the room into a floating window.
        ShadowSettings.setCanDrawOverlays(true);
        // The player starts once the video surface is there.
        TextureView video = (TextureView) ((ViewGroup) player.findViewById(R.id.room_player_texture_view_parent)).getChildAt(0);
        // Robolectric draws nothing, so the listener is called by hand with a 320 x 480 surface.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);

        player.findViewById(R.id.live_bottom_menu).performClick();
        // The room menu opens a popup window; its room_menu_window entry moves the room into the
        // floating window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.room_menu_window).performClick();
        assertTrue(RoomManager.getInstance().isFloatingShown());
        return player;
    }

    @Test
    public void onMobileDataTheFirstVideoFrameAsksAndConfirmingPlaysTheRoomWithoutTheSpinner() {
        // Mobile data is not allowed and the active network is a connected mobile one, so the
        // first frame is expected to bring up the non-wifi question.
        LiveNetConfig.allowMobileData = false;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        RoomPlayerActivity player = openRoom(10002);
        TextureView video = (TextureView) ((ViewGroup) player.findViewById(R.id.room_player_texture_view_parent)).getChildAt(0);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);

        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您目前处于非WIFI环境，是否继续？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();

        // After the confirmation, the loading spinner is gone and the shared floating player's
        // engine is playing.
        assertEquals(View.GONE, player.findViewById(R.id.room_video_loading_img_anim_layout).getVisibility());
        assertTrue(KSYFloatingPlayer.getInstance().getPlayer().isPlaying());
    }

    @Test
    public void swipingUpMovesTheViewerToTheNextLiveRoom() {
        RoomPlayerActivity player = openRoom(10002);
        // deepCopy keeps the added room separate from room 10001, so changing its roomid leaves
        // 10001 untouched while the pager gains a next room.
        JsonObject next = room(10001).deepCopy();
        next.addProperty("roomid", 10003);
        backend.list("rooms").add(next);

        ((ViewPager) player.findViewById(R.id.room_player_view_pager)).setCurrentItem(2, false);

        // setCurrentItem(2, false) moves the pager without animation. The viewer is expected to
        // join 10003 and to be gone from 10001.
        TestBackend.idleUntil(() -> inChatRoom("10003", "10002"));
        assertEquals("10003", RoomManager.getInstance().getRoomId());
        assertEquals("小美", RoomManager.getInstance().getMasterName());
        assertFalse(inChatRoom("10001", "10002"));
    }

    @Test
    public void theAnchorsAdminMuteAndKickReachTheViewerThroughTheChatRoom() throws Exception {
        RoomPlayerActivity player = openRoom(10002);

        // Each admin action is posted as the anchor 10001 and reaches 10002 through the chat room.
        // After the admin set, the awaited toast comes and RoomManager reports role 1.
        assertEquals(1, post("/live/admin/set", 10001, "roomid", "10001", "target_uid", "10002").get("result").getAsInt());
        SignedIn.awaitToast("你已被设为管理员");
        assertEquals(1, RoomManager.getInstance().getRole());

        assertEquals(1, post("/live/chat/banChat", 10001, "roomid", "10001", "tuid", "10002", "type", "1").get("result").getAsInt());
        // Once muted, a message sent through the player's own showMessage with type 0 is expected
        // to bring the muted toast.
        player.showMessage(0, "还能说话吗");
        SignedIn.awaitToast("你已被禁言");

        // The IM cloud delivers the kick with reason BE_BLACKLISTED. The kicked dialog must show
        // its text and its VIP button, and its back button closes it.
        NimCloud.kickOut("10001", "10002", ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED);
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RoomKickedDialog);
        Dialog kicked = ShadowDialog.getLatestDialog();
        assertTrue(shows(kicked.getWindow().getDecorView(), "您被管理员踢出了直播间"));
        TestBackend.assertShown(kicked.findViewById(R.id.live_kicked_buyvip));
        TestBackend.tapShown(kicked.findViewById(R.id.live_kicked_back));
        assertFalse(kicked.isShowing());
    }

    /** Opens the anchor's start screen the way the app does. */
    private RoomStartLiveActivity openStartLive() {
        signIn(10001);
        // islive is set back to 0 before the anchor check, whose started intent then opens the
        // start screen.
        room(10001).addProperty("islive", 0);
        return Robolectric.buildActivity(RoomStartLiveActivity.class, checkAnchor()).setup().get();
    }

    @Test
    public void anAnchorUploadsANewCoverForReview() throws Exception {
        RoomStartLiveActivity live = openStartLive();
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication(), 1);
        live.findViewById(R.id.tolive_replace_cover).performClick();
        ShadowActivity.IntentForResult open = shadowOf(live).getNextStartedActivityForResult();
        // The cover screen is expected under request code 10055 and its picker under 188. The
        // edited photo is delivered on 10026 with image_is_edit and extra_output.
        assertEquals(10055, open.requestCode);
        ReplaceLiveCoverActivity cover = Robolectric.buildActivity(ReplaceLiveCoverActivity.class, open.intent).setup().get();
        TestBackend.assertShown(cover.findViewById(R.id.topaddchat_back));
        TestBackend.tapShown(cover.findViewById(R.id.choice_img));
        assertEquals(188, shadowOf(cover).getNextStartedActivityForResult().requestCode);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(cover).callOnActivityResult(10026, Activity.RESULT_OK,
                new Intent().putExtra("image_is_edit", true).putExtra("extra_output", photo.getPath()));
        TestBackend.tapShown(cover.findViewById(R.id.yes_btn));

        // After the confirm, the result carries live_cover_state 1 and the room's bg_statue
        // becomes 1. The stored cover file must have the same byte count as the JPEG written here.
        TestBackend.idleUntil(cover::isFinishing);
        assertEquals(1, shadowOf(cover).getResultIntent().getIntExtra("live_cover_state", 0));
        assertEquals(1, room(10001).get("bg_statue").getAsInt());
        assertEquals(photo.length(), backend.files.get(room(10001).get("cover").getAsString()).length);
    }

    @Test
    public void anAnchorGoesLiveOnAudioWithATitleAndABackground() throws Exception {
        RoomStartLiveActivity live = openStartLive();
        live.findViewById(R.id.tolive_share_pyq).performClick();
        live.findViewById(R.id.tolive_type_audio).performClick();
        live.findViewById(R.id.tolive_audio_bg).performClick();
        // The background choices are a RecyclerView in the latest dialog. Three rows must be laid
        // out before the second one is picked, and the test expects it to be stored as bgid 2.
        RecyclerView bgs = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_room_audio_bg_list);
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return bgs.getChildCount() == 3;
        });
        bgs.getChildAt(1).performClick();
        // The test dismisses the dialog itself after the pick.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) live.findViewById(R.id.tolive_audio_title)).setText("晚安电台");
        live.findViewById(R.id.tolive_btn).performClick();

        // The audio room's title then scrolls for good, so the looper runs one task at a time until the room is entered.
        long end = System.currentTimeMillis() + 30000;
        // The loop leaves once the info panel is gone and the room has a bgid. While the looper is
        // idle, replies are still on other threads, so it sleeps 10 ms. Past 30000 ms the
        // assertion fails with the message "timed out".
        while (live.findViewById(R.id.tolive_info_layout).getVisibility() != View.GONE || !room(10001).has("bgid")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertEquals(1, room(10001).get("islive").getAsInt());
        assertEquals(2, room(10001).get("live_type").getAsInt());
        assertEquals("晚安电台", room(10001).get("roomname").getAsString());
        assertEquals("2", room(10001).get("bgid").getAsString());
        // The room's top holds its scrolling title and the anchor's photo. Its frames then run only as the clock
        // moves on, so the looper can idle.
        ShadowChoreographer.setPaused(true);
        ImageView face = live.findViewById(R.id.room_start_live_audio_top_appface);
        // With frames paused, each 20 ms idle step runs only the callbacks due by then, until the
        // anchor's photo has a drawable.
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return face.getDrawable() != null;
        });
        TestBackend.assertShown(face);
        assertTrue(live.findViewById(R.id.room_start_live_audio_top_title).isShown());
    }

    @Test
    public void theLiveHallPlaysTheLiveRoomsPreviewInItsCell() {
        signIn(10002);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveHallFragment hall = LiveHallFragment.newInstance();
        hall.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hall).commitNow();
        RecyclerView rooms = host.findViewById(R.id.live_hall_list);
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The last laid-out cell is taken. The poll passes when ListPlayManager's play view is
            // that cell's play view, and the URL it plays must be the rtmp form of the backend
            // address for room 10001.
            View cell = rooms.getChildCount() == 0 ? null : rooms.getChildAt(rooms.getChildCount() - 1);
            return cell != null && cell.findViewById(R.id.hall_list_item_play_view) != null
                    && ListPlayManager.getInstance().getPlayView() == cell.findViewById(R.id.hall_list_item_play_view);
        });

        assertEquals("rtmp://" + backend.url().substring("http://".length()) + "/live/10001", ListPlayManager.getInstance().getUrl());
    }

    /** The list player's engine as the SDK drives it: size and prepared come on the player's own thread. */
    @Test
    public void aLandscapeClipInTheHallListIsFittedToItsViewOncePrepared() throws Exception {
        signIn(10002);
        TextureView texture = new TextureView(RuntimeEnvironment.getApplication());
        // The texture view is given a 1080 x 1920 layout so the fit has a view size to work from.
        texture.layout(0, 0, 1080, 1920);
        ListPlayManager.getInstance().setTextureView(texture);
        ListPlayManager.getInstance().setUrl("rtmp://" + backend.url().substring("http://".length()) + "/live/10001");
        com.zenroro.club.sv.room.listplay.KsyPlayer engine = new com.zenroro.club.sv.room.listplay.KsyPlayer();
        engine.prepare();
        shadowOf(Looper.getMainLooper()).idle();
        // Width and height are zeroed after prepare, so the only size the manager holds is the
        // 1280 x 720 that the events below report.
        ListPlayManager.getInstance().setVideoWidth(0);
        ListPlayManager.getInstance().setVideoHeight(0);

        // The proxy answers 1280 to getVideoWidth and 720 to every other method, so the clip
        // reports 1280 x 720.
        com.ksyun.media.player.IMediaPlayer clip = (com.ksyun.media.player.IMediaPlayer) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.ksyun.media.player.IMediaPlayer.class},
                (proxy, method, args) -> method.getName().equals("getVideoWidth") ? 1280 : 720);
        // The size event and then the prepared event arrive on a separate thread. It is joined
        // before the main looper runs whatever they posted.
        Thread events = new Thread(() -> {
            engine.onVideoSizeChanged(clip, 1280, 720, 1, 1);
            engine.onPrepared(clip);
        });
        events.start();
        events.join();
        shadowOf(Looper.getMainLooper()).idle();
        // A 1280 x 720 clip does not match the shape of a 1080 x 1920 view, so the fitted
        // transform is no longer the identity.
        assertFalse(texture.getTransform(null).isIdentity());
        engine.release();
    }

    @Test
    public void anAnchorEndingALiveThatEarnedBeansIsOfferedTheShareReward() throws Exception {
        RoomStartLiveActivity live = openStartLive();
        live.findViewById(R.id.tolive_share_pyq).performClick();
        live.findViewById(R.id.tolive_btn).performClick();
        TestBackend.idleUntil(() -> inChatRoom("10001", "10001"));
        // 10002 is given 100 coins and sends gift 2 twice to the live anchor over HTTP, so the
        // live has earned beans before it ends.
        backend.findUser("uid", "10002").addProperty("coin", 100);
        assertEquals(1, post("/live/gift/sendGift", 10002, "roomid", "10001", "tuid", "10001", "chatRoomid", "10001",
                "giftId", "2", "giftNum", "2").get("result").getAsInt());

        // Back asks for confirmation. After the positive button, the share reward dialog is
        // expected, offering 20 beans.
        live.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareRewardDialog);
        assertEquals("20甜豆", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_reword_content)).getText().toString());
    }

    @Test
    public void aViewerSharesTheRoomToWeChatMomentsAndWeChatsAnswerIsReported() {
        RoomPlayerActivity player = openRoom(10002);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The anchor's appface points to an 8 x 8 PNG served from the backend's files.
        backend.files.put("face.png", png.toByteArray());
        backend.findUser("uid", "10001").addProperty("appface", backend.url() + "/imgs/face.png");
        TestBackend.installWeChat();

        player.findViewById(R.id.live_bottom_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_menu_share).performClick();
        TestBackend.tapShown(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_share_wx_friends));
        // The share is expected to start an activity in the com.tencent.mm package. The answer is
        // then given to WXEntryActivity's onResp, and 10002 must appear in the room's shares.
        TestBackend.idleUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(player).getNextStartedActivity().getComponent().getPackageName());
        // WeChat answers its entry screen that the share went through (errCode 0).
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(new SendMessageToWX.Resp());
        TestBackend.idleUntil(() -> room(10001).has("shares") && room(10001).getAsJsonArray("shares").contains(new JsonPrimitive("10002")));
    }

    @Test
    public void aViewerWhoseRoomInfoFailsIsListedInTheRoomWithTheirAvatar() throws Exception {
        signIn(10002);
        UserManager.getInstance().setAvatarUrl(backend.url() + "/imgs/face.png");
        backend.files.put("face.png", Files.readAllBytes(Paths.get("src/main/res/drawable/appface_auth_none.png")));
        // The room-user-info route answers HTML instead of JSON. The viewer's own avatar, served
        // from the backend, must still appear in the top users list.
        backend.route("/live/room/user_chatroom_info", request -> "<html>busy</html>");
        RecyclerView users = openRoom().findViewById(R.id.live_top_user_layout);
        TestBackend.idleUntil(() -> {
            // The list is laid out on the next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return users.getChildCount() == 1 && ((ImageView) users.getChildAt(0).findViewById(R.id.room_user_photo)).getDrawable() != null;
        });
    }

    @Test
    public void theRoomsTopUsersEndWithTheCountOfTheRestAndAPoorNetworkIsWarnedOf() {
        signIn(10002);
        String face = backend.findUser("uid", "10003").get("appface").getAsString();
        // The online list route reports 20 online and one top user with score 30. The adapter is
        // then expected to hold at least that user's row and a count row.
        backend.route("/live/room/onlinelist", request -> Backend.ok(JsonParser.parseString("{\"online\":20,\"royal\":0,"
                + "\"tops\":[{\"uid\":\"10003\",\"nickname\":\"小美\",\"score\":30,\"appface\":\"" + face + "\"}]}")));
        RoomPlayerActivity player = openRoom();
        RecyclerView users = player.findViewById(R.id.live_top_user_layout);
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return users.getAdapter().getItemCount() >= 2 && users.getChildCount() > 0
                    && ((ImageView) users.getChildAt(0).findViewById(R.id.room_user_photo)).getDrawable() != null;
        });
        // 小美's row holds her photo and score; the row after the listed users holds only the count of the rest.
        TestBackend.assertShown(users.getChildAt(0).findViewById(R.id.room_user_photo));
        TestBackend.assertShown(users.getChildAt(0).findViewById(R.id.room_user_score));
        View rest = users.getChildAt(users.getChildCount() - 1);
        TestBackend.assertShown(rest.findViewById(R.id.room_user_num));
        assertFalse(rest.findViewById(R.id.room_user_photo).isShown());

        // The stream's stats tell of a poor network: a warning shows until they are good again.
        player.showCountdown(2);
        TestBackend.assertShown(player.findViewById(R.id.room_start_live_net_warn_text));
        player.showCountdown(0);
        assertFalse(player.findViewById(R.id.room_start_live_net_warn_text).isShown());
    }

    @Test
    public void aViewerAloneInALiveRoomReadsOneOnline() {
        RoomPlayerActivity player = openRoom(10002);
        // By then the online list asked for on entering has come back.
        long settled = System.currentTimeMillis() + 1000;
        // The wait runs one second of wall time after entering, because no view change marks the
        // arrival of the online list's reply.
        TestBackend.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("1 人", ((TextView) player.findViewById(R.id.live_online_num)).getText().toString());
    }

    @Test
    public void aViewerWhoLeftTheRoomsChatRoomIsNoLongerCounted() throws Exception {
        signIn(10002);
        // 小美 entered the room and has left its chat room since.
        assertEquals(1, post("/live/room/user_chatroom_info", 10003, "roomid", "10001").get("result").getAsInt());
        RoomPlayerActivity player = openRoom();
        TestBackend.idleUntil(() -> inChatRoom("10001", "10002"));
        long settled = System.currentTimeMillis() + 1000;
        TestBackend.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("1 人", ((TextView) player.findViewById(R.id.live_online_num)).getText().toString());
    }
}
