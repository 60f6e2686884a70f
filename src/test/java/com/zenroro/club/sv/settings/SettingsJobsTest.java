/*
 * Covers smaller settings jobs under Robolectric against a backend started for each test: the
 * stranger-message and live-reminder switches, the inviter phone, the customer-service web page
 * and its bridge calls, the help page and withdrawal records with paging. Each test signs a seeded
 * user in with SignedIn.as and works views or listeners directly. It then waits for the
 * asynchronous request with TestBackend.idleUntil or a toast and asserts on backend data, prefs or
 * started intents. One test swaps a backend route so that the second page request fails, then
 * checks the list asks for that page again on the next scroll to the end.
 */
package com.zenroro.club.sv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.live.activity.KeFuActivity;
import com.zenroro.club.sv.my.view.InvitationShareDialog;
import com.zenroro.club.sv.settings.activity.HelpActivity;
import com.zenroro.club.sv.settings.activity.BeginRemindActivity;
import com.zenroro.club.sv.settings.activity.InvitationFridensAcitivity;
import com.zenroro.club.sv.settings.activity.PnSettingsActivity;
import com.zenroro.club.sv.settings.activity.PresentDetailActivity;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A settings row's switch is its last child. */
    private static void toggle(View row) {
        ViewGroup item = (ViewGroup) row;
        // A row with no children would make getChildAt return null here.
        item.getChildAt(item.getChildCount() - 1).performClick();
    }

    private JsonObject user(int uid) {
        // Looks the user up in the backend's data by uid as a string, so checks see the saved
        // values.
        return backend.findUser("uid", String.valueOf(uid));
    }

    @Test
    public void switchingStrangerMessagesOnIsSavedAtTheBackendAndInPrefs() {
        backend = SignedIn.as(10001);
        PnSettingsActivity activity = Robolectric.buildActivity(PnSettingsActivity.class).setup().get();

        toggle(activity.findViewById(R.id.settings_stranger));
        // The switch saves setting_stranger true in prefs, and the backend stores key 2 in
        // pushsetting as 0.
        TestBackend.idleUntil(() -> Boolean.TRUE.equals(UserManager.getInstance().getPrefs().get("setting_stranger", false)));

        assertEquals(0, user(10001).getAsJsonObject("pushsetting").get("2").getAsInt());
    }

    @Test
    public void liveRemindersListTheFollowedAndATapSwitchesThatRowOnly() {
        backend = SignedIn.as(10002);
        JsonObject other = new JsonObject();
        other.addProperty("uid", 10003);
        other.addProperty("nickname", "小雨");
        // Adds a third user, and the next line marks that user in livepush with 1 before the
        // screen loads, so the list later has two followed users.
        backend.list("users").add(other);
        user(10002).getAsJsonObject("livepush").addProperty("10003", 1);
        BeginRemindActivity activity = Robolectric.buildActivity(BeginRemindActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.begin_list);
        // The list stays gone until the reminder switch is turned on.
        assertEquals(View.GONE, list.getVisibility());

        toggle(activity.findViewById(R.id.beginremind_set));
        // Waits for the two rows and the saved key 6 together, so neither check runs early.
        TestBackend.idleUntil(() -> list.getChildCount() == 2 && user(10002).getAsJsonObject("pushsetting").has("6"));
        assertEquals(0, user(10002).getAsJsonObject("pushsetting").get("6").getAsInt());
        // Row 0 is user 10001, the first seeded user.
        assertEquals("小花", ((TextView) list.getChildAt(0).findViewById(R.id.item_nickname)).getText().toString());

        list.getChildAt(0).findViewById(R.id.click_container).performClick();
        // Tapping the first row's container sets that user's livepush value to 1, while the other
        // user's seeded 1 is left as it was.
        TestBackend.idleUntil(() -> user(10002).getAsJsonObject("livepush").get("10001").getAsInt() == 1);
        assertEquals(1, user(10002).getAsJsonObject("livepush").get("10003").getAsInt());
    }

    @Test
    public void theInviterIsTheUserWithThatPhoneAndOnlyOnce() {
        backend = SignedIn.as(10001);
        InvitationFridensAcitivity activity = Robolectric.buildActivity(InvitationFridensAcitivity.class).setup().get();
        EditText input = activity.findViewById(R.id.input);

        input.setText("13800000001");
        activity.findViewById(R.id.incitation_btn).performClick();
        // The user's own phone is refused with a toast.
        SignedIn.awaitToast("不能填写自己的手机号");

        input.setText("13800000002");
        activity.findViewById(R.id.incitation_btn).performClick();
        SignedIn.awaitToast("填写成功");
        // Another user's phone stores that user's uid as the inviter, here 10002.
        assertEquals(10002, user(10001).get("inviter").getAsInt());

        // A second submission is refused once an inviter is set.
        activity.findViewById(R.id.incitation_btn).performClick();
        SignedIn.awaitToast("已填写过邀请人");
    }

    @Test
    public void customerServiceOpensItsPageWhichCanOfferTheInvitationShare() throws Exception {
        backend = SignedIn.as(10001);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TestBackend.tapShown(help.findViewById(R.id.customer_btn));
        TestBackend.idleUntil(() -> shadowOf(help).peekNextStartedActivity() != null);
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(KeFuActivity.class.getName(), page.getComponent().getClassName());
        // The customer button opens KeFuActivity with the page URL, built from the backend url and
        // the uid, in the hall_master_data extra.
        assertEquals(backend.url() + "/customservice/page?uid=10001", page.getStringExtra("hall_master_data"));
        // Fetches that URL, and the page it returns must show the user's id.
        assertTrue(TestBackend.webPage(page.getStringExtra("hall_master_data")).contains("用户ID：10001"));

        KeFuActivity kefu = Robolectric.buildActivity(KeFuActivity.class, page).setup().get();
        // pageJump is the page's bridge entry, and invite_share opens InvitationShareDialog with
        // both share targets visible.
        kefu.pageJump("invite_share", "1");
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InvitationShareDialog);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invitation_pengyou).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invitation_qq).getVisibility());
    }

    @Test
    public void aDownloadTheCustomerServicePageAsksForIsOfferedFirst() throws Exception {
        backend = SignedIn.as(10001);
        KeFuActivity kefu = Robolectric.buildActivity(KeFuActivity.class,
                new Intent().putExtra("hall_master_data", backend.url() + "/customservice/page?uid=10001")).setup().get();
        // The page's bridge call arrives on a background thread.
        Thread bridge = new Thread(() -> kefu.pageJump("download_file", backend.url() + "/imgs/app.apk"));
        bridge.start();
        // join makes sure the call has returned before the wait on the main looper starts.
        bridge.join();

        // A download request first shows a DefaultDialog whose first line asks whether to download
        // the file.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_main);
        assertEquals("是否下载该文件", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void customerServiceLoadsTheAppsLinksItselfAndOpensOtherSitesInTheBrowser() {
        backend = SignedIn.as(10001);
        KeFuActivity kefu = Robolectric.buildActivity(KeFuActivity.class,
                new Intent().putExtra("hall_master_data", backend.url() + "/customservice/page?uid=10001")).setup().get();
        WebView web = kefu.findViewById(R.id.activity_webview);
        // The WebViewClient is taken from the shadow and called directly to test how each URL is
        // routed.
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.shouldOverrideUrlLoading(web, backend.url() + "/h5/help");
        // A URL on the backend's host is loaded in the same WebView.
        assertEquals(backend.url() + "/h5/help", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "https://www.example.com/news");
        // Another site leaves the last loaded URL unchanged and instead starts an ACTION_VIEW
        // intent with that URL.
        assertEquals(backend.url() + "/h5/help", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(kefu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/news", browser.getDataString());
    }

    @Test
    public void theHelpScreenLoadsTheBeginnersGuide() throws Exception {
        backend = SignedIn.as(10001);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("新手指南", ((TextView) help.findViewById(R.id.top_title)).getText().toString());
        // The screen title and the title of the page at /h5/help under the API url must match.
        assertTrue(TestBackend.webPage(DomainConfig.getApiUrl("/h5/help")).contains("<title>新手指南</title>"));
    }

    @Test
    public void withdrawalRecordsShowTheUsersRowsOrTheEmptyView() {
        backend = SignedIn.as(10001);
        PresentDetailActivity activity = Robolectric.buildActivity(PresentDetailActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.present_detail_list);
        // User 10001 has two withdrawal rows. The adapter is null until the first load, hence the
        // null check.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Stopped before the field is reassigned, because tearDown stops only the last backend.
        backend.stop();

        backend = SignedIn.as(10002);
        activity = Robolectric.buildActivity(PresentDetailActivity.class).setup().get();
        View empty = activity.findViewById(R.id.no_content);
        ListView rows = activity.findViewById(R.id.present_detail_list);
        // User 10002 has no rows, so the empty view shows, the list is hidden and the screen stays
        // open.
        TestBackend.idleUntil(() -> empty.getVisibility() == View.VISIBLE && rows.getVisibility() != View.VISIBLE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withdrawalRecordsRefusedOnceComeWithTheNextScrollToTheEnd() {
        backend = SignedIn.as(10001);
        // A copy-on-write list lets the route handler add page numbers while the test thread reads
        // them.
        List<String> pages = new CopyOnWriteArrayList<>();
        backend.route("/account/convert_list", request -> {
            pages.add(request.param("page"));
            // Requests for pages 1, 2 and 2 make the size 1, 2 and 3, so only the second request
            // fails.
            if (pages.size() == 2) {
                return Backend.fail(0, "服务器繁忙");
            }
            JsonObject data = new JsonObject();
            // Each success returns the user's whole convert_log, so every loaded page adds two
            // rows.
            data.add("list", user(10001).getAsJsonArray("convert_log"));
            return Backend.ok(data);
        });
        PresentDetailActivity activity = Robolectric.buildActivity(PresentDetailActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.present_detail_list);
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2);
        // The first scroll to the end asks for page 2 and gets the failure toast.
        scrollToTheEnd(list);
        SignedIn.awaitToast("服务器繁忙");
        scrollToTheEnd(list);
        // The next scroll asks for page 2 again, which now succeeds and brings the count from 2 to
        // 4.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 4);
        // The recorded pages show the failed page was asked for again and not skipped.
        assertEquals(Arrays.asList("1", "2", "2"), pages);
    }

    /** Lays the list out and ends a scroll at its last row. */
    private static void scrollToTheEnd(ListView list) {
        // Measuring and laying out the list in a 1080 by 1920 box gives its rows real positions,
        // so the idle scroll state sees the last row on screen.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
