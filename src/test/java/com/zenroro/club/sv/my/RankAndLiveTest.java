/*
 * Robolectric tests for the ranking lists, the rank web page's WebView handling, the last-hour
 * gift ranking, and live room admin and chat-ban management, run against SignedInTest's fake
 * backend. Ranking tests read RoomRank items straight from the list adapters. The web tests open
 * H5WebViewActivity on the backend's /h5/rank page and call pageJump and the WebViewClient
 * directly, using requests built by link. The room tests edit the first room's admins or banned
 * arrays in backend state, then wait until the removal shows there.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.bean.RoomRankHttpResponse;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.activity.LiveManageActivity;
import com.zenroro.club.sv.my.activity.LiveRoomManagerActivity;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;
import com.zenroro.club.sv.my.activity.RankLastHourActivity;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class RankAndLiveTest extends SignedInTest {

    @Test
    public void todaysRichListPutsTheBiggestGiverFirst() {
        NewRankingListActivity screen = open(NewRankingListActivity.class, new Intent().putExtra("page", "rank_cost_day"));
        ViewPager pages = screen.findViewById(R.id.merchant_view_pager);
        // Reads the list on the pager's first child view.
        ListView list = pages.getChildAt(0).findViewById(R.id.ranking_list);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // With the seeded gifts, 10002 gave the most today and is first.
        RoomRankHttpResponse.RoomRank first = (RoomRankHttpResponse.RoomRank) list.getAdapter().getItem(0);
        assertEquals(10002, first.getUid());
        // The row and its chat button open the giver's profile; 返回 leaves the rankings.
        for (int control : new int[]{R.id.menu, R.id.chat_btn}) {
            TestBackend.tapShown(list.getChildAt(0).findViewById(control));
            // Each tap starts an activity whose touid extra is 10002.
            assertEquals("10002", shadowOf(screen).getNextStartedActivity().getStringExtra("touid"));
        }
        TestBackend.tapShown(screen.findViewById(R.id.top_back));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theRankPagesHourLinkOpensTheRankingsWhoseHourHeaderOpensTheLastHour() {
        // The hall_master_data extra carries the page URL to load.
        H5WebViewActivity page = open(H5WebViewActivity.class, new Intent().putExtra("hall_master_data", backend.url() + "/h5/rank"));
        // The rank page's script asks for the hour goddesses, the fifth tab for a woman.
        page.pageJump("rank_rcost_hour", "");
        // Opens the rankings with the intent that pageJump started.
        NewRankingListActivity rankings = open(NewRankingListActivity.class, shadowOf(page).getNextStartedActivity());
        ViewPager pages = rankings.findViewById(R.id.merchant_view_pager);
        assertEquals(4, pages.getCurrentItem());
        // Clicks the hour header on each page where it is visible, without relying on which child
        // holds it.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View hour = pages.getChildAt(i).findViewById(R.id.rank_hour_top_layout);
            if (hour.getVisibility() == View.VISIBLE) {
                hour.performClick();
            }
        }
        assertEquals(RankLastHourActivity.class.getName(), shadowOf(rankings).getNextStartedActivity().getComponent().getClassName());
    }

    /** A link the user taps in a page. */
    private static WebResourceRequest link(String url) {
        // A main-frame GET with a user gesture and no headers, the same shape as a tapped link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<String, String>(); }
        };
    }

    @Test
    public void theRankPageKeepsItsOwnLinksAndOpensOtherSitesInTheBrowser() {
        H5WebViewActivity page = open(H5WebViewActivity.class, new Intent().putExtra("hall_master_data", backend.url() + "/h5/rank"));
        WebView web = page.findViewById(R.id.activity_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A link under the page's own /h5/rank path returns true and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(web, link(backend.url() + "/h5/rank/anchor")));
        assertNull(shadowOf(page).getNextStartedActivity());
        // An outside link also returns true but is not loaded in the WebView; it goes out as an
        // ACTION_VIEW intent with that URL.
        assertTrue(client.shouldOverrideUrlLoading(web, link("https://www.example.com/news")));
        assertNotEquals("https://www.example.com/news", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/news", browser.getDataString());
    }

    @Test
    public void theRankPageLetsNoInsecureContentIntoASecurePage() {
        H5WebViewActivity page = open(H5WebViewActivity.class, new Intent().putExtra("hall_master_data", backend.url() + "/h5/rank"));
        WebView web = page.findViewById(R.id.activity_webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    private void addGift(int value, LocalDateTime at) {
        JsonObject gift = new JsonObject();
        gift.addProperty("from", 10002);
        gift.addProperty("to", 10001);
        gift.addProperty("value", value);
        // Stored as epoch seconds, using the system time zone.
        gift.addProperty("time", at.atZone(ZoneId.systemDefault()).toEpochSecond());
        backend.list("gift_log").add(gift);
    }

    @Test
    public void lastHoursGoddessesCountOnlyThatHour() {
        // The start of the current hour (nanoseconds are not cleared).
        LocalDateTime hour = LocalDateTime.now().withMinute(0).withSecond(0);
        // Replaces gift_log with an empty array, so only the three gifts below count.
        backend.state.add("gift_log", new JsonArray());
        // Gift 7 at 30 minutes before the hour falls in the last full hour. Gift 1000 at 90
        // minutes before falls in the hour before that. Gift 500 at one second past the hour falls
        // in the current hour. So the top value must be 7, not 1000 or 500.
        addGift(7, hour.minusMinutes(30));
        addGift(1000, hour.minusMinutes(90));
        addGift(500, hour.plusSeconds(1));
        RankLastHourActivity screen = open(RankLastHourActivity.class, null);
        ListView list = screen.findViewById(R.id.rank_hour_list);
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        assertEquals(7, ((RoomRankHttpResponse.RoomRank) list.getAdapter().getItem(0)).getValue());
    }

    @Test
    public void anAnchorRemovesARoomAdmin() {
        // Makes 10002 an admin of the first room.
        backend.list("rooms").get(0).getAsJsonObject().getAsJsonArray("admins").add(10002);
        LiveManageActivity menu = open(LiveManageActivity.class, null);
        menu.findViewById(R.id.live_manage_layout).performClick();
        // Opens the manager with the intent the menu started.
        LiveRoomManagerActivity screen = open(LiveRoomManagerActivity.class, shadowOf(menu).getNextStartedActivity());
        ViewPager pages = screen.findViewById(R.id.live_room_manager_viewpager);
        // The pager's first page lists the admins.
        RecyclerView admins = pages.getChildAt(0).findViewById(R.id.live_room_manage_listview);
        TestBackend.idleUntil(() -> admins.getAdapter().getItemCount() == 1);
        // The header shows the single admin as "1/5".
        assertEquals("1/5", ((TextView) screen.findViewById(R.id.live_room_manager_list_num)).getText().toString());

        admins.measure(0, 0);
        // A manual layout creates the row, so findViewHolderForAdapterPosition(0) is not null.
        admins.layout(0, 0, 480, 800);
        admins.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.live_manage_list_item_remove).performClick();
        // Removal waits for confirmation in a dialog.
        confirmDialog();
        TestBackend.idleUntil(() -> backend.list("rooms").get(0).getAsJsonObject().getAsJsonArray("admins").size() == 0);
    }

    @Test
    public void anAnchorLiftsAChatBan() {
        // Keeps a reference to the banned array; the final wait checks this same object, so the
        // backend must remove from it in place.
        JsonArray banned = new JsonArray();
        banned.add(10002);
        backend.list("rooms").get(0).getAsJsonObject().add("banned", banned);
        LiveRoomManagerActivity screen = open(LiveRoomManagerActivity.class, null);
        // Tapping the chat-ban tab switches the pager to page 1.
        TestBackend.tapShown(screen.findViewById(R.id.live_room_manager_chat_list_layout));
        ViewPager pages = screen.findViewById(R.id.live_room_manager_viewpager);
        assertEquals(1, pages.getCurrentItem());
        RecyclerView bans = pages.getChildAt(1).findViewById(R.id.live_room_chat_listview);
        TestBackend.idleUntil(() -> bans.getAdapter().getItemCount() == 1);

        bans.measure(0, 0);
        bans.layout(0, 0, 480, 800);
        bans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.live_manage_list_item_remove).performClick();
        confirmDialog();
        // Waits until both the backend array and the list are empty.
        TestBackend.idleUntil(() -> banned.size() == 0 && bans.getAdapter().getItemCount() == 0);
    }
}
