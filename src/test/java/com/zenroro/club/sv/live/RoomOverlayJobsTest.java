/*
 * Robolectric tests of the live room overlay, from the viewer's side and the anchor's side.
 * Viewers enter room 10001 through enterRoom, which signs in, logs in to the NIM service, opens
 * RoomPlayerActivity through JumpHelper and waits for chat room membership. Anchors go live
 * through goLive, which passes the anchor check. Other members' actions are made as form POSTs
 * through post, and cloud messages to the room are injected with toRoom as NIM text messages whose
 * extension holds a type and data. Assertions read views, dialogs and popup windows through
 * Robolectric shadows, and the backend's JSON state, such as users' coin, bag and follows and the
 * room's contrib, linkmic, redbags and boxes. tearDown resets the RoomManager singleton before
 * stopping the backend.
 */
package com.zenroro.club.sv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.zenroro.club.room.view.pk.PkIntroDialog;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.chat.attachment.CustomAttachmentParser;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.activity.RoomRankActivity;
import com.zenroro.club.sv.live.activity.UserLastWeekRankActivity;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;
import com.zenroro.club.sv.pay.activity.PayDialogActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveActivity;
import com.zenroro.club.sv.room.entry.LiveStartChecker;
import com.zenroro.club.sv.room.view.StopLiveDialog;
import com.zenroro.club.sv.room.view.ScoreNotEnoughDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.lianmai.LianmaiTipsDialog;
import com.zenroro.club.sv.room.view.wheelsurf.WheelSurfPanelView;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.room.adapter.RoomMsgAdapterNew;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.widget.dialog.MysteryUserDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** The live room's overlay as a viewer of room 10001 uses it: gifts, red bags, link-mic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomOverlayJobsTest {

    /**
     * Set by enterRoom, goLive or a direct SignedIn.as; stopped in tearDown.
     */
    private Backend backend;
    /**
     * Only enterRoom sets it; anchor tests use the controller that goLive returns.
     */
    private RoomPlayerActivity player;

    @After
    public void tearDown() {
        // RoomManager is a singleton, so its room state is cleared between tests.
        RoomManager.getInstance().reset();
        backend.stop();
    }

    /** Signs uid in and opens room 10001 as the hall lists do, until the room's chat room is joined. */
    private void enterRoom(int uid) {
        // The backend is started first, because user(uid) reads from it.
        backend = SignedIn.as(uid);
        JsonObject user = user(uid);
        // Gender and nickname are copied from the backend record into UserManager, so the app's
        // signed-in profile matches what the backend serves.
        UserManager.getInstance().setGender(user.get("sex").getAsInt());
        UserManager.getInstance().setNickName(user.get("nickname").getAsString());
        // The NIM account is the uid as a string, with that user's netease_token.
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(uid), user.get("netease_token").getAsString()));
        // The room is opened from room id 10001 and chat room id "10001", the same fields a hall
        // row supplies.
        HallMasterData data = new HallMasterData();
        data.setRoomid(10001);
        data.setChatRoomid("10001");
        // A bare Activity serves as the context for JumpHelper; the intent it records is used to
        // build the player.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        JumpHelper.openRoomPlayer(new WeakReference<Context>(home), data, false, null);
        player = Robolectric.buildActivity(RoomPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Entry is complete only when the uid is among the chat room's members and the player's
        // gift button exists; either alone returns false.
        TestBackend.idleUntil(() -> {
            for (ChatRoomMember member : NimCloud.roomMembers("10001")) {
                if (member.getAccount().equals(String.valueOf(uid))) {
                    return player.findViewById(R.id.live_bottom_send_gift) != null;
                }
            }
            return false;
        });
    }

    private JsonObject user(int uid) {
        // Returns the backend's own record, so tests write into it to set state before a request,
        // for example coin 100 before a gift.
        return backend.findUser("uid", String.valueOf(uid));
    }

    private JsonObject room() {
        // The first entry of the rooms list is the room the tests enter and assert on as room
        // 10001.
        return backend.list("rooms").get(0).getAsJsonObject();
    }

    /** What another member's app asks of the backend, signed in as uid. */
    private JsonObject post(String path, int uid, String... params) throws Exception {
        // Params are name/value pairs, and only the values are URL-encoded. post("/p", 10003,
        // "roomid", "10001") sends "uid=10003&token=…&roomid=10001"; an odd count throws on
        // params[i + 1].
        StringBuilder form = new StringBuilder("uid=" + uid + "&token=" + user(uid).get("token").getAsString());
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // setDoOutput(true) makes HttpURLConnection send the form as a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP error status, so a refused request surfaces as an
        // exception, not as JSON.
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Whether the room's chat list shows a row with that text from that user. */
    private boolean chatShows(String uid, String text) {
        RecyclerView list = player.findViewById(R.id.room_msg_list_view);
        // The adapter's data is searched, not its views, so rows that are not laid out still
        // count. String.valueOf turns a null message into "null" instead of throwing.
        for (RoomMsgBean bean : ((RoomMsgAdapterNew) list.getAdapter()).getData()) {
            if (uid.equals(bean.getUid()) && String.valueOf(bean.getMsg()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the gift panel from the bottom bar, once it shows the balance and the first page of gifts. */
    private GridView openGiftPanel(String balance) {
        player.findViewById(R.id.live_bottom_send_gift).performClick();
        // The panel is the latest popup window the application shadow recorded after the tap.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = panel.getContentView();
        TextView coin = content.findViewById(R.id.live_gold_num);
        ViewPager pager = content.findViewById(R.id.live_gift_pager);
        // The balance label fills from the server's answer, and the pager needs its adapter before
        // its pages can be measured.
        TestBackend.idleUntil(() -> balance.equals(coin.getText().toString()) && pager.getAdapter() != null);
        // The content is measured 1080 wide and at most 1920 high so the pager creates its page
        // views; child 0 is the first gift page.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        return (GridView) pager.getChildAt(0);
    }

    private static String toast() {
        // The main looper is idled first, so a toast posted to it has been shown before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        // Unlike tapShown, this clicks without any visibility check.
        dialog.findViewById(id).performClick();
    }

    @Test
    public void aGiftSentInTheRoomIsPaidForAndShowsInTheRoomsChat() throws Exception {
        enterRoom(10002);
        GridView page = openGiftPanel("5000");
        TextView coin = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.live_gold_num);

        // The first gift of the catalogue, a rose of 10; the first big send asks once.
        page.getAdapter().getView(0, null, page).performClick();
        // The first big send asks for confirmation in a dialog; its button sends the gift.
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_tips_btn));
        // A rose of 10 coins from a 5000 balance leaves 4990 in both the panel's label and the
        // backend record.
        TestBackend.idleUntil(() -> chatShows("10002", "送出玫瑰 ×1") && "4990".equals(coin.getText().toString()));
        assertEquals(4990, user(10002).get("coin").getAsInt());
        // The anchor's bean count has risen by 5 over 800: a 10-coin gift shows up as 805 - 800 =
        // 5.
        assertEquals(5, user(10001).get("bean").getAsInt() - 800);
        // The room's contrib map is keyed by uid string and records the 10 coins.
        assertEquals(10, room().getAsJsonObject("contrib").get("10002").getAsInt());
    }

    @Test
    public void aGiftAnotherMemberSendsShowsInTheGiftRowsTheChatAndTheAnchorsRanks() throws Exception {
        enterRoom(10002);
        View ranks = player.findViewById(R.id.live_top_master_rank);
        // The rank marquee is hidden before any gift.
        assertFalse(ranks.isShown());
        // With 100 coins, giftId 2 ×2 leaves 60, so each of the two costs 20.
        user(10003).addProperty("coin", 100);
        assertEquals(1, post("/live/gift/sendGift", 10003, "roomid", "10001", "tuid", "10001", "chatRoomid", "10001",
                "giftId", "2", "giftNum", "2").get("result").getAsInt());
        TestBackend.idleUntil(() -> chatShows("10003", "送出棒棒糖 ×2"));
        assertEquals(60, user(10003).get("coin").getAsInt());
        // Child 0 of the first gift row layout holds the row's views; child 1 is its text and
        // child 3 its count.
        ViewGroup row = (ViewGroup) ((ViewGroup) player.findViewById(R.id.im_gift_layout1)).getChildAt(0);
        // The row shows for 3 s, which the gift's marquee, running meanwhile, moves the clock past.
        TestBackend.idleUntil(() -> "小美 送了2个棒棒糖".equals(((TextView) row.getChildAt(1)).getText().toString()));
        assertEquals("x2", ((TextView) row.getChildAt(3)).getText().toString());

        // The anchor's places on the rank pages run in the rank marquee; once the first visit's guide is tapped
        // away and the gift's marquee has passed over it, its tap opens the rank page (the start's config names it).
        TestBackend.idleUntil(ranks::isShown);
        // Once shown, the rank marquee's first child reads the anchor's first place on the hourly
        // rank.
        assertEquals("小时榜 第1名", ((TextView) ((ViewGroup) ranks).getChildAt(0)).getText().toString());
        TestBackend.tapShown(player.findViewById(R.id.new_speed_chat_view_guide));
        View giftMarquee = player.findViewById(R.id.room_marquee_send_gift_layout);
        // Each poll moves the looper clock 1 s ahead, until the gift marquee that covers the ranks
        // has gone.
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return !giftMarquee.isShown();
        });
        // The rank URL points at the backend, so the page opened by the tap can be fetched with
        // TestBackend.webPage.
        UserManager.getInstance().setRankH5Url(backend.url() + "/h5/rank/anchor");
        TestBackend.tapShown(ranks);
        String page = shadowOf(player).getNextStartedActivity().getStringExtra("hall_master_data");
        // The fetched page's ordered list must start with the anchor's row.
        assertTrue(TestBackend.webPage(page).contains("<ol><li>小花 "));
    }

    @Test
    public void aBigGiftSentWhileAnotherIsStillLoadingWaitsForItsTurn() throws Exception {
        enterRoom(10002);
        JsonObject sweet = new JsonObject();
        sweet.addProperty("giftid", 48);
        sweet.addProperty("name", "甜蜜");
        sweet.addProperty("coin", 10);
        // Gift 48, costing 10, is added to the overlay's gift catalogue so the backend accepts it.
        backend.state.getAsJsonObject("overlay").getAsJsonArray("gifts").add(sweet);
        // 100 coins are enough for both 10-coin sends.
        user(10003).addProperty("coin", 100);
        SimpleDraweeView noble = player.findViewById(R.id.room_gift_noble);
        post("/live/gift/sendGift", 10003, "roomid", "10001", "tuid", "10001", "chatRoomid", "10001", "giftId", "48", "giftNum", "1");
        // The noble view gets a controller once the first gift's animation starts loading; that
        // controller is kept for the identity check.
        TestBackend.idleUntil(() -> noble.getController() != null);
        DraweeController first = noble.getController();

        post("/live/gift/sendGift", 10003, "roomid", "10001", "tuid", "10001", "chatRoomid", "10001", "giftId", "48", "giftNum", "1");
        RecyclerView chat = player.findViewById(R.id.room_msg_list_view);
        // The wait ends when both sends are in the chat. The second gift's animation must not have
        // replaced the first.
        TestBackend.idleUntil(() -> ((RoomMsgAdapterNew) chat.getAdapter()).getData().stream()
                .filter(bean -> String.valueOf(bean.getMsg()).contains("送出甜蜜 ×1")).count() == 2);
        // assertSame compares identity, so a second controller built for the second gift would
        // fail here.
        assertSame(first, noble.getController());
    }

    /** What the cloud delivers to room 10001 from that account: a message whose extension holds the type and data. */
    private static void toRoom(String from, int type, Object data) {
        // data may be a JSON string or a Map; both are put under "data" as they are, beside the
        // numeric "type".
        java.util.Map<String, Object> ext = new java.util.HashMap<>();
        ext.put("type", type);
        ext.put("data", data);
        // The message is an empty text message from the given account; everything the app acts on
        // is in the extension.
        NimCloud.deliverToRoom("10001", from, com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.text, "", ext);
    }

    @Test
    public void aLevelUpShowsItsTipInTheRoomUntilItHides() {
        enterRoom(10002);
        // Type 19 from account "911" carries a charm level-up to level 5.
        toRoom("911", 19, "{\"type\":\"rcost\",\"nickname\":\"小美\",\"level\":5}");
        TextView content = player.findViewById(R.id.room_level_up_tips_content);
        TestBackend.idleUntil(content::isShown);
        assertEquals("魅力等级升级至5级", content.getText().toString());
        TestBackend.assertShown(player.findViewById(R.id.room_level_up_tips_title));
        TestBackend.assertShown(player.findViewById(R.id.room_level_up_tips_nickname));
        // Five seconds of looper time later the tip's content and photo must both be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(content.isShown() || player.findViewById(R.id.room_level_up_tips_photo).isShown());
    }

    @Test
    public void aRankedOrHonouredEntrantIsAnnouncedInTheirBanner() {
        enterRoom(10002);
        // Type 25 is a room entry. An effectRank field makes the app announce it in the rank
        // banner and not in the honour banner.
        toRoom("10003", 25, "{\"nickname\":\"小美\",\"effectRank\":{\"rank\":1,\"tips\":\"富豪榜第1名\",\"bgType\":2}}");
        TextView nickname = player.findViewById(R.id.room_in_rank_nickname);
        TestBackend.idleUntil(() -> "小美".equals(nickname.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // the banner slides in
        TestBackend.assertShown(nickname);
        TestBackend.assertShown(player.findViewById(R.id.room_in_rank_tips));
        TestBackend.assertShown(player.findViewById(R.id.room_in_rank_img));
        assertFalse(player.findViewById(R.id.room_in_honor_nickname).isShown());

        // A second entry carrying an honour switches to the honour banner, and the rank banner's
        // name and image are hidden.
        toRoom("10003", 25, "{\"nickname\":\"小美\",\"honor\":{\"room\":{\"hid\":1,\"title\":\"守护之星\"}}}");
        TextView title = player.findViewById(R.id.room_in_honor_tips);
        TestBackend.idleUntil(() -> "守护之星".equals(title.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        TestBackend.assertShown(title);
        TextView royal = player.findViewById(R.id.room_in_honor_royal_msg);
        TestBackend.assertShown(royal);
        assertEquals("进入房间", royal.getText().toString());
        assertFalse(nickname.isShown() || player.findViewById(R.id.room_in_rank_img).isShown());
    }

    @Test
    public void aCountPickedInTheNumberPopupIsSentAndPaidFor() {
        enterRoom(10002);
        GridView page = openGiftPanel("5000");
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The count button opens a second popup; its second option sets the count to 10.
        content.findViewById(R.id.live_flower_bottom_num).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gift_select_num2).performClick();
        assertEquals("10", ((TextView) content.findViewById(R.id.live_flower_bottom_num)).getText().toString());

        // Rose ×10 at 10 coins each costs 100, so 5000 becomes 4900.
        page.getAdapter().getView(0, null, page).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        TestBackend.tapShown(confirm.findViewById(R.id.dialog_gift_tips_btn));
        TestBackend.idleUntil(() -> chatShows("10002", "送出玫瑰 ×10"));
        assertEquals(4900, user(10002).get("coin").getAsInt());
    }

    @Test
    public void theViewerIsToldWhetherTheAnchorRefusedOrAcceptedTheLinkMic() throws Exception {
        enterRoom(10002);
        // The custom attachment parser is registered before the link-mic answers arrive, so the
        // client can decode them.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
        // The ask is posted as the viewer 10002; the deny comes from the anchor 10001 and names
        // the viewer as tuid.
        assertEquals(1, post("/live/linkmic/ask", 10002, "roomid", "10001").get("result").getAsInt());
        assertEquals(1, post("/live/linkmic/deny", 10001, "tuid", "10002").get("result").getAsInt());
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("主播未同意你的连麦", ((TextView) refused.findViewById(R.id.dialog_lianmai_apply_title)).getText().toString());

        // Asked again and agreed: a system tip tells the viewer, and the room's link-mic list shows the viewer.
        assertEquals(1, post("/live/linkmic/ask", 10002, "roomid", "10001").get("result").getAsInt());
        // The second ask is agreed by the anchor. The test then waits for a dialog other than the
        // refusal and for the link-mic list to be visible.
        assertEquals(1, post("/live/linkmic/agree", 10001, "tuid", "10002").get("result").getAsInt());
        View linked = player.findViewById(R.id.room_lianmai_list_layout);
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != refused && linked.getVisibility() == View.VISIBLE);
        assertEquals("主播已同意！和她聊点有趣\n的吧～", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lianmai_apply_title)).getText().toString());
    }

    @Test
    public void theRoomsHistoryMessagesKeepTheirSendersAvatars() {
        enterRoom(10002);
        // The layer fragment is one of the child fragments of the fragment tagged
        // roomMainFragment; findFirst().get() fails if it is absent.
        androidx.fragment.app.Fragment main = player.getSupportFragmentManager().findFragmentByTag("roomMainFragment");
        RoomLayerFragment layer = (RoomLayerFragment) main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomLayerFragment).findFirst().get();
        // The avatar URL is taken from the backend record, so the check compares it to the exact
        // string.
        String appface = user(10003).get("appface").getAsString();
        // A history entry is built from JSON with Gson and fed to loadHistory as a one-item list.
        layer.loadHistory(java.util.Collections.singletonList(new com.google.gson.Gson().fromJson(
                "{\"uid\":\"10003\",\"nickname\":\"小美\",\"appface\":\"" + appface + "\",\"msg\":\"晚上好\"}",
                com.zenroro.club.sv.bean.RoomHistoryTextMsg.class)));
        RecyclerView list = player.findViewById(R.id.room_msg_list_view);
        assertTrue(((RoomMsgAdapterNew) list.getAdapter()).getData().stream()
                .anyMatch(bean -> "晚上好".equals(bean.getMsg()) && appface.equals(bean.getAppface())));
    }

    @Test
    public void theFanRankListsTheRoomsContributorsAndAMysteryOneOpensNoPage() {
        enterRoom(10002);
        // 10003 gave 50 and the viewer 30, so the viewer ranks second. Last week only the viewer
        // gave, so there the viewer ranks first.
        JsonObject contrib = new JsonObject();
        contrib.addProperty("10002", 30);
        contrib.addProperty("10003", 50);
        room().add("contrib", contrib);
        JsonObject lastWeekContrib = new JsonObject();
        lastWeekContrib.addProperty("10002", 20);
        room().add("contrib_last", lastWeekContrib);
        // 10003 is marked mystery, so tapping that row must open MysteryUserDialog and start no
        // activity.
        user(10003).addProperty("mystery", 1);
        player.findViewById(R.id.live_jq_layout).performClick();
        // The fan rank page is built from the intent that the room's contribution area started.
        Activity rank = Robolectric.buildActivity(RoomRankActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        ViewPager pages = rank.findViewById(R.id.usercentercoupon_viewpager);
        ListView list = ((PullToRefreshListView) pages.getChildAt(0).findViewById(R.id.room_rank_list)).getRefreshableView();
        TestBackend.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("排 2 位", ((TextView) rank.findViewById(R.id.myusercoupon)).getText().toString());

        // Adapter position 1 holds the top contributor, 10003 with 50.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("小美", ((TextView) first.findViewById(R.id.usergouponname)).getText().toString());
        assertEquals("贡献 50", ((TextView) first.findViewById(R.id.usercouponnumber)).getText().toString());
        first.findViewById(R.id.topmenu).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MysteryUserDialog);
        // null means the mystery row started no profile page.
        assertEquals(null, shadowOf(rank).getNextStartedActivity());

        // The week's header opens last week's rank, which 返回 closes.
        TestBackend.tapShown(rank.findViewById(R.id.user_top_rank_user_layout));
        Activity lastWeek = Robolectric.buildActivity(UserLastWeekRankActivity.class, shadowOf(rank).getNextStartedActivity()).setup().get();
        // The viewer's own place stands in the bottom bar; the full list hides its empty view.
        TextView myPlace = lastWeek.findViewById(R.id.myusercoupon);
        // The viewer's place fills in from the answer, so the test waits for non-empty text.
        TestBackend.idleUntil(() -> myPlace.length() > 0);
        assertEquals("排 1 位", myPlace.getText().toString());
        TestBackend.assertShown(myPlace);
        assertFalse(((ViewGroup) lastWeek.findViewById(R.id.room_rank_empty)).getChildAt(0).isShown());
        TestBackend.tapShown(lastWeek.findViewById(R.id.top_back));
        assertTrue(lastWeek.isFinishing());

        // The total tab adds up every gift the anchor was given: the viewer's gifts of the log.
        rank.findViewById(R.id.totalcoupon).performClick();
        // The total tab is pager child 2; its first row holds the viewer's summed gifts.
        ListView total = ((PullToRefreshListView) pages.getChildAt(2).findViewById(R.id.room_rank_list)).getRefreshableView();
        assertEquals("贡献 619", ((TextView) total.getAdapter().getView(0, null, total).findViewById(R.id.usercouponnumber)).getText().toString());
        assertEquals("排 1 位", ((TextView) rank.findViewById(R.id.myusercoupon)).getText().toString());
    }

    @Test
    public void aFanRankRowPastTheTopThreeOpensTheContributorsProfile() {
        backend = SignedIn.as(10002);
        // A deep copy of 10003 with uid 10004 adds a fourth user without sharing objects with the
        // third.
        JsonObject fourth = user(10003).deepCopy();
        fourth.addProperty("uid", 10004);
        backend.list("users").add(fourth);
        JsonObject contrib = new JsonObject();
        // Each uid gives 10010 - uid: 10001→9, 10002→8, 10003→7, 10004→6, so 10004 ranks fourth.
        for (int uid = 10001; uid <= 10004; uid++) {
            contrib.addProperty(String.valueOf(uid), 10010 - uid);
        }
        room().add("contrib", contrib);
        // The rank page is built straight from a roomid extra, without entering the room.
        Activity rank = Robolectric.buildActivity(RoomRankActivity.class, new Intent().putExtra("roomid", "10001")).setup().get();
        ViewPager pages = rank.findViewById(R.id.usercentercoupon_viewpager);
        ListView list = ((PullToRefreshListView) pages.getChildAt(0).findViewById(R.id.room_rank_list)).getRefreshableView();
        // Four contributors give five adapter rows; the wait needs all five.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // setSelection scrolls position 4 into view. The child index is then 4 minus the first
        // visible position, because children exist only for visible rows.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();

        TestBackend.tapShown(list.getChildAt(4 - list.getFirstVisiblePosition()).findViewById(R.id.fourmenu));
        // The fourth place's profile is started with touid 10004.
        assertEquals("10004", shadowOf(rank).getNextStartedActivity().getStringExtra("touid"));
    }

    @Test
    public void theAnchorsCardOpensFromItsPhotoAndTheLayerFollowsTheAnchor() {
        enterRoom(10002);
        // The card opens at once, and its nickname fills in when the card's answer arrives.
        player.findViewById(R.id.live_master_photo).performClick();
        TextView nickname = ShadowDialog.getLatestDialog().findViewById(R.id.live_user_nickname);
        TestBackend.idleUntil(() -> "小花".equals(nickname.getText().toString()));

        View follow = player.findViewById(R.id.livefollow);
        follow.performClick();
        // The layer's follow button goes once the follow succeeds, and 10001 becomes the viewer's
        // first follow.
        TestBackend.idleUntil(() -> follow.getVisibility() == View.GONE);
        assertEquals(10001, user(10002).getAsJsonArray("follows").get(0).getAsInt());
    }

    @Test
    public void anEntrantWithALevelColourIsAnnouncedInTheLevelBanner() {
        enterRoom(10002);
        // An entry with a level colour is announced in the level banner.
        toRoom("10003", 25, "{\"nickname\":\"小美\",\"levelBgColor\":\"pink\"}");
        TextView nickname = player.findViewById(R.id.room_in_level_nickname);
        TestBackend.idleUntil(() -> "小美".equals(nickname.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // the banner slides in
        TestBackend.assertShown(nickname);
    }

    @Test
    public void aTapOnTheRoomLikesItAndTheRoomsChatShowsTheLike() {
        enterRoom(10002);
        RoomMsgAdapterNew chat = (RoomMsgAdapterNew) ((RecyclerView) player.findViewById(R.id.room_msg_list_view)).getAdapter();
        // A tap on the room's touch layer sends a like. It shows as a Thumbsup row from 10002 and
        // is stored first in the room's likes.
        player.findViewById(R.id.room_touch_layout).performClick();
        TestBackend.idleUntil(() -> chat.getData().stream().anyMatch(bean -> bean.getType() == RoomMsgType.Thumbsup && "10002".equals(bean.getUid())));
        assertEquals("10002", room().getAsJsonArray("likes").get(0).getAsString());
    }

    @Test
    public void theViewersEntryIsAnnouncedInTheRoom() {
        enterRoom(10002);
        // enterRoom alone is enough: the viewer's own entry banner is already visible with the
        // viewer's name.
        assertEquals(View.VISIBLE, player.findViewById(R.id.room_in_layout).getVisibility());
        assertEquals("阿杰", ((TextView) player.findViewById(R.id.room_in_nickname)).getText().toString());
        assertEquals("进入房间", ((TextView) player.findViewById(R.id.room_in_royal_msg)).getText().toString());
    }

    @Test
    public void aGiftFromTheBackpackIsSentWithoutCoins() {
        enterRoom(10002);
        // The backpack holds two of gift 3, priced at 50.
        JsonObject item = JsonParser.parseString("{\"id\":3,\"giftid\":3,\"name\":\"啤酒\",\"pic\":\"\",\"coin\":50,\"isim\":0,\"num\":2}").getAsJsonObject();
        JsonArray bag = new JsonArray();
        bag.add(item);
        user(10002).add("bag", bag);
        openGiftPanel("5000");
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(R.id.live_backpack_menu).performClick();
        ViewPager pager = content.findViewById(R.id.live_backpack_pager);
        TestBackend.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        GridView page = (GridView) pager.getChildAt(0);
        page.getAdapter().getView(0, null, page).performClick();
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_tips_btn));
        TestBackend.idleUntil(() -> chatShows("10002", "送出啤酒 ×1"));
        // Sending from the backpack lowers the item's num from 2 to 1 and leaves the 5000 coins
        // untouched.
        assertEquals(1, item.get("num").getAsInt());
        assertEquals(5000, user(10002).get("coin").getAsInt());
    }

    @Test
    public void aWinningLuckGiftPaysItsMultipleAndTheChatShowsTheWin() {
        enterRoom(10002);
        JsonObject luck = new JsonObject();
        // The room's luck map gives 10002 a multiple of 2 for the luck gift sent below.
        luck.addProperty("10002", 2);
        room().add("luck", luck);
        openGiftPanel("5000");
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(R.id.live_gift_luck_menu).performClick();
        ViewPager pager = content.findViewById(R.id.live_gift_luck_pager);
        TestBackend.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        GridView page = (GridView) pager.getChildAt(0);
        page.getAdapter().getView(0, null, page).performClick();
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_tips_btn));
        RoomMsgAdapterNew chat = (RoomMsgAdapterNew) ((RecyclerView) player.findViewById(R.id.room_msg_list_view)).getAdapter();
        // The win shows as a Win chat row of 50 coins, and the balance ends 40 above the 5000
        // start.
        TestBackend.idleUntil(() -> chat.getData().stream().anyMatch(bean -> bean.getType() == RoomMsgType.Win && bean.getWinCoin() == 50));
        assertEquals(5040, user(10002).get("coin").getAsInt());
    }

    @Test
    public void aGiftBeyondTheBalanceIsRefusedAndTheRechargeOpens() {
        enterRoom(10002);
        GridView page = openGiftPanel("5000");
        // The coins went elsewhere after the panel counted them: the server refuses and the recharge opens.
        user(10002).addProperty("coin", 20);
        page.getAdapter().getView(2, null, page).performClick();
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_tips_btn));
        // The recharge screen may start after the refusal arrives, so the test peeks until an
        // intent exists.
        TestBackend.idleUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        assertEquals(PayDialogActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertEquals(20, user(10002).get("coin").getAsInt());
        // A refused gift leaves the balance at 20 and adds no contrib to the room.
        assertTrue(!room().has("contrib"));
    }

    @Test
    public void theRechargeTappedBeforeTheBalanceHasComeOpensThePayPage() {
        enterRoom(10002);
        player.findViewById(R.id.live_bottom_send_gift).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The balance label is still empty right after opening, so the recharge tap comes before
        // the server's answer.
        assertEquals("", ((TextView) content.findViewById(R.id.live_gold_num)).getText().toString());
        content.findViewById(R.id.live_flower_recharge).performClick();
        assertEquals(com.zenroro.club.sv.pay.activity.PayActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScoreGiftBeyondTheScoreOffersTheTasks() throws Exception {
        enterRoom(10002);
        openGiftPanel("5000");
        ViewPager pager = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.live_gift_pager);
        // Pager child 1 is the second gift page.
        GridView page = (GridView) pager.getChildAt(1);
        // The second page's fifth gift is the 积分花 of 10 score; the user has none.
        page.getAdapter().getView(4, null, page).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ScoreNotEnoughDialog);
        Dialog tasks = ShadowDialog.getLatestDialog();
        // The close icon dismisses the score dialog.
        TestBackend.tapShown(tasks.findViewById(R.id.score_not_enough_close_icon));
        assertTrue(!tasks.isShowing());

        Thread.sleep(200); // the panel takes a gift's second tap 200 ms on, on the wall clock
        page.getAdapter().getView(4, null, page).performClick();
        // The second tap shows the same dialog object again, which is why its button is found on
        // tasks.
        TestBackend.tapShown(tasks.findViewById(R.id.score_not_enough_btn));
        assertTrue(!tasks.isShowing());
        // The task button starts the backend's task jump page.
        assertEquals(backend.url() + "/event/jump/task", shadowOf(player).getNextStartedActivity().getStringExtra("hall_master_data"));
    }

    @Test
    public void aRedBagSentToTheRoomIsGrabbedOnce() throws Exception {
        enterRoom(10002);
        // The red bag countdown is set to 0 before the send.
        backend.state.getAsJsonObject("overlay").getAsJsonObject("redbag").addProperty("countdown", 0);
        user(10003).addProperty("coin", 150);
        // The send costs 100 coins, so 150 becomes 50.
        assertEquals(1, post("/live/redbag/send", 10003, "roomid", "10001", "priceid", "1", "taskid", "1").get("result").getAsInt());
        assertEquals(50, user(10003).get("coin").getAsInt());

        // The cloud tells the room; the red bag shows, and opens the list of bags to grab.
        View redBag = player.findViewById(R.id.room_red_bag_layout);
        TestBackend.idleUntil(() -> redBag.getVisibility() == View.VISIBLE);
        redBag.performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ViewPager bags = list.findViewById(R.id.dialog_red_bag_viewpager);
        TestBackend.idleUntil(() -> bags.getAdapter() != null);
        // The dialog's decor view is measured so its pager creates the first bag's page.
        list.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        bags.getChildAt(0).findViewById(R.id.dialog_red_bag_item_btn).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != list);
        // The grab pays 10, so 5000 becomes 5010.
        assertEquals("恭喜抢到10能量", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_red_bag_result_title)).getText().toString());
        assertEquals(5010, user(10002).get("coin").getAsInt());
        TestBackend.idleUntil(() -> chatShows("10002", "抢到了小美的红包，获得10能量"));

        // A second grab of the same bag is refused and pays nothing.
        assertEquals(4, post("/live/redbag/snatch", 10002, "roomid", "10001", "id", "1").get("result").getAsInt());
        assertEquals(5010, user(10002).get("coin").getAsInt());
    }

    @Test
    public void aViewerAppliesForLinkMicWaitsAndWithdraws() {
        enterRoom(10002);
        // The audio permission is granted before the link-mic button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        player.findViewById(R.id.live_bottom_lianmai).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog apply = ShadowDialog.getLatestDialog();
        assertEquals("确定申请语音连麦吗？", ((TextView) apply.findViewById(R.id.dialog_lianmai_apply_title)).getText().toString());

        // Applying replaces the apply dialog with a waiting dialog and puts the viewer first in
        // the room's applies.
        click(apply, R.id.dialog_lianmai_apply_btn);
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != apply);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("正在等待主播同意...", ((TextView) wait.findViewById(R.id.dialog_lianmai_apply_title)).getText().toString());
        JsonArray applies = room().getAsJsonObject("linkmic").getAsJsonArray("applies");
        assertEquals("10002", applies.get(0).getAsString());

        // On the waiting dialog the same button withdraws the request; the applies array empties
        // and the dialog closes.
        click(wait, R.id.dialog_lianmai_apply_btn);
        TestBackend.idleUntil(() -> applies.size() == 0);
        assertTrue(!wait.isShowing());
    }

    @Test
    public void aViewerLinkedMeanwhileIsToldSoOnApplyingAndStopsTheLink() {
        enterRoom(10002);
        // The stream the hall's row names, which the player goes back to once the link stops.
        RoomManager.getInstance().setPullStream("rtmp://" + backend.url().substring("http://".length()) + "/live/10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        player.findViewById(R.id.live_bottom_lianmai).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog apply = ShadowDialog.getLatestDialog();
        JsonArray links = room().getAsJsonObject("linkmic").getAsJsonArray("links");
        // The viewer is added to links while the apply dialog is open, so the apply finds the
        // viewer already linked.
        links.add("10002");

        click(apply, R.id.dialog_lianmai_apply_btn);
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LianMaiConfirmDialog);
        Dialog linked = ShadowDialog.getLatestDialog();
        // The negative button ends the link, and the wait checks that links empties.
        click(linked, R.id.dialog_lianmai_negative_button);
        TestBackend.idleUntil(() -> links.size() == 0);
        assertFalse(linked.isShowing());
    }

    @Test
    public void aViewerBelowTheLevelIsToldTheLevelLinkMicNeeds() {
        // User 10003 is below the level link-mic needs. The dialog names the level, and no apply
        // reaches the room.
        enterRoom(10003);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        player.findViewById(R.id.live_bottom_lianmai).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("密友2级", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lianmai_sweet_tips_num)).getText().toString());
        assertEquals(0, room().getAsJsonObject("linkmic").getAsJsonArray("applies").size());
    }

    @Test
    public void aFanSendsARedBagFromTheGiftPanel() {
        enterRoom(10002);
        GridView page = openGiftPanel("5000");
        // The gift pager is the first page's parent; its second page's sixth item sends a red bag.
        GridView second = (GridView) ((ViewPager) page.getParent()).getChildAt(1);
        second.getAdapter().getView(5, null, second).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        TextView middle = send.findViewById(R.id.dialog_red_bag_price2_title);
        // The price options load from the server; the test waits for the middle one before
        // sending.
        TestBackend.idleUntil(() -> "500能量".equals(middle.getText().toString()));

        click(send, R.id.dialog_red_bag_send);
        View redBag = player.findViewById(R.id.room_red_bag_layout);
        TestBackend.idleUntil(() -> redBag.getVisibility() == View.VISIBLE);
        // The middle option's 500 coins are taken, so 5000 becomes 4500.
        assertEquals(4500, user(10002).get("coin").getAsInt());
        JsonObject bag = room().getAsJsonArray("redbags").get(0).getAsJsonObject();
        // The room's first red bag starts with 20 grabs left.
        assertEquals(20, bag.get("left_count").getAsInt());        // The room's marquee tells of the red bag.
        View marquee = player.findViewById(R.id.room_marquee_send_gift_layout);
        TestBackend.idleUntil(() -> marquee.getVisibility() == View.VISIBLE);
        // The marquee text is built from the sender's name and the bag's title.
        assertEquals("阿杰在直播间发了" + bag.get("title").getAsString() + "红包",
                ((TextView) player.findViewById(R.id.room_marquee_send_gift_text)).getText().toString());
    }

    @Test
    public void theTreasureBoxPaysOnceItsTimeIsUp() throws Exception {
        enterRoom(10002);
        View box = player.findViewById(R.id.room_box_layout);
        TestBackend.idleUntil(() -> box.getVisibility() == View.VISIBLE);
        // Claiming before the box is due answers result 0.
        assertEquals(0, post("/live/box/award", 10002, "roomid", "10001").get("result").getAsInt());

        box.performClick();
        Dialog award = ShadowDialog.getLatestDialog();
        JsonObject due = room().getAsJsonObject("boxes").getAsJsonObject("10002");
        // The box is made due now, and 181 s of looper time let the dialog's countdown finish.
        due.addProperty("due", System.currentTimeMillis());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(181));
        TextView button = award.findViewById(R.id.dialog_room_box_award_get_btn);
        assertEquals("领取", button.getText().toString());
        button.performClick();
        TestBackend.idleUntil(() -> "恭喜获得20能量".equals(((TextView) award.findViewById(R.id.dialog_room_box_award_content)).getText().toString()));
        // The award adds 20 coins: 5000 becomes 5020.
        assertEquals(5020, user(10002).get("coin").getAsInt());
        // The next round's box starts counting at once.
        TestBackend.idleUntil(() -> due.has("due") && box.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theNobleSeatsCountTheNoblesWatchingAndLeadToTheNoblePage() throws Exception {
        enterRoom(10002);
        player.findViewById(R.id.live_noble_zuo).performClick();
        TextView count = player.findViewById(R.id.live_noble_zuo_num);
        // The noble seat count fills in from the answer after the seat is tapped.
        TestBackend.idleUntil(() -> "1".equals(count.getText().toString()));

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_noble_go).performClick();
        String page = shadowOf(player).getNextStartedActivity().getStringExtra("hall_master_data");
        // The noble page's HTML, fetched from the backend, states level 3.
        assertTrue(TestBackend.webPage(page).contains("您的贵族等级：3"));
    }

    @Test
    public void aGiftInAnotherLiveRoomRunsInTheMarqueeWhoseTapEntersThatRoom() throws Exception {
        enterRoom(10002);
        // A second live room 10003 exists only in the backend; the anchor's gift to it must reach
        // this viewer's marquee.
        JsonObject other = new JsonObject();
        other.addProperty("roomid", 10003);
        other.addProperty("islive", 1);
        backend.list("rooms").add(other);
        assertEquals(1, post("/live/gift/sendGift", 10001, "roomid", "10003", "tuid", "10003", "giftId", "1", "giftNum", "1").get("result").getAsInt());
        TextView marquee = player.findViewById(R.id.room_marquee_send_gift_text);
        TestBackend.idleUntil(() -> "小花送给小美 玫瑰 ×1".equals(marquee.getText().toString()));

        player.findViewById(R.id.room_marquee_send_gift_layout).performClick();
        // Tapping the marquee switches RoomManager to room 10003 and its anchor.
        TestBackend.idleUntil(() -> "10003".equals(RoomManager.getInstance().getRoomId()));
        assertEquals("小美", RoomManager.getInstance().getMasterName());
    }

    @Test
    public void aTurnOfTheWheelDuringItsBaoWinsTheBaoGift() throws Exception {
        enterRoom(10002);
        // full_bao_val is set to 1, so a single draw by 10003 fills the bao and its layout shows.
        backend.state.getAsJsonObject("overlay").getAsJsonObject("wheel").addProperty("full_bao_val", 1);
        user(10003).addProperty("coin", 100);
        assertEquals(1, post("/live/wheelsurf/draw", 10003, "roomid", "10001", "num", "1").get("result").getAsInt());
        View bao = player.findViewById(R.id.room_wheel_surf_bao_gift_layout);
        TestBackend.idleUntil(() -> bao.getVisibility() == View.VISIBLE);

        bao.performClick();
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = wheel.getContentView();
        TestBackend.idleUntil(() -> "5000".equals(((TextView) content.findViewById(R.id.wheel_surf_coin)).getText().toString()));
        content.findViewById(R.id.wheel_surf_draw_one).performClick();
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_tips_btn));
        TestBackend.idleUntil(() -> user(10002).has("bag") && user(10002).getAsJsonArray("bag").size() == 1);
        // One draw costs 20, so 5000 becomes 4980, and the bag gets one of the room's bao gift.
        assertEquals(4980, user(10002).get("coin").getAsInt());
        String won = room().getAsJsonObject("wheel_bao").get("giftid").getAsString();
        JsonObject item = user(10002).getAsJsonArray("bag").get(0).getAsJsonObject();
        assertEquals(won, item.get("id").getAsString());
        assertEquals(1, item.get("num").getAsInt());
        wheel.dismiss();
    }

    @Test
    public void aTurnOfTheWheelThatWinsNothingEndsAndTheWheelTurnsAgain() throws Exception {
        enterRoom(10002);
        java.util.List<String> turns = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The draw route is replaced: each call records num and answers coin 5000 - 20 × calls
        // with an empty prize list, so the second call answers 4960.
        backend.route("/live/wheelsurf/draw", request -> {
            turns.add(request.param("num"));
            return Backend.ok(JsonParser.parseString("{coin: " + (5000 - 20 * turns.size()) + ", price: 20, full_bao_val: 100, bao_val: 0, list: []}"));
        });
        player.findViewById(R.id.live_bottom_wheel_surf).performClick();
        PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = wheel.getContentView();
        TextView coin = content.findViewById(R.id.wheel_surf_coin);
        TestBackend.idleUntil(() -> "5000".equals(coin.getText().toString()));
        for (int turn = 1; turn <= 2; turn++) {
            content.findViewById(R.id.wheel_surf_draw_one).performClick();
            TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_tips_btn));
            // The label must show 4980 after turn 1 and 4960 after turn 2.
            String left = String.valueOf(5000 - 20 * turn);
            TestBackend.idleUntil(() -> left.equals(coin.getText().toString()));
            // The answer takes effect 1500 ms after the turn began.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        }
        // Two draws reached the route, and the wheel is not left spinning after an empty result.
        assertEquals(2, turns.size());
        assertFalse(((WheelSurfPanelView) content.findViewById(R.id.wheel_surf_panel)).isSpinning());
        wheel.dismiss();
    }

    /** Signs the anchor of room 10001 in and takes it live from the anchor check, until the room is live. */
    private ActivityController<RoomStartLiveActivity> goLive() {
        // The anchor is uid 10001 with gender 2 and its NIM login. The room is set off air, so
        // going live can be seen turning islive to 1.
        backend = SignedIn.as(10001);
        UserManager.getInstance().setGender(2);
        NIMClient.getService(AuthService.class).login(new LoginInfo("10001", user(10001).get("netease_token").getAsString()));
        room().addProperty("islive", 0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set on the connectivity shadow before the anchor check
        // runs.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The anchor check starts from a bare Activity; its recorded intent builds the start-live
        // screen.
        LiveStartChecker.checkAnchor(new WeakReference<Context>(home));
        TestBackend.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<RoomStartLiveActivity> controller = Robolectric.buildActivity(RoomStartLiveActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity live = controller.get();
        // A share option is picked before the go-live button is tapped.
        live.findViewById(R.id.tolive_share_pyq).performClick();
        live.findViewById(R.id.tolive_btn).performClick();
        TestBackend.idleUntil(() -> live.findViewById(R.id.live_bottom_pk) != null && room().get("islive").getAsInt() == 1);
        // The controller is returned so each test can destroy the live screen at its end.
        return controller;
    }

    @Test
    public void theAnchorAcceptsAViewersLinkMicRequest() throws Exception {
        ActivityController<RoomStartLiveActivity> controller = goLive();
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
        // The viewer's ask reaches the live anchor as a LianMaiConfirmDialog naming the viewer.
        assertEquals(1, post("/live/linkmic/ask", 10002, "roomid", "10001").get("result").getAsInt());
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LianMaiConfirmDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("阿杰", ((TextView) ask.findViewById(R.id.dialog_lianmai_nickname)).getText().toString());
        // Accepting puts the viewer in the room's links.
        click(ask, R.id.dialog_lianmai_positive_button);
        JsonArray links = room().getAsJsonObject("linkmic").getAsJsonArray("links");
        TestBackend.idleUntil(() -> links.size() == 1);
        assertEquals("10002", links.get(0).getAsString());
        controller.destroy();
    }

    @Test
    public void anAnchorInvitesAnotherToPkAndThePkStartsWhenAccepted() throws Exception {
        ActivityController<RoomStartLiveActivity> controller = goLive();
        Activity live = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        // The other room is a deep copy of this room, set to id 10003 and live, so the picker can
        // list it.
        JsonObject other = room().deepCopy();
        other.addProperty("roomid", 10003);
        other.addProperty("islive", 1);
        backend.list("rooms").add(other);

        // The PK entry, then the picker of anchors who are live; the other room's anchor is invited.
        live.findViewById(R.id.live_bottom_pk).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pw_room_pk_invite_btn).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.pw_room_pk_select_all_btn).performClick();
        ViewPager pages = picker.findViewById(R.id.pw_room_pk_select_viewpager);
        // Page 2 of the picker is instantiated straight from the adapter, so its list can be read
        // without laying out the pager.
        RecyclerView all = ((View) pages.getAdapter().instantiateItem(pages, 2)).findViewById(R.id.room_pk_content_list);
        TestBackend.idleUntil(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 1);
        // A view holder of type 0 is created and bound by hand, so row 0 can be read and tapped
        // without a layout pass.
        RecyclerView.ViewHolder row = all.getAdapter().createViewHolder(all, 0);
        all.getAdapter().bindViewHolder(row, 0);
        assertEquals("小美", ((TextView) row.itemView.findViewById(R.id.room_pk_content_item_nickname)).getText().toString());
        row.itemView.findViewById(R.id.room_pk_content_item_btn).performClick();
        TestBackend.idleUntil(() -> backend.list("pk_invites").size() == 1);

        // The other anchor accepts; both rooms are told, and after the ready countdown the PK shows.
        assertEquals(1, post("/live/pk/accept", 10003).get("result").getAsInt());
        View pk = live.findViewById(R.id.room_pk_layout);
        // At most 100 rounds run, each with a 20 ms real sleep and 200 ms of looper time, so work
        // on either clock can advance.
        for (int i = 0; i < 100 && pk.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        assertEquals(View.VISIBLE, pk.getVisibility());
        assertEquals("小美", ((TextView) pk.findViewById(R.id.room_pk_right_nickname)).getText().toString());
        // The room's pk record names room 10003 as side b.
        assertEquals("10003", room().getAsJsonObject("pk").get("b").getAsString());
        controller.destroy();
    }

    @Test
    public void theRoomMenuTogglesTheBarrageAndSharesTheRoomThroughItsSharePopup() {
        enterRoom(10002);
        Application app = RuntimeEnvironment.getApplication();
        player.findViewById(R.id.live_bottom_menu).performClick();
        // Toggling the barrage from the menu shows a toast that the barrage is off.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.room_menu_danmu).performClick();
        assertEquals("关闭弹幕", toast());
        player.findViewById(R.id.live_bottom_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.room_menu_share).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // Sharing to QQ without the client shows the not-installed toast.
        TestBackend.tapShown(share.getContentView().findViewById(R.id.room_share_qq));
        TestBackend.idleUntil(() -> "您还未安装QQ客户端".equals(toast()));
    }

    @Test
    public void theAnchorRemovesAnAdminAndUnbansAMemberFromTheManageLists() {
        ActivityController<RoomStartLiveActivity> controller = goLive();
        Activity live = controller.get();
        // Admin 10002 and banned 10003 are set before the manage lists open, so each list holds
        // one row.
        room().add("admins", JsonParser.parseString("[10002]"));
        room().add("banned", JsonParser.parseString("[10003]"));
        live.findViewById(R.id.live_bottom_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_menu_manage).performClick();
        Dialog lists = ShadowDialog.getLatestDialog();
        TestBackend.idleUntil(() -> lists.findViewById(R.id.live_room_chat_listview) != null);
        removeFirstRow(lists.findViewById(R.id.live_room_manage_listview), "阿杰");
        removeFirstRow(lists.findViewById(R.id.live_room_chat_listview), "小美");
        // Both removals must empty the backend's admins and banned arrays.
        TestBackend.idleUntil(() -> room().getAsJsonArray("admins").size() == 0 && room().getAsJsonArray("banned").size() == 0);
        TestBackend.tapShown(lists.findViewById(R.id.live_room_manager_chat_list_layout));
        // The chat list tab turns the pager to page 1, and the bottom layout closes the dialog.
        assertEquals(1, ((ViewPager) lists.findViewById(R.id.live_room_manager_viewpager)).getCurrentItem());
        TestBackend.tapShown(lists.findViewById(R.id.manager_bottom_layout));
        assertFalse(lists.isShowing());
        controller.destroy();
    }

    @Test
    public void theAnchorOpensAViewersCardWhoseManageAndReportAreWordedAndTheManageSheetHasACancel() {
        ActivityController<RoomStartLiveActivity> controller = goLive();
        // The server tells the room that 阿杰 came in; the anchor's top list shows him.
        JsonObject viewer = new JsonObject();
        // A type 25 entry from 10002 puts the viewer in the anchor's top user list. Each poll
        // moves the looper 20 ms.
        viewer.addProperty("nickname", "阿杰");
        viewer.addProperty("appface", user(10002).get("appface").getAsString());
        toRoom("10002", 25, viewer.toString());
        RecyclerView users = controller.get().findViewById(R.id.live_top_user_layout);
        TestBackend.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return users.getChildCount() == 1;
        });
        users.getChildAt(0).findViewById(R.id.room_user_photo).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        TextView manage = card.findViewById(R.id.live_user_manage);
        // Manage and report are shown once the card's answer arrives; manage opens a sheet with a
        // cancel entry.
        TestBackend.idleUntil(() -> manage.isShown() && card.findViewById(R.id.live_user_report).isShown());
        assertEquals("管理", manage.getText().toString());
        assertEquals("举报", ((TextView) card.findViewById(R.id.live_user_report)).getText().toString());
        manage.performClick();
        assertEquals("取消", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_manage_cancel)).getText().toString());
        controller.destroy();
    }

    /** Waits for the list's one row, checks its name, then taps its remove text and confirms. */
    private static void removeFirstRow(RecyclerView list, String nickname) {
        // The row is created and bound by hand, its name is checked, and the confirm dialog's
        // positive button completes the removal.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(nickname, ((TextView) row.itemView.findViewById(R.id.live_manage_list_item_name)).getText().toString());
        row.itemView.findViewById(R.id.live_manage_list_item_remove).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_positive_button);
    }

    @Test
    public void thePkRulesOpenOnTheFirstPkEntryAndAgainFromTheirButton() {
        ActivityController<RoomStartLiveActivity> controller = goLive();
        // The first PK entry opens the rules dialog over the entry popup.
        controller.get().findViewById(R.id.live_bottom_pk).performClick();
        View entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof PkIntroDialog && rules.isShowing());
        // The second tab shows the second web view and hides the first.
        click(rules, R.id.dialog_room_pk_tab2);
        assertEquals(View.VISIBLE, rules.findViewById(R.id.dialog_room_pk_webview2).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.dialog_room_pk_webview1).getVisibility());
        click(rules, R.id.dialog_close);
        entry.findViewById(R.id.pw_room_pk_intro_btn).performClick();
        // After closing, the intro button opens a new dialog, not the closed one.
        assertTrue(ShadowDialog.getLatestDialog() != rules && ShadowDialog.getLatestDialog().isShowing());
        TextView record = entry.findViewById(R.id.pw_room_pk_count);
        // The entry's record line fills from the answer with its "最新战绩：" prefix.
        TestBackend.idleUntil(() -> record.getText().toString().startsWith("最新战绩："));
        controller.destroy();
    }

    @Test
    public void theWeekStarTheRoomIsToldOfShowsAndOpensItsPage() {
        enterRoom(10002);
        java.util.Map<String, Object> star = new java.util.HashMap<>();
        // A type 20 notice from "911" with msg, url and giftUrl shows the week star.
        star.put("msg", "小花 本周星");
        star.put("url", backend.url() + "/weekstar");
        star.put("giftUrl", backend.url() + "/gift.png");
        toRoom("911", 20, star);
        View layout = player.findViewById(R.id.room_week_star);
        TestBackend.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
        assertEquals("小花 本周星", ((TextView) player.findViewById(R.id.room_week_star_text)).getText().toString());
        layout.performClick();
        // Tapping it starts the notice's url in hall_master_data.
        assertEquals(backend.url() + "/weekstar", shadowOf(player).getNextStartedActivity().getStringExtra("hall_master_data"));

        // A notice without a page takes the week star down.
        star.remove("url");
        toRoom("911", 20, star);
        TestBackend.idleUntil(() -> layout.getVisibility() == View.GONE);
    }

    @Test
    public void theMenusLinkMicEntryEndsALinkAndTurnsRequestsOff() {
        ActivityController<RoomStartLiveActivity> controller = goLive();
        // The room has 10002 linked before the menu opens, so the manager lists one row.
        JsonObject linkMic = new JsonObject();
        linkMic.add("links", JsonParser.parseString("[\"10002\"]"));
        room().add("linkmic", linkMic);
        controller.get().findViewById(R.id.live_bottom_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_menu_lianmai).performClick();
        // The first opening puts its tips over the manager.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LianmaiTipsDialog);
        // The tips dialog is the latest shown; the manager is the one shown just before it.
        Dialog manager = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        ListView list = ((PullToRefreshListView) manager.findViewById(R.id.live_lianmai_manager_listview)).getRefreshableView();
        TestBackend.idleUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("阿杰", ((TextView) row.findViewById(R.id.lianmai_list_item_name)).getText().toString());
        TestBackend.tapShown(row.findViewById(R.id.lianmai_list_item_remove));
        // Confirming the removal empties both the manager list and the room's links.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_lianmai_positive_button);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, room().getAsJsonObject("linkmic").getAsJsonArray("links").size());

        // The status toggle stores setting_link_mis as false, and the backend records pushsetting
        // "20" as 1.
        click(manager, R.id.live_lianmai_manager_status);
        TestBackend.idleUntil(() -> Boolean.FALSE.equals(UserManager.getInstance().getPrefs().get("setting_link_mis", true)));
        assertEquals(1, user(10001).getAsJsonObject("pushsetting").get("20").getAsInt());
        controller.destroy();
    }

    @Test
    public void aNoticeTheAnchorAcknowledgesEndsTheLive() {
        ActivityController<RoomStartLiveActivity> controller = goLive();
        // A type 28 notice from "911" ends the live through a StopLiveDialog; its button finishes
        // the screen.
        toRoom("911", 28, java.util.Collections.singletonMap("msg", "直播已被关闭"));
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof StopLiveDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        TestBackend.tapShown(notice.findViewById(R.id.dialog_stop_live_btn));
        assertFalse(notice.isShowing());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    /** Once the room's own lists have come back, a gift from uid adds them to the room's top users. */
    private void giftListed(Activity room, int uid) throws Exception {
        // One second of wall-clock time passes first, so the room's own list answers have landed
        // and cannot hide the gift's effect.
        long settled = System.currentTimeMillis() + 1000;
        TestBackend.idleUntil(() -> System.currentTimeMillis() > settled);
        RecyclerView users = room.findViewById(R.id.live_top_user_layout);
        // The count before the gift; the wait ends only when the list grows past it.
        int listed = users.getAdapter().getItemCount();
        user(uid).addProperty("coin", 100);
        assertEquals(1, post("/live/gift/sendGift", uid, "roomid", "10001", "tuid", "10001", "chatRoomid", "10001",
                "giftId", "2", "giftNum", "1").get("result").getAsInt());
        TestBackend.idleUntil(() -> users.getAdapter().getItemCount() > listed);
    }

    /** Taps the room's top users until the card that opens is that user's, and waits for its details. */
    private static Dialog openCard(Activity room, String nickname, String numid) {
        RecyclerView users = room.findViewById(R.id.live_top_user_layout);
        // Each position is bound into a fresh holder and its photo tapped. A card with another
        // name is dismissed, and if no card matches an AssertionError is thrown.
        for (int i = 0; i < users.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = users.getAdapter().createViewHolder(users, 0);
            users.getAdapter().bindViewHolder(holder, i);
            holder.itemView.findViewById(R.id.room_user_photo).performClick();
            Dialog card = ShadowDialog.getLatestDialog();
            TextView name = card.findViewById(R.id.live_user_nickname);
            // A mystery user's name comes with the card's answer.
            TestBackend.idleUntil(() -> name.length() > 0);
            if (nickname.equals(name.getText().toString())) {
                // The numid is checked on the matching card before it is returned.
                TestBackend.idleUntil(() -> numid.equals(((TextView) card.findViewById(R.id.live_user_numid)).getText().toString()));
                return card;
            }
            card.dismiss();
        }
        throw new AssertionError(nickname + " is not listed");
    }

    @Test
    public void theViewersOwnCardOffersNoFollowAndAMysteryViewersCardHidesTheirId() {
        enterRoom(10002);
        Dialog own = openCard(player, "阿杰", "810002");
        TestBackend.assertShown(own.findViewById(R.id.live_user_nickname));
        // The viewer's own card shows neither follow nor the @ button.
        assertFalse(own.findViewById(R.id.live_user_follow).isShown());
        assertFalse(own.findViewById(R.id.live_user_ata).isShown());
        own.dismiss();

        // 小美 comes in as a mystery user: her card offers the noble page and shows neither her id nor her levels.
        toRoom("10003", 25, "{\"nickname\":\"小美\",\"mystery\":1}");
        RecyclerView users = player.findViewById(R.id.live_top_user_layout);
        TestBackend.idleUntil(() -> users.getAdapter().getItemCount() == 2);
        Dialog card = openCard(player, "小美", "810003");
        TestBackend.assertShown(card.findViewById(R.id.live_user_noble));
        TestBackend.assertShown(card.findViewById(R.id.live_user_ata));
        assertFalse(card.findViewById(R.id.live_user_numid).isShown());
        assertFalse(card.findViewById(R.id.live_user_sex).isShown());
    }

    @Test
    public void anAdminViewerManagesAMutedViewerFromTheirCardWhichOffersTheUnmute() throws Exception {
        enterRoom(10002);
        // The anchor makes 10002 an admin and bans 10003 from chat with type 1.
        assertEquals(1, post("/live/admin/set", 10001, "roomid", "10001", "target_uid", "10002").get("result").getAsInt());
        assertEquals(1, post("/live/chat/banChat", 10001, "roomid", "10001", "tuid", "10003", "type", "1").get("result").getAsInt());
        // 10003 is listed through a gift, so the admin can open that card.
        giftListed(player, 10003);
        Dialog card = openCard(player, "小美", "810003");
        TestBackend.idleUntil(() -> card.findViewById(R.id.live_user_manage).getVisibility() == View.VISIBLE);
        click(card, R.id.live_user_manage);
        // For a muted member the manage sheet's gag entry offers the unmute.
        assertEquals("解除禁言", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_manage_gag_15)).getText().toString());
    }

    @Test
    public void theAnchorsCardOfAnAdminOffersToRemoveTheAdmin() throws Exception {
        ActivityController<RoomStartLiveActivity> controller = goLive();
        // The anchor makes 10002 an admin and lists the viewer through a gift.
        assertEquals(1, post("/live/admin/set", 10001, "roomid", "10001", "target_uid", "10002").get("result").getAsInt());
        giftListed(controller.get(), 10002);
        click(openCard(controller.get(), "阿杰", "810002"), R.id.live_user_manage);
        // On an admin's card the anchor's manage sheet offers to remove the admin.
        assertEquals("解除管理员", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_manage_set)).getText().toString());
        controller.destroy();
    }
}
