package com.zenroro.club.sv.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.chatroom.ChatRoomHelper;
import com.zenroro.club.sv.live.activity.RecommendLiveActivity;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.RoomApplyResponse;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.room.activity.LiveApplyActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveActivity;
import com.zenroro.club.sv.room.entry.LiveStartChecker;
import com.zenroro.club.sv.settings.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.ref.WeakReference;
import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomJobsTest {

    private Backend backend;

    @After
    public void tearDown() {
        ChatRoomHelper.getInstance().logout();
        backend.stop();
    }

    /** Signs uid in at the backend and at the IM cloud with the token the backend issued. */
    private void signIn(int uid) {
        backend = SignedIn.as(uid);
        JsonObject user = backend.findUser("uid", String.valueOf(uid));
        UserManager.getInstance().setGender(user.get("sex").getAsInt());
        UserManager.getInstance().setNickName(user.get("nickname").getAsString());
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(uid),
                backend.findUser("uid", String.valueOf(uid)).get("netease_token").getAsString()));
    }

    private JsonObject room(int roomId) {
        for (com.google.gson.JsonElement room : backend.list("rooms")) {
            if (room.getAsJsonObject().get("roomid").getAsInt() == roomId) {
                return room.getAsJsonObject();
            }
        }
        throw new AssertionError("no room " + roomId);
    }

    private static boolean inChatRoom(String roomId, String account) {
        for (ChatRoomMember member : NimCloud.roomMembers(roomId)) {
            if (account.equals(member.getAccount())) {
                return true;
            }
        }
        return false;
    }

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
        TestBackend.idleUntil(() -> {
            // The list is laid out on the next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rooms.getChildCount() == 1;
        });

        rooms.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RoomPlayerActivity.class.getName(), open.getComponent().getClassName());
        RoomPlayerActivity player = Robolectric.buildActivity(RoomPlayerActivity.class, open).setup().get();

        TestBackend.idleUntil(() -> inChatRoom("10001", "10002"));
        assertEquals("10001", RoomManager.getInstance().getRoomId());
        assertEquals("小花", RoomManager.getInstance().getMasterName());
        assertTrue(room(10001).getAsJsonArray("viewers").contains(new JsonPrimitive("10002")));
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("roomMainFragment"));
        assertTrue(shows(player.getWindow().getDecorView(), "小花"));
    }

    @Test
    public void aViewersChatGoesToTheRoomAndABarrageNeedsCoins() {
        signIn(10002);
        HallMasterData data = new HallMasterData();
        data.setRoomid(10001);
        data.setChatRoomid("10001");
        data.setNickname("小花");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        JumpHelper.openRoomPlayer(new WeakReference<Context>(home), data, false, null);
        RoomPlayerActivity player = Robolectric.buildActivity(RoomPlayerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestBackend.idleUntil(() -> inChatRoom("10001", "10002"));

        player.showMessage(0, "晚上好");
        TestBackend.idleUntil(() -> room(10001).has("msgs") && room(10001).getAsJsonArray("msgs").size() > 0);
        assertEquals("晚上好", room(10001).getAsJsonArray("msgs").get(0).getAsJsonObject().get("attach").getAsString());

        backend.findUser("uid", "10002").addProperty("coin", 0);
        player.showMessage(1, "弹幕");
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
        TestBackend.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aUserWithoutARoomIsSentToTheAnchorApplication() {
        signIn(10002);

        Intent next = checkAnchor();

        assertEquals(LiveApplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-2, ((RoomApplyResponse.RoomApplyData) next.getSerializableExtra("data")).getState());
    }

    @Test
    public void anAnchorPassesTheCheckGoesLiveAndEntersTheRoomsChatRoom() {
        signIn(10001);
        room(10001).addProperty("islive", 0);

        Intent start = checkAnchor();
        assertEquals(RoomStartLiveActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<RoomStartLiveActivity> controller = Robolectric.buildActivity(RoomStartLiveActivity.class, start).setup();
        RoomStartLiveActivity live = controller.get();
        // No share before going live: the selected share target is tapped off.
        live.findViewById(R.id.tolive_share_pyq).performClick();
        live.findViewById(R.id.tolive_btn).performClick();

        TestBackend.idleUntil(() -> inChatRoom("10001", "10001"));
        assertEquals(1, room(10001).get("islive").getAsInt());
        assertEquals("10001", RoomManager.getInstance().getRoomId());
        assertTrue(RoomManager.getInstance().getRtmpUrl().endsWith("/live/10001"));
        assertEquals(View.GONE, live.findViewById(R.id.tolive_info_layout).getVisibility());
        controller.destroy();
    }
}
