/*
 * Runs the app's chat and message screens under Robolectric against the local Backend and the
 * NimCloud IM service. It covers texts, gifts, custom message kinds, burn-after-reading, paid
 * messages, stranger cards and lists, fans and chat-friend paging and failures, official notices,
 * the message tab's rows and the chat settings. signIn starts one Backend per test, copies the
 * user's token and sex into UserManager and logs the IM client in; say switches the IM login to a
 * sender and back. Screens built through open are kept in opened and taken down in opening order
 * before the backend stops. Waits mostly go through TestBackend.idleUntil, and the find helpers
 * locate shown TextViews by exact or matching text.
 */
package com.zenroro.club.sv.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.cloud.CloudMessage;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenroro.club.chat.tips.HomeMessageFragment;
import com.zenroro.club.sv.chat.attachment.CustomAudioAttachment;
import com.zenroro.club.sv.chat.attachment.TextAttachment;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.base.ui.view.dialog.IntimacyDialog;
import com.zenroro.club.sv.bean.PageJumpModel;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.dialog.VerifyCodeDialog;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.im.adapter.MsgTopAdapter;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.msg.activity.EasyChatActivity;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.msg.activity.IMFansMessageListActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerCardActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerCardMsgActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerListActivity;
import com.zenroro.club.sv.msg.activity.MatchFriendsListActivity;
import com.zenroro.club.sv.msg.activity.MsgChatSettingActivity;
import com.zenroro.club.sv.msg.activity.SendManyActivity;
import com.zenroro.club.sv.msg.activity.OfficialMsgActivity;
import com.zenroro.club.sv.my.activity.ReportActivity;
import com.zenroro.club.sv.my.activity.SetRemarkNameActivity;
import com.zenroro.club.sv.my.activity.UserInfoHuachaActivity;
import com.zenroro.club.sv.newlike.activity.NewLikeMyActivity;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.videoshow.activity.VideoPlayActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import backend.Backend;

/** The chat jobs from their starts, against the backend and IM cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Created by the first signIn and kept for the rest of the test, so a later signIn as another
     * user works on the same state; every test calls signIn first, so stopBackend always has a
     * backend to stop.
     */
    private Backend backend;
    /**
     * Controllers from open, in opening order. Tests pause or resume entries by index, and one
     * removes the last entry to destroy it early so stopBackend does not take it down twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void stopBackend() {
        for (ActivityController<?> screen : opened) {
            // Screens go down before the backend stops; screens built directly with
            // Robolectric.buildActivity are not in this list and are left as they are.
            screen.pause().stop().destroy();
        }
        backend.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, post-create, resume and visible, so
        // callers get a resumed, laid-out activity.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Signs uid in to the app and to the IM cloud, as the login does. */
    private void signIn(int uid) {
        // Only the first call starts the backend; later calls switch users within the same state,
        // as aNewFanIsDatedWhenSheFollowed does.
        if (backend == null) {
            backend = TestBackend.start();
        }
        JsonObject user = user(uid);
        UserManager.getInstance().setUserId(uid);
        // setRealName is given the record's token field, and setGender its sex field, as the login
        // leaves them.
        UserManager.getInstance().setRealName(user.get("token").getAsString());
        UserManager.getInstance().setGender(user.get("sex").getAsInt());
        // The IM login uses the separate netease_token field, with the uid as the account.
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(uid), user.get("netease_token").getAsString()));
    }

    private JsonObject user(int uid) {
        // Users are looked up by their uid as a string; tests add properties to the record this
        // returns before opening a screen that reads them.
        return backend.findUser("uid", String.valueOf(uid));
    }

    /** A text from one user to another through the IM cloud, with the sender signed in meanwhile. */
    private void say(int from, int to, String text) {
        // The current IM account is read first so the login can be restored after sending; in
        // between, the message goes out under the sender's account.
        String me = NimCloud.account();
        NIMClient.getService(AuthService.class).login(new LoginInfo(String.valueOf(from), user(from).get("netease_token").getAsString()));
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createTextMessage(String.valueOf(to), SessionTypeEnum.P2P, text), false);
        // The restored login looks up the token of the account saved above, so the signed-in
        // user's IM session is back before the method returns.
        NIMClient.getService(AuthService.class).login(new LoginInfo(me, user(Integer.parseInt(me)).get("netease_token").getAsString()));
    }

    private static String text(View root, int id) {
        // The cast is unchecked, so the id must name a TextView somewhere under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a view under root shows exactly this text. */
    private static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The view under root that shows exactly this text, or null. */
    private static View find(View root, String text) {
        // Matches by String.equals, so the whole text must agree; a view whose text only contains
        // the string does not count.
        return find(root, (Predicate<String>) text::equals);
    }

    /** The view under root whose text passes the test, or null. */
    private static View find(View root, Predicate<String> test) {
        // isShown needs the view and every ancestor visible, so text inside a hidden or GONE
        // layout never matches; the search is depth-first, and the first match in child order
        // wins.
        if (root instanceof TextView && root.isShown() && test.test(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a leaf view runs no iterations and
        // the method falls through to null.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The intent of that activity if the screen has started it since last asked, else null; the others started go by. */
    private static Intent started(android.app.Activity screen, Class<?> activity) {
        // Each intent returned is removed from the queue, so started intents of other classes
        // passed over here are gone for later calls too; implicit intents, with no component, are
        // skipped.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                return next;
            }
        }
        return null;
    }

    private EasyChatActivity openChat(String uid, String nickname) {
        Application app = RuntimeEnvironment.getApplication();
        // The chat is started from the application, as the app does; its intent is taken from the
        // application's shadow and replayed into a controlled activity.
        SessionHelper.startChatting(app, uid, null, nickname);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyChatActivity.class.getName(), intent.getComponent().getClassName());
        EasyChatActivity chat = open(EasyChatActivity.class, intent);
        // The intimacy level view is the signal used for a loaded chat, so callers get a screen
        // whose data has arrived.
        TestBackend.idleUntil(() -> chat.findViewById(R.id.p2p_chat_qinmidu).getVisibility() == View.VISIBLE);
        return chat;
    }

    private void typeAndSend(EasyChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.nim_input_text)).setText(text);
        chat.findViewById(R.id.nim_input_send).performClick();
    }

    @Test
    public void chatOpenedFromAUserSendsTheTextToTheIMCloud() {
        signIn(10001);
        EasyChatActivity chat = openChat("10002", "阿杰");
        // The chat with 10002 opens at intimacy level 2, as the seeded backend data gives it.
        assertEquals("2", text(chat.getWindow().getDecorView(), R.id.p2p_chat_qinmidu));

        typeAndSend(chat, "晚上好");
        // Sending is asynchronous; the history of the conversation with 10002 is polled until it
        // holds the one message.
        TestBackend.idleUntil(() -> NimCloud.history("10002", 0, 10).size() == 1);
        IMMessage sent = NimCloud.history("10002", 0, 10).get(0);
        assertEquals("晚上好", sent.getContent());
        assertEquals("10001", sent.getFromAccount());
        // After the send succeeds the input is emptied and the text shows in the message list.
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.nim_input_text));
        assertTrue(shows(chat.findViewById(R.id.nim_message_list), "晚上好"));
    }

    @Test
    public void messagesFromTheCloudShowInTheMessageTabAStrangersCountedOnTheStrangerRow() {
        signIn(10001);
        // A bare FragmentActivity hosts the tab instead of the home screen; commitNow attaches the
        // fragment synchronously, and setUserVisibleHint(true) marks the tab as visible.
        FragmentActivity home = open(FragmentActivity.class, null);
        HomeMessageFragment tab = HomeMessageFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        View list = home.findViewById(R.id.home_msg_list);
        // The stranger row is present from the start; waiting for it means the first load is done
        // before any message arrives.
        TestBackend.idleUntil(() -> shows(list, "陌生人"));

        // A type 2 payload with gift fields from 10002 shows as a gift summary on that user's row,
        // with an unread count of 1.
        NimCloud.deliver("10002", "10001", "{\"type\":2,\"data\":{\"giftID\":\"1\",\"giftNum\":1,\"giftName\":\"玫瑰\"}}");
        TestBackend.idleUntil(() -> shows(list, "[礼物消息]"));
        assertTrue(shows(list, "阿杰"));
        assertTrue(shows(list, "1"));

        say(10003, 10001, "你好");
        say(10003, 10001, "在吗");
        // The two texts from 10003 are counted on the stranger row, showing 2, rather than getting
        // a row of their own, so the list ends with four rows.
        TestBackend.idleUntil(() -> shows(list, "2"));
        assertEquals(4, ((RecyclerView) list).getAdapter().getItemCount());
    }

    @Test
    public void strangersGreetingShowsInTheStrangerListIsMarkedOnceAndIsRemovedByItsMenu() {
        signIn(10002);
        // The greeting is sent before the list opens, so the list finds it in the IM history.
        say(10003, 10002, "你好呀");
        IMStrangerListActivity strangers = open(IMStrangerListActivity.class, null);
        RecyclerView list = strangers.findViewById(R.id.card_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // The list runs its search for three seconds before showing cards; idling past that lets
        // the card be drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shows(list, "小美"));
        assertTrue(shows(list, "你好呀"));

        View greet = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.greet_card_item_hi);
        // The hi button marks interest once: the backend's greeted list gains 10003's uid, and a
        // second tap only brings the already-interested toast.
        greet.performClick();
        SignedIn.awaitToast("已对Ta标记感兴趣");
        assertTrue(user(10002).getAsJsonArray("greeted").contains(user(10003).get("uid")));
        // The holder is looked up again for the second tap rather than reusing the view found
        // before.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.greet_card_item_hi).performClick();
        SignedIn.awaitToast("你已经感兴趣过了，请勿重复操作。");

        // A long press opens a popup whose clear item deletes the conversation, both from the list
        // and from the IM cloud's recent contacts.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popu_long_click_item_clear).performClick();
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(NimCloud.recentContacts().isEmpty());
    }

    @Test
    public void theStrangerSearchEndsWhenTheGreetingsComeAfterItsThreeSeconds() {
        signIn(10002);
        say(10003, 10002, "你好呀");
        CountDownLatch answered = new CountDownLatch(1);
        // The replygirls answer is held until the latch opens, so the three-second search runs out
        // while that request is still pending.
        backend.route("/social/match/replygirls", request -> {
            answered.await();
            return Backend.ok(new JsonArray());
        });
        IMStrangerListActivity strangers = open(IMStrangerListActivity.class, null);
        // The three seconds pass first and only then does the empty answer come; the search must
        // still end, with the empty view shown and the ripple layout GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        answered.countDown();
        TestBackend.idleUntil(() -> strangers.findViewById(R.id.card_list_empty).isShown());
        assertEquals(View.GONE, strangers.findViewById(R.id.card_ripple_layout).getVisibility());
    }

    @Test
    public void fansListShowsWhoFollowsAndFollowsBack() {
        signIn(10002);
        JsonArray follows = new JsonArray();
        follows.add(10002);
        // 10003 now follows 10002, so she appears as a fan; the extra "3" opens the fans tab, the
        // same value the next test uses for the fans list.
        user(10003).add("follows", follows);
        FollowAndFansListActivity contacts = open(FollowAndFansListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowAndFansListActivity.class).putExtra("fans", "3"));
        View fans = contacts.findViewById(R.id.follow_and_fans_match_list_vp);
        TestBackend.idleUntil(() -> shows(fans, "小美"));

        View row = find(fans, "小美");
        // Climbs from the nickname TextView to the direct child of the ListView, the whole row.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        View portrait = row.findViewById(R.id.follow_and_fans_item_portrait);
        float density = portrait.getResources().getDisplayMetrics().density;
        // The portrait must measure 48dp square in pixels, computed as 48 times the density,
        // rounded.
        assertEquals(Arrays.asList(Math.round(48 * density), Math.round(48 * density)), Arrays.asList(portrait.getWidth(), portrait.getHeight()));
        // Tapping the row's click container follows back, and 10003's uid appears in 10002's
        // follows.
        TestBackend.tapShown(row.findViewById(R.id.click_container));
        TestBackend.idleUntil(() -> user(10002).has("follows") && user(10002).getAsJsonArray("follows").contains(user(10003).get("uid")));
    }

    @Test
    public void followAndFansListsLeftBeforeTheyFailToLoadStillSayTheNetworkFailed() {
        signIn(10002);
        // Each pair is the tab extra and the list path that tab loads: "2" for the follow list,
        // "3" for the fans list.
        for (String[] tab : new String[][]{{"2", "/live/fans/follow_list"}, {"3", "/live/fans/fans_list"}}) {
            CountDownLatch left = new CountDownLatch(1);
            List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The route records the page, blocks until the screen is gone, then throws so the
            // request fails.
            backend.route(tab[1], request -> {
                asked.add(request.param("page"));
                left.await();
                throw new IllegalStateException("服务器繁忙");
            });
            ActivityController<FollowAndFansListActivity> contacts = Robolectric.buildActivity(FollowAndFansListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FollowAndFansListActivity.class).putExtra("fans", tab[0])).setup();
            // Once the first page has been asked for, the screen is destroyed and old toasts
            // cleared, and only then is the failure let through; the failure toast must still
            // appear with no screen left.
            TestBackend.idleUntil(() -> asked.size() == 1);
            contacts.pause().stop().destroy();
            org.robolectric.shadows.ShadowToast.reset();
            left.countDown();
            SignedIn.awaitToast("网络连接失败，请稍后重试");
        }
    }

    @Test
    public void aChatLeftBeforeItsEventAndIntimacyFailToLoadStillSaysTheNetworkFailed() {
        signIn(10001);
        EasyChatActivity chat = openChat("10002", "阿杰");
        CountDownLatch left = new CountDownLatch(1);
        List<String> failed = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Both routes wait at most ten seconds on the latch, then record their path and throw, so
        // each request fails after the chat is closed.
        for (String path : new String[]{"/social/im/event", "/social/friend/level"}) {
            backend.route(path, request -> {
                left.await(10, java.util.concurrent.TimeUnit.SECONDS);
                failed.add(path);
                throw new IllegalStateException("服务器繁忙");
            });
        }
        // The intimacy is asked for by a tap, the event again on resume; both are answered once the chat is closed.
        chat.findViewById(R.id.p2p_chat_qinmidu).performClick();
        // Removed from opened, since it is destroyed here and stopBackend would otherwise take it
        // down a second time.
        opened.remove(opened.size() - 1).pause().resume().pause().stop().destroy();
        org.robolectric.shadows.ShadowToast.reset();
        left.countDown();
        // The wait also needs exactly one toast per failed request, so both the event and the
        // intimacy failure are reported after the screen is gone.
        TestBackend.idleUntil(() -> failed.contains("/social/im/event") && failed.contains("/social/friend/level")
                && org.robolectric.shadows.ShadowToast.shownToastCount() == failed.size());
        SignedIn.awaitToast("网络连接失败，请稍后重试");
    }

    @Test
    public void aManPaysForEachMessageAndIsSentToPayWithoutTheCoin() {
        signIn(10002);
        // With no coin the send is refused before it reaches the IM cloud and PayDialogActivity
        // starts, while the text stays in the input.
        user(10002).addProperty("coin", 0);
        EasyChatActivity chat = openChat("10001", "小花");
        typeAndSend(chat, "在吗");
        TestBackend.idleUntil(() -> started(chat, com.zenroro.club.sv.pay.activity.PayDialogActivity.class) != null);
        assertEquals(0, NimCloud.history("10001", 0, 10).size());
        assertEquals("在吗", text(chat.getWindow().getDecorView(), R.id.nim_input_text));

        user(10002).addProperty("coin", 100);
        // The receiver's bean may be missing from the record, which counts as 0 here.
        int beanBefore = user(10001).has("bean") ? user(10001).get("bean").getAsInt() : 0;
        typeAndSend(chat, "在吗");
        // With 100 coin one message costs 10, leaving 90, and the receiver's bean rises by 5.
        TestBackend.idleUntil(() -> user(10002).get("coin").getAsInt() == 90);
        assertEquals(1, NimCloud.history("10001", 0, 10).size());
        assertEquals(beanBefore + 5, user(10001).get("bean").getAsInt());
    }

    @Test
    public void aChatOpenedWhileThePreviousChatsDataIsComingKeepsItsOwn() throws Exception {
        signIn(10002);
        say(10003, 10002, "你好");
        java.util.concurrent.BlockingQueue<String> asked = new java.util.concurrent.LinkedBlockingQueue<>();
        CountDownLatch answer = new CountDownLatch(1);
        // The chat_room route records each tuid and holds the answer for 10003 until the latch
        // opens; the sweet level returned is 2 for 10001 and 1 otherwise, so the level shown tells
        // whose data arrived.
        backend.route("/social/im/chat_room", request -> {
            asked.add(request.param("tuid"));
            if ("10003".equals(request.param("tuid"))) {
                answer.await();
            }
            JsonObject data = new JsonObject();
            data.addProperty("sweetLevel", "10001".equals(request.param("tuid")) ? 2 : 1);
            return Backend.ok(data);
        });
        EasyChatActivity chat = openChat("10001", "小花");
        RecyclerView contacts = chat.findViewById(R.id.easy_chat_list);
        // The chat screen also lists other conversations; the one with 10003 is there from the say
        // above.
        TestBackend.idleUntil(() -> contacts.getAdapter().getItemCount() == 1);
        TextView level = chat.findViewById(R.id.p2p_chat_qinmidu);
        assertEquals("2", level.getText().toString());

        // Back on the chat, the user opens the other one before the first chat's data is in.
        asked.clear();
        // Pausing and resuming the first chat asks for its data again; the poll waits for that
        // request before going on.
        opened.get(0).pause().resume();
        assertEquals("10001", asked.poll(30, java.util.concurrent.TimeUnit.SECONDS));
        // Tapping the row for 10003 switches the same screen to that chat while 10001's answer may
        // still be arriving.
        contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.easy_chat_user_item_layout).performClick();
        assertEquals("10003", asked.poll(30, java.util.concurrent.TimeUnit.SECONDS));
        // About 300ms of sleeping and idling lets 10001's late answer reach the main thread, where
        // it must not show in the chat with 10003.
        for (int i = 0; i < 30; i++) { // the first chat's data comes in meanwhile
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Read before the latch opens, so the level must be hidden while 10003's data is held
        // back.
        boolean showsTheFirstChats = level.isShown();
        answer.countDown();
        assertFalse(showsTheFirstChats);
        TestBackend.idleUntil(level::isShown);
        // Once released, the level shows 1, the value given for 10003.
        assertEquals("1", level.getText().toString());
    }

    @Test
    public void systemTipOfTheBalanceUpdatesTheOpenChat() {
        signIn(10002);
        EasyChatActivity chat = openChat("10001", "小花");
        // The chat asks for the balance twice as it opens; a tip handled before the later answer is overwritten by it.
        TestBackend.idleUntil(() -> {
            // A type 201 payload from 911 carries sex, coin and gold; coin fills the energy view
            // and gold the gold view.
            NimCloud.deliver("911", "10002", "{\"type\":201,\"data\":{\"sex\":1,\"coin\":300,\"gold\":7}}");
            return "300".equals(text(chat.getWindow().getDecorView(), R.id.p2p_chat_energy));
        });
        assertEquals("7", text(chat.getWindow().getDecorView(), R.id.p2p_chat_gold));
    }

    @Test
    public void giftChosenInTheChatIsPaidAndReachesBothSidesOrSendsToPayWithoutTheCoin() {
        signIn(10002);
        // 15 coin buys one rose at 10, leaving 5.
        user(10002).addProperty("coin", 15);
        EasyChatActivity chat = openChat("10001", "小花");
        give(chat, "玫瑰");
        TestBackend.idleUntil(() -> user(10002).get("coin").getAsInt() == 5);
        // The gift shows on this side and a single message reaches 10001's history.
        TestBackend.idleUntil(() -> shows(chat.findViewById(R.id.nim_message_list), "送给TA的礼物"));
        assertTrue(shows(chat.findViewById(R.id.nim_message_list), "玫瑰 ×1"));
        assertEquals(1, NimCloud.history("10001", 0, 10).size());

        give(chat, "玫瑰");
        // A second rose at 10 needs more than the 5 left: the pay screen starts, the history stays
        // at 1 and the coin is untouched.
        TestBackend.idleUntil(() -> started(chat, com.zenroro.club.sv.pay.activity.PayDialogActivity.class) != null);
        assertEquals(1, NimCloud.history("10001", 0, 10).size());
        assertEquals(5, user(10002).get("coin").getAsInt());
    }

    private static void give(EasyChatActivity chat, String gift) {
        // Opens the gift panel, checks the count starts at 1, clicks the grid item with the gift's
        // name and confirms in the tips dialog.
        chat.findViewById(R.id.nim_input_gift).performClick();
        View panel = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestBackend.idleUntil(() -> shows(panel, gift));
        assertEquals("1", text(panel, R.id.im_gift_bottom_num));
        TestBackend.assertShown(panel.findViewById(R.id.im_gift_bottom_num));
        View rose = find(panel, gift);
        // Climbs from the name text to the GridView's direct child, the item view performItemClick
        // needs along with its index.
        while (!(rose.getParent() instanceof android.widget.GridView)) {
            rose = (View) rose.getParent();
        }
        android.widget.GridView grid = (android.widget.GridView) rose.getParent();
        grid.performItemClick(rose, grid.indexOfChild(rose), 0);
        TestBackend.tapShown(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gift_tips_btn));
    }

    @Test
    public void aCloseFriendCardMakesAStrangerACloseFriendAndTheIntimacyTellsTheEnergyToTheNextLevel() {
        signIn(10002);
        user(10002).addProperty("coin", 100);
        EasyChatActivity chat = openChat("10003", "小美");
        give(chat, "密友卡");
        // The close-friend card lifts the intimacy with 10003 to level 1, and the dialog then
        // gives the energy still needed for level 2.
        TestBackend.idleUntil(() -> "1".equals(text(chat.getWindow().getDecorView(), R.id.p2p_chat_qinmidu)));
        chat.findViewById(R.id.p2p_chat_qinmidu).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof IntimacyDialog);
        assertEquals("(距密友2级差148能量)", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_intimacy_tips));
    }

    @Test
    public void aUserStillToVerifyIsAskedForTheVoiceCodeAsTheChatOpens() {
        signIn(10002);
        // need_verify is set before the chat opens, so the check made as it opens sees it.
        user(10002).addProperty("need_verify", 1);
        openChat("10001", "小花");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog);
        assertEquals("为了你的账号安全，请先完成语音验证",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_verify_title));
    }

    @Test
    public void aTopicAndATruthRequestChosenInTheChatReachTheOtherSide() {
        signIn(10002);
        user(10002).addProperty("coin", 100);
        EasyChatActivity chat = openChat("10001", "小花");
        View list = chat.findViewById(R.id.nim_message_list);
        // The quwei button opens the extra tools, and topic opens a dialog listing topics.
        chat.findViewById(R.id.nim_input_quwei).performClick();
        chat.findViewById(R.id.nim_input_topic).performClick();
        View topics = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TestBackend.idleUntil(() -> shows(topics, "说说你的理想型"));
        find(topics, "说说你的理想型").performClick();
        TestBackend.idleUntil(() -> shows(list, "说说你的理想型"));

        chat.findViewById(R.id.nim_input_truth).performClick();
        // The truth tips dialog's button sends the request; with the topic, that makes two
        // messages in 10001's history.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_truth_tips_btn).performClick();
        TestBackend.idleUntil(() -> shows(list, "我想和你玩真心话大冒险，你选哪个？"));
        assertEquals(2, NimCloud.history("10001", 0, 10).size());
    }

    @Test
    public void truthRequestShowsItsAnswersAndTakesOnePick() {
        signIn(10002);
        // A type 4 payload from 10001 with two answers and agree_id 7 is delivered before the chat
        // opens, so the chat shows it from history.
        NimCloud.deliver("10001", "10002", "{\"type\":4,\"data\":{\"text\":\"你最近一次心动是什么时候？\",\"agree_id\":7,"
                + "\"answer_list\":[{\"code\":1,\"content\":\"就是现在\"},{\"code\":2,\"content\":\"不告诉你\"}],\"tips\":\"选一个回答TA\"}}");
        EasyChatActivity chat = openChat("10001", "小花");
        View list = chat.findViewById(R.id.nim_message_list);
        TestBackend.idleUntil(() -> shows(list, "就是现在"));
        assertTrue(shows(list, "你最近一次心动是什么时候？"));

        // A pick records agree_id:7 in the backend's truth_answers; a second pick only brings the
        // already-answered toast.
        find(list, "就是现在").performClick();
        TestBackend.idleUntil(() -> user(10002).has("truth_answers"));
        assertEquals("agree_id:7", user(10002).getAsJsonArray("truth_answers").get(0).getAsString());
        find(list, "不告诉你").performClick();
        SignedIn.awaitToast("已经回答过了");
    }

    @Test
    public void eachCustomMessageKindShowsInItsOwnRow() {
        signIn(10002);
        EasyChatActivity chat = openChat("10001", "小花");
        View list = chat.findViewById(R.id.nim_message_list);
        String feed = "\"feed\":{\"type\":\"pic\",\"content\":\"看海\"}";
        // Each row holds a custom type, its data and the start of the text its row must show; type
        // 999 gets a text asking for an upgrade.
        String[][] kinds = {
                {"2", "{\"giftID\":\"1\",\"giftNum\":1,\"giftName\":\"玫瑰\"}", "TA送的礼物"},
                {"5", "{\"text\":\"周末有空吗？\",\"question_id\":3}", "周末有空吗？"},
                {"7", "{\"content\":\"悄悄话\",\"time\":30}", "悄悄话"},
                {"8", "{\"duration\":3000,\"time\":30}", "3\""},
                {"9", "{\"time\":30}", "已查看"},
                {"10", "{}", "警惕！"},
                {"11", "{}", "对方聊天内容涉及敏感词汇"},
                {"12", "{\"msg\":\"请文明聊天\"}", "请文明聊天"},
                {"13", "{}", "和Ta聊的开心吗？"},
                {"51", "{\"msg\":\"聊聊你的旅行\"}", "聊聊你的旅行"},
                {"101", "{\"bqmm_content\":{\"type\":1,\"contentArray\":\"[心动]\"}}", "[心动]"},
                {"222", "{\"type\":3,\"msg\":\"未接通\"}", "未接通"},
                {"230", "{\"msg\":\"客服在线\",\"link\":[{\"title\":\"充值问题\",\"url\":\"\"}]}", "充值问题"},
                {"400", "{\"bqmm_content\":{\"contentArray\":\"真美\"}," + feed + "}", "TA评论了你的动态，快回复TA吧"},
                {"401", "{\"giftID\":\"1\",\"giftNum\":1," + feed + "}", "TA给你的动态送了礼物，快和TA聊聊吧"},
                {"402", "{\"t_msg\":\"小花转发了一条消息\"}", "小花转发了一条消息"},
                {"999", "{}", "该版本不支持此类消息，请升级到最新版本"}};
        for (String[] kind : kinds) {
            NimCloud.deliver("10001", "10002", "{\"type\":" + kind[0] + ",\"data\":" + kind[1] + "}");
            // Matched by prefix, since some rows add more after it; type 8 with duration 3000
            // shows 3 followed by a quote mark.
            TestBackend.idleUntil(() -> find(list, shown -> shown.startsWith(kind[2])) != null);
        }
    }

    @Test
    public void aPictureFromTheGalleryGoesUpWithItsMessage() throws Exception {
        signIn(10002);
        user(10002).addProperty("coin", 100);
        EasyChatActivity chat = openChat("10001", "小花");
        // The take-picture action starts the gallery picker for a result, which the test answers
        // below.
        chat.findViewById(R.id.nim_input_more).performClick();
        find(chat.findViewById(R.id.nim_input_actions), chat.getString(R.string.nim_take_picture)).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();

        // A three-byte file is handed back as the picker's selection under
        // PictureConfig.EXTRA_RESULT_SELECTION.
        File photo = new File(chat.getCacheDir(), "sea.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        LocalMedia picked = new LocalMedia();
        picked.setPath(photo.getPath());
        shadowOf(chat).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().putExtra(
                PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(Collections.singletonList(picked))));
        TestBackend.idleUntil(() -> NimCloud.history("10001", 0, 10).size() == 1);
        FileAttachment sent = (FileAttachment) NimCloud.history("10001", 0, 10).get(0).getAttachment();
        // The attachment's URL is a file URI, and a length of 3 shows the same bytes went up.
        assertEquals(3, new File(java.net.URI.create(sent.getUrl())).length());
        // The picture costs 10 coin, from 100 to 90.
        TestBackend.idleUntil(() -> user(10002).get("coin").getAsInt() == 90);
    }

    @Test
    public void burnAfterReadingTextVoiceAndPicturesGoWithTheirSecondsAndBurnAway() throws Exception {
        signIn(10002);
        user(10002).addProperty("coin", 100);
        EasyChatActivity chat = openChat("10001", "小花");
        // The bar button first shows BarTipsDialog; once it is dismissed, the 5 option sets the
        // seconds the next message carries.
        chat.findViewById(R.id.nim_input_bar).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof com.zenroro.club.sv.dialog.BarTipsDialog);
        TestBackend.tapShown(tips.findViewById(R.id.bar_tips_dialog_btn));
        assertTrue(!tips.isShowing());
        chat.findViewById(R.id.nim_input_bar_5).performClick();
        typeAndSend(chat, "只给你看");
        TestBackend.idleUntil(() -> NimCloud.history("10001", 0, 10).size() == 1);
        TextAttachment text = (TextAttachment) NimCloud.history("10001", 0, 10).get(0).getAttachment();
        assertEquals("只给你看", text.getContent());
        assertEquals(5, text.getTime());
        View list = chat.findViewById(R.id.nim_message_list);
        TestBackend.idleUntil(() -> shows(list, "只给你看"));
        // A burn text from the other side, also with 5 seconds.
        NimCloud.deliver("10001", "10002", "{\"type\":7,\"data\":{\"content\":\"你先看\",\"time\":5}}");
        TestBackend.idleUntil(() -> shows(list, "你先看"));
        // Seven seconds pass, more than the five each message has, so both texts are replaced by
        // the burned marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(shows(list, "已销毁"));
        assertTrue(!shows(list, "只给你看") && !shows(list, "你先看"));
        // History index 1 is the delivered text, whose time is now 0; the sent attachment read
        // earlier still holds 5.
        assertEquals(0, ((TextAttachment) NimCloud.history("10001", 0, 10).get(1).getAttachment()).getTime());
        assertEquals(5, text.getTime());

        View audio = chat.findViewById(R.id.nim_input_audio);
        // An audio_<ms>.aac file is written for each millisecond from before the press to after
        // it, so a file exists for whichever millisecond names the recording.
        long start = System.currentTimeMillis();
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (long t = start; t <= System.currentTimeMillis(); t++) {
            Files.write(new File(chat.getCacheDir(), "audio_" + t + ".aac").toPath(), new byte[]{1, 2});
        }
        // Holding the press for 1100ms gives the voice a duration of at least one second.
        Thread.sleep(1100);
        audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TestBackend.idleUntil(() -> NimCloud.history("10001", 0, 10).size() == 3);
        // The voice is the third message, sent with the same 5-second burn time.
        CustomAudioAttachment voice = (CustomAudioAttachment) NimCloud.history("10001", 0, 10).get(2).getAttachment();
        assertEquals(5, voice.getTime());
        assertTrue(voice.getDuration() >= 1000);

        // A type 9 picture from the other side, with an image URL on the backend and 30 seconds;
        // its row shows the viewed label.
        NimCloud.deliver("10001", "10002", "{\"type\":9,\"data\":{\"url\":\"" + backend.url() + "/imgs/chatbg/1.png\",\"time\":30}}");
        TestBackend.idleUntil(() -> shows(list, "已查看"));
        View picture = find(list, "已查看");
        // Climbs to the first ancestor with a click listener, the part of the row that opens the
        // picture in BarWatchDialog.
        while (!picture.hasOnClickListeners()) {
            picture = (View) picture.getParent();
        }
        picture.performClick();
        TestBackend.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.zenroro.club.sv.dialog.BarWatchDialog);
    }

    @Test
    public void theChatListFilteredToStrangersLeavesOutFriends() {
        signIn(10002);
        // Messages from 10001 and 10003 make two conversations; the stranger filter leaves one.
        say(10001, 10002, "在吗");
        say(10003, 10002, "你好");
        EasyChatActivity chats = open(EasyChatActivity.class, null);
        RecyclerView list = chats.findViewById(R.id.easy_chat_list);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);

        chats.findViewById(R.id.easy_chat_right_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TestBackend.tapShown(filter.findViewById(R.id.easy_chat_filter_stranger));
        // The filter dialog closes on its choice, and the list then narrows to the stranger.
        assertTrue(!filter.isShowing());
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void systemNoticeRowOpensTheOfficialNotices() {
        signIn(10001);
        FragmentActivity home = open(FragmentActivity.class, null);
        HomeMessageFragment tab = HomeMessageFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        RecyclerView list = home.findViewById(R.id.home_msg_list);
        // A type 12 notice from 10000 adds a fourth row at position 3 with unread 1, and tapping
        // it starts OfficialMsgActivity.
        NimCloud.deliver("10000", "10001", "{\"type\":12,\"data\":{\"msg\":\"资料审核通过\"}}");
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(shows(list.findViewHolderForAdapterPosition(3).itemView, "花茶官方"));
        assertEquals("1", text(list.findViewHolderForAdapterPosition(3).itemView, R.id.home_msg_item_unread_number_tip));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertNotNull(started(home, OfficialMsgActivity.class));

        OfficialMsgActivity notices = open(OfficialMsgActivity.class, null);
        TestBackend.idleUntil(() -> shows(notices.findViewById(R.id.official_msg_list_lv), "欢迎来到花茶"));
        // The notices read, the row's count is gone.
        TestBackend.idleUntil(() -> {
            // Each turn advances the main looper 20ms and looks the holder up again, since it can
            // be null while the row is not bound.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
            return row != null && row.itemView.findViewById(R.id.home_msg_item_unread_number_tip).getVisibility() == View.GONE;
        });
    }

    @Test
    public void pullingTheOfficialNoticesDownLeavesEachOnceWithTheNewestLast() {
        signIn(10001);
        JsonObject newer = new JsonObject();
        newer.addProperty("title", "新版本上线");
        newer.addProperty("content", "快来体验");
        newer.addProperty("timeline", 1765900000000L);
        newer.addProperty("url", "https://example.com/new");
        newer.addProperty("tips", "查看详情");
        // A newer notice with a link and tips is added after the seeded one, making two.
        backend.state.getAsJsonObject("chat").getAsJsonArray("notices").add(newer);
        OfficialMsgActivity notices = open(OfficialMsgActivity.class, null);
        PullToRefreshListView pull = notices.findViewById(R.id.official_msg_list_lv);
        TestBackend.idleUntil(() -> pull.getRefreshableView().getCount() == 2);
        // A notice with a link shows its bottom bar, dated; one without has no bar, nor its time tips.
        View bar = (View) find(pull, "查看详情").getParent();
        TestBackend.assertShown(bar.findViewById(R.id.official_msg_item_link_name));
        TestBackend.assertShown(bar.findViewById(R.id.official_msg_item_time_tips));
        assertTrue(text(bar, R.id.official_msg_item_time_tips).contains("12月"));
        View welcome = (View) find(pull, "欢迎来到花茶").getParent();
        assertFalse(welcome.findViewById(R.id.official_msg_item_time_tips).isShown());

        pullDown(pull);
        // The header collapsing to height 0 marks the end of the pull; the count stays 2, with no
        // duplicate, and the newer notice stays last, at position 1.
        TestBackend.idleUntil(() -> pull.getChildAt(0).getLayoutParams().height == 0);
        assertEquals(2, pull.getRefreshableView().getCount());
        assertEquals("新版本上线", ((MsgSystemOfficiResponse.MsgSystem) pull.getRefreshableView().getItemAtPosition(1)).getTitle());
        TestBackend.tapShown(notices.findViewById(R.id.top_back));
        assertTrue(notices.isFinishing());
    }

    @Test
    public void anOlderNoticeWithoutATitlePulledInShowsNoTitleOfAnotherNotice() {
        signIn(10001);
        JsonArray all = backend.state.getAsJsonObject("chat").getAsJsonArray("notices");
        // 51 notices: index 0 has the earliest timeline and an empty title, and 1 to 50 are newer,
        // with titles.
        for (int i = 0; i <= 50; i++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("title", i == 0 ? "" : "通知" + i);
            notice.addProperty("content", i == 0 ? "没有标题" : "内容" + i);
            notice.addProperty("timeline", i == 0 ? 1765700000000L : 1765800000000L + i);
            all.add(notice);
        }
        PullToRefreshListView pull = open(OfficialMsgActivity.class, null).findViewById(R.id.official_msg_list_lv);
        android.widget.ListView list = pull.getRefreshableView();
        // With the seeded notice there are 52; the first page shows 50, and the pull brings in the
        // other two.
        TestBackend.idleUntil(() -> list.getCount() == 50);
        // Scrolled up to the oldest, the user pulls the older notices in and scrolls up to them.
        for (int i = 0; i < 40; i++) {
            // Forty half-height scrolls up reach the top of the list.
            list.scrollListBy(-list.getHeight() / 2);
        }
        pullDown(pull);
        TestBackend.idleUntil(() -> list.getCount() == 52 && pull.getChildAt(0).getLayoutParams().height == 0);
        for (int i = 0; i < 4; i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        View row = (View) find(list, "没有标题").getParent();
        // The row once bound to a titled notice must now show an empty title, not the old one.
        assertEquals("", text(row, R.id.official_msg_item_title));
    }

    @Test
    public void noticesRefusedOnceAreAskedForAgainWithTheNextPull() throws Exception {
        signIn(10001);
        List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        CountDownLatch firstIn = new CountDownLatch(1);
        // The first request blocks and then throws, the third gets a failure result, and the
        // others get one notice titled by their page.
        backend.route("/message/sys", request -> {
            pages.add(request.param("page"));
            if (pages.size() == 1) {
                firstIn.await();
                throw new IllegalStateException("服务器繁忙");
            }
            if (pages.size() == 3) {
                return Backend.fail(0, "服务器繁忙");
            }
            JsonObject notice = new JsonObject();
            notice.addProperty("title", "第" + request.param("page") + "页");
            notice.addProperty("content", "通知");
            notice.addProperty("timeline", 1765900000000L);
            JsonObject data = new JsonObject();
            data.add("list", new JsonArray());
            data.getAsJsonArray("list").add(notice);
            return Backend.ok(data);
        });
        // A pull before the first page is in has nothing to ask for and ends at once.
        PullToRefreshListView pull = open(OfficialMsgActivity.class, null).findViewById(R.id.official_msg_list_lv);
        TestBackend.idleUntil(() -> pages.size() == 1);
        // Pulled while page 1 is still pending, the header collapses at once and no request is
        // sent.
        pullDown(pull);
        assertEquals(0, pull.getChildAt(0).getLayoutParams().height);

        // The first page fails, the next pull asks for it again; older notices refused once come with the pull after.
        firstIn.countDown();
        SignedIn.awaitToast("网络连接失败，请稍后重试");
        // Pulls 2 to 4 each send a request: page 1 again after its failure, then page 2, refused
        // as the third request, then page 2 again, giving 1, 1, 2, 2.
        for (int i = 2; i <= 4; i++) {
            pullDown(pull);
            int asked = i;
            TestBackend.idleUntil(() -> pages.size() == asked && pull.getChildAt(0).getLayoutParams().height == 0);
        }
        assertEquals(Arrays.asList("1", "1", "2", "2"), pages);
        assertTrue(shows(pull, "第1页"));
        assertTrue(shows(pull, "第2页"));
    }

    /** Pulls the list down past its header and lets go. */
    private static void pullDown(PullToRefreshListView pull) {
        long t = SystemClock.uptimeMillis();
        // One gesture with a shared time: down at y 100, moves to 200 and 500, up at 500, a 400
        // pixel drag past the header.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, 100 + step[1], 0));
        }
    }

    private static void scrollToEnd(android.widget.ListView list) {
        for (int i = 0; i < 10; i++) {
            // Ten half-height scrolls down, enough to reach the end of the pages these tests load.
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    private FragmentActivity openMessageTab() {
        FragmentActivity home = open(FragmentActivity.class, null);
        // Hosts the tab as the inline tests do: attached synchronously by commitNow and marked
        // visible.
        HomeMessageFragment tab = HomeMessageFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        return home;
    }

    @Test
    public void theMessageTabsTopRowShowsThePeopleRelatedToMeAndItsLastCellOpensThemAll() {
        signIn(10002);
        JsonArray likes = backend.state.getAsJsonObject("circle").getAsJsonArray("posts").get(1).getAsJsonObject().getAsJsonArray("zan");
        // Eight copies of 10003 with uids 20000 to 20007 like the second post, so they join the
        // people related to 10002.
        for (int i = 0; i < 8; i++) {
            JsonObject fan = user(10003).deepCopy();
            fan.addProperty("uid", 20000 + i);
            fan.addProperty("nickname", "粉丝" + i);
            backend.list("users").add(fan);
            JsonObject like = new JsonObject();
            like.addProperty("uid", 20000 + i);
            likes.add(like);
        }
        FragmentActivity home = openMessageTab();
        RecyclerView top = home.findViewById(R.id.home_msg_top_list);
        TestBackend.idleUntil(() -> shows(top, "小花"));
        // A person's cell shows their photo and leaves room in the row for the next.
        View cell = top.findViewHolderForAdapterPosition(0).itemView;
        View photo = cell.findViewById(R.id.msg_top_item_photo);
        // The photo must have a real size, and the cell must be narrower than the row so the next
        // cell has room.
        assertTrue(photo.getWidth() > 1 && photo.getHeight() > 1);
        assertTrue(cell.getWidth() < top.getWidth());
        // 小花 and the eight who liked 阿杰's post, then the "all" cell.
        assertEquals(10, top.getAdapter().getItemCount());
        // Position 9 is off screen at first; scrolling and idling bind it before the click.
        top.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        top.findViewHolderForAdapterPosition(9).itemView.performClick();
        NewLikeMyActivity all = open(NewLikeMyActivity.class, started(home, NewLikeMyActivity.class));
        TestBackend.idleUntil(() -> shows(all.findViewById(R.id.newlikenearby_lv), "粉丝0"));
    }

    @Test
    public void thePeopleRelatedToMePagesHallButtonOpensTheLiveHall() {
        signIn(10002);
        NewLikeMyActivity all = open(NewLikeMyActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewLikeMyActivity.class));
        all.findViewById(R.id.iv_nearby_to_hall_see).performClick();
        // The hall button goes to HomeActivity with its tab extra set to live.
        assertEquals("live", started(all, HomeActivity.class).getStringExtra("tab"));
    }

    /** A top cell of the message tab that names a live with its tags, or with one tag of its own. */
    private static List<PageJumpModel> liveCell(String tag, String... tags) {
        PageJumpModel cell = new PageJumpModel();
        cell.setType("live");
        cell.setTitle("直播");
        // The cell's own tag and its tag list are both set: a null tag with names gives rotating
        // tags, while one tag with no names gives a fixed one.
        cell.setTag(tag);
        List<PageJumpModel.Tag> list = new ArrayList<>();
        for (String name : tags) {
            PageJumpModel.Tag one = cell.new Tag();
            one.setTag(name);
            list.add(one);
        }
        cell.setList(list);
        return Collections.singletonList(cell);
    }

    @Test
    public void aTopCellRefreshedWhileItsTagsTakeTurnsShowsItsNewTag() {
        signIn(10002);
        FragmentActivity home = openMessageTab();
        RecyclerView row = home.findViewById(R.id.home_msg_top_list);
        TestBackend.idleUntil(() -> row.getAdapter().getItemCount() > 0);
        MsgTopAdapter cells = (MsgTopAdapter) row.getAdapter();
        ShadowChoreographer.setPaused(true); // the cell's animations run only as the clock moves on
        // The list comes again as the tags start to take turns, and again while one tag pulses.
        for (Duration turning : new Duration[]{ShadowChoreographer.getFrameDelay(), Duration.ofSeconds(1)}) {
            // Each round sets a rotating cell, lets the animation run for the given time, swaps in
            // the fixed-tag cell and runs a second more; the fixed tag must show, not one left by
            // the old animation.
            cells.setItems(liveCell(null, "热门", "新秀"));
            shadowOf(Looper.getMainLooper()).idleFor(turning);
            cells.setItems(liveCell("推荐"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(shows(row, "推荐"));
        }
    }

    @Test
    public void aTopCellWithNoPlaceToOpenStaysOnTheMessageTabWhenTapped() {
        signIn(10002);
        JsonObject cell = new JsonObject();
        cell.addProperty("type", "activity");
        cell.addProperty("title", "活动");
        JsonObject data = new JsonObject();
        data.add("list", new JsonArray());
        data.getAsJsonArray("list").add(cell);
        // The top list answers with one cell of type activity and no target to open.
        backend.route("/v1-1/match/my_list", request -> Backend.ok(data));
        FragmentActivity home = openMessageTab();
        RecyclerView top = home.findViewById(R.id.home_msg_top_list);
        TestBackend.idleUntil(() -> shows(top, "活动"));
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        // No started intent means the tap opened nothing.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theMessageTabOpensTheNewFansAndTheChatFriends() {
        signIn(10001);
        JsonArray follows = new JsonArray();
        follows.add(10001);
        // 10003 now follows 10001, so she is listed among the new fans.
        user(10003).add("follows", follows);
        FragmentActivity home = openMessageTab();
        home.findViewById(R.id.home_msg_fans).performClick();
        IMFansMessageListActivity fans = open(IMFansMessageListActivity.class, started(home, IMFansMessageListActivity.class));
        TestBackend.idleUntil(() -> shows(fans.findViewById(R.id.im_fans_message_list_lv), "小美"));
        // A full list hides the empty picture and text; 返回 stands above the list.
        TestBackend.assertShown(find(fans.findViewById(R.id.im_fans_message_list_lv), "小美"));
        assertFalse(fans.findViewById(R.id.no_content_text).isShown());
        // The back button finishes the list screen.
        TestBackend.tapShown(fans.findViewById(R.id.top_back));
        assertTrue(fans.isFinishing());

        home.findViewById(R.id.home_msg_friends).performClick();
        MatchFriendsListActivity friends = open(MatchFriendsListActivity.class, started(home, MatchFriendsListActivity.class));
        TestBackend.idleUntil(() -> shows(friends.findViewById(R.id.match_friends_list_lv), "阿杰"));
        TestBackend.assertShown(find(friends.findViewById(R.id.match_friends_list_lv), "阿杰"));
        assertFalse(friends.findViewById(R.id.no_content_img).isShown());
        TestBackend.tapShown(friends.findViewById(R.id.top_back));
        assertTrue(friends.isFinishing());
    }

    @Test
    public void chatFriendsPulledWithoutANetworkStopLoadingAndLoadTheirNextPageLater() {
        signIn(10001);
        List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        backend.route("/v1-1/im/contacts", request -> {
            pages.add(request.param("page"));
            // Pages 1 and 2 hold ten friends each, and later pages none.
            return Backend.ok(friends(request.param("page"), Integer.parseInt(request.param("page")) <= 2 ? 10 : 0));
        });
        MatchFriendsListActivity friends = open(MatchFriendsListActivity.class, null);
        PullToRefreshListView pull = friends.findViewById(R.id.match_friends_list_lv);
        android.widget.ListView list = pull.getRefreshableView();
        TestBackend.idleUntil(() -> list.getCount() == 10);

        // Offline, a scroll to the end and a pull down each end at once; online again, each loads its page.
        android.net.ConnectivityManager connectivity = friends.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the scroll to the end asks for nothing; after the network comes
        // back, the list scrolls up a little so the next scroll to the end counts as a new one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd(list);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        list.scrollListBy(-100);
        scrollToEnd(list);
        TestBackend.idleUntil(() -> pages.size() == 2);
        // Only one load-more went out, for page 2, after the first page; the offline scroll sent
        // nothing.
        assertEquals(Arrays.asList("1", "2"), pages);
        TestBackend.idleUntil(() -> list.getCount() == 20);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        pullDown(pull);
        shadowOf(Looper.getMainLooper()).idle();
        // The offline pull collapses the header at once and shows the no-network text.
        assertEquals(0, pull.getChildAt(0).getLayoutParams().height);
        assertTrue(shows(friends.findViewById(R.id.no_content), "你的网络不好，请稍候重试"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The online pull refreshes: the third request reloads page 1, whose first friend is named
        // 朋友10, and the list is back to 10.
        pullDown(pull);
        TestBackend.idleUntil(() -> pages.size() == 3);
        TestBackend.idleUntil(() -> shows(list, "朋友10"));
        assertEquals(10, list.getCount());
    }

    @Test
    public void chatFriendsRefusedOnALoadMoreComeWithTheNextOne() {
        signIn(10001);
        List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        backend.route("/v1-1/im/contacts", request -> {
            pages.add(request.param("page"));
            // The second request, the first load-more, is refused.
            if (pages.size() == 2) {
                return Backend.fail(0, "服务器繁忙");
            }
            return Backend.ok(friends(request.param("page"), 10));
        });
        android.widget.ListView list = ((PullToRefreshListView) open(MatchFriendsListActivity.class, null).findViewById(R.id.match_friends_list_lv)).getRefreshableView();
        TestBackend.idleUntil(() -> list.getCount() == 10);
        scrollToEnd(list);
        TestBackend.idleUntil(() -> pages.size() == 2);
        // Once the refusal is in, the next scroll to the end asks for the same page.
        TestBackend.idleUntil(() -> {
            // Each turn scrolls up and back to the end until a third request goes out.
            if (pages.size() < 3) {
                list.scrollListBy(-100);
                scrollToEnd(list);
            }
            return pages.size() == 3;
        });
        // The refused page 2 is asked for again, and its ten friends bring the list to 20.
        assertEquals(Arrays.asList("1", "2", "2"), pages);
        TestBackend.idleUntil(() -> list.getCount() == 20);
    }

    /** A page of count chat friends, 朋友 followed by the page and their number. */
    private static JsonObject friends(String page, int count) {
        JsonArray contacts = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject friend = new JsonObject();
            // uid and nickname join page and index as strings: page "2" and i 3 give uid "23" and
            // the nickname 朋友23.
            friend.addProperty("uid", page + i);
            friend.addProperty("nickname", "朋友" + page + i);
            contacts.add(friend);
        }
        JsonObject data = new JsonObject();
        data.add("contacts", contacts);
        return data;
    }

    @Test
    public void aNewFanIsDatedWhenSheFollowed() {
        signIn(10003);
        UserInfoHuachaActivity profile = open(UserInfoHuachaActivity.class, new Intent().putExtra("touid", "10001"));
        TestBackend.idleUntil(() -> text(profile.getWindow().getDecorView(), R.id.activity_userinfo_nickname).length() > 0);
        // 10003 follows 10001 from the profile; the later signIn switches to 10001 within the same
        // backend.
        profile.findViewById(R.id.activity_userinfo_follow_btn).performClick();
        TestBackend.idleUntil(() -> user(10003).has("follows") && user(10003).getAsJsonArray("follows").size() == 1);

        signIn(10001);
        IMFansMessageListActivity fans = open(IMFansMessageListActivity.class, null);
        TestBackend.idleUntil(() -> shows(fans.findViewById(R.id.im_fans_message_list_lv), "小美"));
        // Followed today: the time of day alone.
        assertTrue(text(fans.findViewById(R.id.im_fans_message_list_lv), R.id.im_fans_list_item_follow_time).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void theChatShowsThePeersCardOnTopAndItsOneVideoShowOpensFromIt() {
        signIn(10001);
        String video = backend.url() + "/imgs/v2.mp4";
        // The verify video is set on the second vshows entry; the card shows one video show and
        // hides the second and third.
        backend.state.getAsJsonObject("circle").getAsJsonArray("vshows").get(1).getAsJsonObject().addProperty("verfy_video", video);
        EasyChatActivity chat = openChat("10002", "阿杰");
        TestBackend.idleUntil(() -> "阿杰".equals(text(chat.getWindow().getDecorView(), R.id.msg_list_top_card_nickname)));
        TestBackend.idleUntil(() -> chat.findViewById(R.id.msg_list_top_card_show_layout2).getVisibility() == View.GONE);
        assertFalse(chat.findViewById(R.id.msg_list_top_card_show2).isShown());
        assertFalse(chat.findViewById(R.id.msg_list_top_card_show3).isShown());

        TestBackend.tapShown(chat.findViewById(R.id.msg_list_top_card_show_layout1));
        // The show opens VideoPlayActivity with that video's URL as its path.
        assertEquals(video, started(chat, VideoPlayActivity.class).getStringExtra("path"));
    }

    @Test
    public void theBackgroundChosenForAChatIsDownloadedAndShown() {
        signIn(10002);
        JsonObject backgrounds = new JsonObject();
        // chatbg maps the peer's uid to an image URL on the backend, and the chat downloads it
        // into message_chat_bg.
        backgrounds.addProperty("10001", backend.url() + "/imgs/chatbg/2.png");
        user(10002).add("chatbg", backgrounds);
        EasyChatActivity chat = openChat("10001", "小花");
        ImageView background = chat.findViewById(R.id.message_chat_bg);
        TestBackend.idleUntil(() -> background.getDrawable() != null);
    }

    @Test
    public void chatSettingsPinAndMuteTheChatAndClearItsRecord() {
        signIn(10002);
        say(10001, 10002, "早");
        UserManager.getInstance().setFriendList(new ArrayList<>(Arrays.asList("10001"))); // as the home's message tab leaves it
        MsgChatSettingActivity settings = open(MsgChatSettingActivity.class,
                new Intent().putExtra("account", "10001").putExtra("nickname", "小花"));
        View up = settings.findViewById(R.id.chat_settings_up);
        TestBackend.idleUntil(() -> up.getVisibility() == View.VISIBLE);
        // The fourth child of the pin row is tapped as its toggle, and the same index is used for
        // the mute row.
        TestBackend.tapShown(((android.view.ViewGroup) up).getChildAt(3));
        TestBackend.tapShown(((android.view.ViewGroup) settings.findViewById(R.id.chat_settings_disturb)).getChildAt(3));
        // Both lists hold the peer as the string "10001", so the check compares a string
        // JsonPrimitive.
        TestBackend.idleUntil(() -> user(10002).has("up") && user(10002).getAsJsonArray("up").contains(new com.google.gson.JsonPrimitive("10001"))
                && user(10002).has("nopush") && user(10002).getAsJsonArray("nopush").contains(new com.google.gson.JsonPrimitive("10001")));

        TestBackend.tapShown(settings.findViewById(R.id.chat_settings_clear_record));
        // The clear-record tap opens a confirmation dialog, and its button clears the history in
        // the IM cloud.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_chat_clear_record).performClick();
        TestBackend.idleUntil(() -> NimCloud.history("10001", 0, 10).isEmpty());
    }

    @Test
    public void aChatPinnedOrMutedInItsSettingsIsHeldSo() {
        signIn(10002);
        UserManager.getInstance().setFriendList(new ArrayList<>(Arrays.asList("10001"))); // as the home's message tab leaves it
        MsgChatSettingActivity settings = open(MsgChatSettingActivity.class,
                new Intent().putExtra("account", "10001").putExtra("nickname", "小花"));
        View up = settings.findViewById(R.id.chat_settings_up);
        TestBackend.idleUntil(() -> up.getVisibility() == View.VISIBLE);
        // Tapping the toggle twice pins the chat and then unpins it.
        TestBackend.tapShown(((android.view.ViewGroup) up).getChildAt(3));
        TestBackend.idleUntil(() -> UserManager.getInstance().isUp("10001"));
        TestBackend.tapShown(((android.view.ViewGroup) up).getChildAt(3));
        TestBackend.idleUntil(() -> !UserManager.getInstance().isUp("10001"));

        // Muted, it is held muted, and stays unpinned.
        TestBackend.tapShown(((android.view.ViewGroup) settings.findViewById(R.id.chat_settings_disturb)).getChildAt(3));
        TestBackend.idleUntil(() -> UserManager.getInstance().isNoPush("10001"));
        assertFalse(UserManager.getInstance().isUp("10001"));
    }

    @Test
    public void chatSettingsOpenThePeersProfileReportAndRemarkName() {
        signIn(10002);
        MsgChatSettingActivity settings = open(MsgChatSettingActivity.class,
                new Intent().putExtra("account", "10001").putExtra("nickname", "小花"));
        TestBackend.idleUntil(() -> "小花".equals(text(settings.getWindow().getDecorView(), R.id.chat_settings_userinfo_nickname)));
        TestBackend.tapShown(settings.findViewById(R.id.chat_settings_userinfo_layout));
        assertEquals("10001", started(settings, UserInfoHuachaActivity.class).getStringExtra("touid"));
        TestBackend.tapShown(settings.findViewById(R.id.chat_settings_report));
        assertEquals("10001", started(settings, ReportActivity.class).getStringExtra("touid"));
        TestBackend.tapShown(settings.findViewById(R.id.chat_settings_remarkname));
        SetRemarkNameActivity remark = open(SetRemarkNameActivity.class, started(settings, SetRemarkNameActivity.class));
        TestBackend.tapShown(remark.findViewById(R.id.top_back));
        assertTrue(remark.isFinishing());
    }

    @Test
    public void aRecordClearedInTheChatSettingsIsGoneFromTheChat() {
        signIn(10002);
        say(10001, 10002, "早");
        EasyChatActivity chat = openChat("10001", "小花");
        TestBackend.idleUntil(() -> shows(chat.findViewById(R.id.nim_message_list), "早"));
        chat.findViewById(R.id.easy_chat_right_more).performClick();
        // The chat is paused while the settings are in front and resumed after, and the resumed
        // chat must drop the cleared message.
        opened.get(0).pause();
        MsgChatSettingActivity settings = open(MsgChatSettingActivity.class, started(chat, MsgChatSettingActivity.class));
        settings.findViewById(R.id.chat_settings_clear_record).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_chat_clear_record).performClick();
        TestBackend.idleUntil(() -> NimCloud.history("10001", 0, 10).isEmpty());

        opened.get(0).resume();
        TestBackend.idleUntil(() -> !shows(chat.findViewById(R.id.nim_message_list), "早"));
    }

    @Test
    public void aGirlSendsOneMessageToTheSweetFriendsShePicks() {
        signIn(10001);
        FollowAndFansListActivity contacts = open(FollowAndFansListActivity.class, null);
        View friends = contacts.findViewById(R.id.follow_and_fans_match_list_vp);
        TestBackend.idleUntil(() -> shows(friends, "阿杰"));
        contacts.findViewById(R.id.top_right_text).performClick();
        View bar = contacts.findViewById(R.id.fragment_send_many_layout);
        TestBackend.idleUntil(bar::isShown);
        TestBackend.assertShown(find(bar, "群发"));
        View row = find(friends, "阿杰");
        // Climbs from the nickname to the friend_menu row, the view that takes the selection tap.
        while (row.getId() != R.id.friend_menu) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(shows(bar, "(已选1人)"));
        TestBackend.tapShown(bar);
        // The bar starts SendManyActivity for a result, and its intent is replayed into a
        // controlled screen.
        Intent send = shadowOf(contacts).getNextStartedActivityForResult().intent;

        SendManyActivity many = open(SendManyActivity.class, send);
        ((EditText) many.findViewById(R.id.nim_input_text)).setText("周末一起看电影吗");
        many.findViewById(R.id.nim_input_send).performClick();
        SignedIn.awaitToast("消息已群发成功");
        assertEquals("周末一起看电影吗", NimCloud.history("10002", 0, 10).get(0).getContent());
    }

    @Test
    public void aManAnswersAStrangersCardAndTheNextCardComes() {
        signIn(10002);
        user(10002).addProperty("coin", 100);
        UserManager.getInstance().setRank(1);
        say(10003, 10002, "你好呀");
        FragmentActivity home = open(FragmentActivity.class, null);
        // JumpHelper builds the stranger-card intent from the host activity held through a
        // WeakReference.
        IMStrangerCardActivity cards = open(IMStrangerCardActivity.class,
                com.zenroro.club.sv.jump.JumpHelper.buildStrangerIntent(new java.lang.ref.WeakReference<>(home), null));
        TestBackend.idleUntil(() -> shows(cards.findViewById(R.id.card_list), "小美"));
        cards.findViewById(R.id.card_like).performClick();
        // The like button starts the reply editor for a result.
        Intent reply = shadowOf(cards).getNextStartedActivityForResult().intent;

        IMStrangerCardMsgActivity editor = open(IMStrangerCardMsgActivity.class, reply);
        // Sending waits until the editor's energy data has loaded.
        TestBackend.idleUntil(() -> editor.getIMEnergyQMDBean() != null);
        ((EditText) editor.findViewById(R.id.nim_input_text)).setText("你也好");
        editor.findViewById(R.id.nim_input_send).performClick();
        TestBackend.idleUntil(editor::isFinishing);
        // Index 1 is the reply, since index 0 is the greeting from 10003.
        assertEquals("你也好", NimCloud.history("10003", 0, 10).get(1).getContent());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The editor's OK result is handed back to the cards, which then show their next card or,
        // with none left, the empty view.
        shadowOf(cards).receiveResult(reply, android.app.Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestBackend.idleUntil(() -> cards.findViewById(R.id.card_list_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aStrangersSpokenGreetingPlaysFromHerCard() {
        signIn(10002);
        String voice = backend.url() + "/imgs/hi.aac";
        List<DataSource> played = new ArrayList<>();
        // Every data source the MediaPlayer shadow is asked about is recorded and reported as
        // 5000ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        // The greeting is an audio message sent as 10003, after which the IM login goes back to
        // 10002, as say does for texts.
        NIMClient.getService(AuthService.class).login(new LoginInfo("10003", user(10003).get("netease_token").getAsString()));
        IMMessage greeting = new CloudMessage("10003", "10002", SessionTypeEnum.P2P, MsgTypeEnum.audio);
        AudioAttachment audio = new AudioAttachment();
        audio.setUrl(voice);
        audio.setDuration(5000);
        greeting.setAttachment(audio);
        NIMClient.getService(MsgService.class).sendMessage(greeting, false);
        NIMClient.getService(AuthService.class).login(new LoginInfo("10002", user(10002).get("netease_token").getAsString()));
        FragmentActivity home = open(FragmentActivity.class, null);
        IMStrangerCardActivity cards = open(IMStrangerCardActivity.class,
                com.zenroro.club.sv.jump.JumpHelper.buildStrangerIntent(new java.lang.ref.WeakReference<>(home), null));
        TestBackend.idleUntil(() -> shows(cards.findViewById(R.id.card_list), "小美"));

        TestBackend.tapShown(cards.findViewById(R.id.greet_card_item_content_voice));
        // Exactly one source was played, the greeting's URL.
        assertEquals(Collections.singletonList(DataSource.toDataSource(voice)), played);
    }

    @Test
    public void systemTipsPutTheirWarningsIntoTheChatTheyName() {
        signIn(10002);
        EasyChatActivity chat = openChat("10001", "小花");
        View list = chat.findViewById(R.id.nim_message_list);
        // Each type carries tuid, so its warning lands in the open chat with 10001.
        NimCloud.deliver("911", "10002", "{\"type\":206,\"data\":{\"tuid\":\"10001\"}}");
        TestBackend.idleUntil(() -> find(list, shown -> shown.startsWith("警惕！")) != null);
        NimCloud.deliver("911", "10002", "{\"type\":216,\"data\":{\"tuid\":\"10001\",\"tips_text\":\"对方开启了防骚扰\"}}");
        TestBackend.idleUntil(() -> shows(list, "对方开启了防骚扰"));
    }

    @Test
    public void theSweetLevelOpensTheIntimacyWithTheCallPrices() {
        signIn(10002);
        EasyChatActivity chat = openChat("10001", "小花");
        chat.findViewById(R.id.p2p_chat_qinmidu).performClick();
        TestBackend.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog intimacy = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog shows the level reached and the video call price per minute.
        assertEquals("恭喜你们达到密友2级", text(intimacy.getWindow().getDecorView(), R.id.dialog_intimacy_title));
        assertEquals("(60能量/分钟)", text(intimacy.getWindow().getDecorView(), R.id.dialog_intimacy_video_btn_content));
    }

    @Test
    public void aWomansStrangerChatsListTheStrangerAndOpenHerChat() {
        signIn(10001);
        // 10003 and 10002 both write to 10001; on the tab, 10003's text falls under the stranger
        // row at position 2, which opens IMStrangerActivity.
        say(10003, 10001, "交个朋友吧");
        say(10002, 10001, "在吗");
        FragmentActivity home = open(FragmentActivity.class, null);
        HomeMessageFragment tab = HomeMessageFragment.newInstance();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        RecyclerView rows = home.findViewById(R.id.home_msg_list);
        TestBackend.idleUntil(() -> shows(rows, "在吗"));
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        IMStrangerActivity strangers = open(IMStrangerActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView list = strangers.findViewById(R.id.im_stranger_list);
        TestBackend.idleUntil(() -> shows(list, "交个朋友吧"));
        // Only 10003 is listed, and her row opens the chat with her account.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(strangers).getNextStartedActivity();
        assertEquals("10003", chat.getStringExtra("account"));
    }
}
