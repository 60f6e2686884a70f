/*
 * Robolectric tests of HomeActivity: the daily sign-in dialog and its gold, the offline message
 * tab's notification prompt, a push notification's way through NotificationHandlerActivity to
 * HomeActivity and on to a web page, and jump keys fed in as new intents. signedIn starts the
 * backend and fills UserManager before any activity is built. Results are read from dialogs,
 * toasts, started intents and the backend's user records.
 */
package com.zenroro.club.sv.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.zenroro.club.sv.AppState;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.base.ui.view.dialog.SysNotificationDialog;
import com.zenroro.club.sv.home.ui.SignInDialog;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.push.activity.NotificationHandlerActivity;
import com.zenroro.club.sv.push.getui.GetuiIntentService;
import com.zenroro.club.sv.push.getui.GetuiPushService;
import com.zenroro.club.sv.user.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The uid and that user's backend token, passed through setRealName, are written into
     * UserManager before any activity is built, so both are set when the home screen is created.
     */
    private static Backend signedIn(int uid) {
        Backend backend = TestBackend.start();
        UserManager.getInstance().setUserId(uid);
        UserManager.getInstance().setRealName(backend.findUser("uid", String.valueOf(uid)).get("token").getAsString());
        return backend;
    }

    /**
     * The toast uses a custom view, so its text is read from that view's toast_content TextView;
     * null before any toast.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    @Test
    public void theDailySignInGivesTodaysGoldOnce() {
        Backend backend = signedIn(10001);
        JsonObject user = backend.findUser("uid", "10001");
        // A user with no gold field counts as 0, so the later check expects 0 + 20 = 20 for a
        // fresh record.
        int gold = user.has("gold") ? user.get("gold").getAsInt() : 0;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The sign-in dialog opens only after the sign-in config answer arrives, so the test waits
        // for it.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SignInDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+20", ((TextView) dialog.findViewById(R.id.dialog_signin_item_gold_num1)).getText().toString());
        // The hidden flag is true while the sign-in is still due, and turns false once the sign-in
        // succeeds.
        assertTrue(UserManager.getInstance().isHidden());

        dialog.findViewById(R.id.dialog_signin_btn).performClick();
        TestBackend.idleUntil(() -> "签到成功，获得20金币".equals(toast()));
        // user is the backend's own record object, so reading it after the toast sees the added
        // gold.
        assertEquals(gold + 20, user.get("gold").getAsInt());
        assertFalse(UserManager.getInstance().isHidden());

        // Asked again the same day, the stand-in says it is done: the icon goes and no dialog opens.
        UserManager.getInstance().setHidden(true);
        // The flag is set back to true by hand so that the repeated config request can be seen
        // clearing it.
        home.requestSignedCfg();
        TestBackend.idleUntil(() -> !UserManager.getInstance().isHidden());
        // The latest dialog is still the first one and it is not showing, so the second answer
        // opened no new sign-in dialog.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theMessageTabOfflineAsksToTurnOnNotificationsAndOpensTheAppsSettings() {
        signedIn(10001);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A null active network makes the device look offline before the message tab is tapped.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.home_msg).performClick();
        // idleFor moves the main looper's clock 1.5 s ahead, so the delayed prompt gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // findFirst().get() throws if no SysNotificationDialog was shown, which fails the test.
        Dialog ask = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SysNotificationDialog).findFirst().get();

        TestBackend.assertShown(ask.findViewById(R.id.dialog_sysn_btn_cancel));
        // The on button must close the prompt and start the app-details settings screen.
        TestBackend.tapShown(ask.findViewById(R.id.dialog_sysn_btn_on));
        assertFalse(ask.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void aWebPushArrivingInTheBackgroundIsShownAndItsTapOpensHomeThenItsPage() throws Exception {
        signedIn(10002);
        // Push is set up as StartActivity sets it up; no screen is started yet (earlier tests leave theirs counted).
        ReflectionHelpers.setStaticField(AppState.class, "startedActivities", 0);
        // The push SDK is started with the app context, as the start screen does, before a push is
        // sent.
        Context app = NimSessionHelper.getAppContext();
        PushManager.getInstance().initialize(app, GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(app, GetuiIntentService.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The inner data names type 4 and a target URL. It travels as the "data" extra of an
        // intent serialised with URI_INTENT_SCHEME in the payload's "intent" field.
        String data = "{\"type\":4,\"title\":\"活动\",\"content\":\"新活动上线\",\"data\":{\"target\":\"http://127.0.0.1/h5/event\"}}";
        String payload = new JSONObject().put("title", "活动").put("content", "新活动上线")
                .put("intent", new Intent().putExtra("data", data).toUri(Intent.URI_INTENT_SCHEME)).toString();
        // The push goes to the alias "10002", the signed-in uid; true means it was accepted.
        assertTrue(PushManager.getInstance().pushToAlias("10002", payload.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The saved intent of the notification's content PendingIntent is what a tap would fire.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();

        // The handler started with that intent must start HomeActivity and finish itself.
        NotificationHandlerActivity handler = Robolectric.buildActivity(NotificationHandlerActivity.class, tap).setup().get();
        Intent home = shadowOf(handler).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(handler.isFinishing());

        // HomeActivity built from the handler's intent starts the web page. The URL is in
        // hall_master_data and the title comes from the push.
        Activity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent page = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/event", page.getStringExtra("hall_master_data"));
        assertEquals("活动", page.getStringExtra("title"));
    }

    @Test
    public void tabsSwitchOnTapAndJumpKeysLeadToTheirTabOrPage() {
        signedIn(10001);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.vp_tab_widget);
        home.findViewById(R.id.home_msg).performClick();
        // The message tab is pager page 3.
        assertEquals(3, pager.getCurrentItem());

        // A jump key goes through JumpHelper, which sends home the tab to show.
        controller.newIntent(new Intent().putExtra("jump_key", "recommend"));
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals("recommend", tab.getStringExtra("tab"));
        // Feeding the tab intent back turns the pager to page 0.
        controller.newIntent(tab);
        assertEquals(0, pager.getCurrentItem());

        // The rank URL must be set before the rank jump, because the started page carries it in
        // hall_master_data.
        UserManager.getInstance().setRankH5Url("http://127.0.0.1/h5/rank");
        controller.newIntent(new Intent().putExtra("jump_key", "rank"));
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(H5WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/h5/rank", page.getStringExtra("hall_master_data"));
    }

    @Test
    public void aPayJumpWithoutAPageOpensThePayScreenAtItsFirstPage() {
        signedIn(10001);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.newIntent(new Intent().putExtra("jump_key", "pay"));
        Intent pay = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // getIntExtra returns the default 0 both when tab is 0 and when it is missing, so either
        // way the pay screen opens at its first page.
        assertEquals(0, pay.getIntExtra("tab", 0));
    }
}
