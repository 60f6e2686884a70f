/*
 * Robolectric tests for a user's video list, post list and permission list, run against the fake
 * backend set up by SignedInTest. Each test seeds or reroutes backend state, opens the screen with
 * open, then uses TestBackend.idleUntil to wait until the list or a toast shows the response
 * before asserting. The paging tests record every requested page from inside the route handler, so
 * the request order can be checked exactly. pullUp sends synthetic touches to the
 * SmartRefreshLayout to trigger load-more.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.my.activity.PrivilegeDesActivity;
import com.zenroro.club.sv.my.activity.UserInfoDetailActivity;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

public class ProfileListsTest extends SignedInTest {

    /** Opens 10002's video list with three videos, one past the free ones, and taps the locked one. */
    private IntimacyTipsDialog tapALockedVideo() {
        // Adds two vshows entries for uid 10002 to the backend state; together with the seeded
        // data, the list must reach exactly three rows for the wait below to end.
        for (String id : new String[]{"v8", "v9"}) {
            JsonObject video = new JsonObject();
            video.addProperty("dynamic_id", id);
            video.addProperty("uid", 10002);
            backend.state.getAsJsonObject("circle").getAsJsonArray("vshows").add(video);
        }
        UserInfoDetailActivity screen = open(UserInfoDetailActivity.class, new Intent().putExtra("touid", "10002").putExtra("type", "video"));
        RecyclerView videos = screen.findViewById(R.id.activity_video_show_recycler_view);
        // Waits for the view holder at position 2 as well as the count, so the third row is laid
        // out; otherwise findViewHolderForAdapterPosition returns null and the click throws.
        TestBackend.idleUntil(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 3
                && videos.findViewHolderForAdapterPosition(2) != null);
        videos.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The cast relies on the tap on a locked video showing an IntimacyTipsDialog as the latest
        // dialog; any other dialog fails with ClassCastException.
        return (IntimacyTipsDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLockedVideoOffersTheCloseFriendGiftWhichIsPaidFor() {
        // Reads the balance before buying, so the charge can be checked as a difference.
        int coin = user(10001).get("coin").getAsInt();
        tapALockedVideo().findViewById(R.id.btn_text).performClick();
        TestBackend.idleUntil(() -> "恭喜你成为Ta的密友".equals(lastToast()));

        // The gift must take exactly 52 coins from 10001's balance.
        assertEquals(coin - 52, user(10001).get("coin").getAsInt());
    }

    @Test
    public void withoutTheCoinTheCloseFriendGiftSendsToPay() {
        // With only 10 coins the gift cannot be paid, so the tap must close the dialog without
        // charging.
        user(10001).addProperty("coin", 10);
        IntimacyTipsDialog dialog = tapALockedVideo();
        dialog.findViewById(R.id.btn_text).performClick();
        TestBackend.idleUntil(() -> !dialog.isShowing());

        assertEquals(10, user(10001).get("coin").getAsInt());
        // The latest dialog is now a different one, which shows the tap led somewhere else;
        // meanwhile the balance stays at 10.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
    }

    /** Scrolls the list to its end and pulls it up to load more. */
    private static void pullUp(RecyclerView list, SmartRefreshLayout refresh) {
        // Scrolls to the last row first, so the drag below pulls past the end of the list instead
        // of scrolling it; the 100 ms idle lets the scroll settle.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // All four events share one down time and one event time, t.
        long t = SystemClock.uptimeMillis();
        // Each step is {action, y offset} at x = 100: a down at y = 10, moves to -90 and -390,
        // then up at -390, which is a 400-pixel upward drag.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -100}, {MotionEvent.ACTION_MOVE, -400}, {MotionEvent.ACTION_UP, -400}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, 10 + step[1], 0));
        }
    }

    @Test
    public void videosRefusedOnceComeWithTheNextLoadMoreUntilThereAreNoMore() {
        // A CopyOnWriteArrayList because the route handler adds to it while the test thread reads
        // it in idleUntil.
        List<String> pages = new CopyOnWriteArrayList<>();
        backend.route("/feed/vshow/getuserlists", request -> {
            pages.add(request.param("page"));
            // Refuses the second request, whatever page it asks for; since page 1 comes first,
            // this is the first try for page 2.
            if (pages.size() == 2) {
                return Backend.fail(0, "服务器繁忙");
            }
            JsonArray list = new JsonArray();
            // Pages above 2 get an empty list, which ends the data. Every other page gives two
            // videos whose id joins the page and the index, so page 2 gives ids 20 and 21.
            for (int i = 0; i < 2 && Integer.parseInt(request.param("page")) <= 2; i++) {
                JsonObject video = new JsonObject();
                video.addProperty("dynamic_id", request.param("page") + i);
                video.addProperty("intro", "视频" + request.param("page") + i);
                list.add(video);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Backend.ok(data);
        });
        UserInfoDetailActivity screen = open(UserInfoDetailActivity.class, new Intent().putExtra("touid", "10002").putExtra("type", "video"));
        RecyclerView videos = screen.findViewById(R.id.activity_video_show_recycler_view);
        SmartRefreshLayout refresh = screen.findViewById(R.id.smart_refresh_layout);
        // The first page gives two videos.
        TestBackend.idleUntil(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        // The second page refused once, then loaded; the third is empty.
        for (int i = 2; i <= 4; i++) {
            pullUp(videos, refresh);
            // The loop variable is copied because the lambda needs an effectively final value;
            // each pull then waits until that many requests exist and loading has stopped.
            int asked = i;
            TestBackend.idleUntil(() -> pages.size() == asked && !refresh.isLoading());
        }
        // Page 2 is asked for twice, because the refused request did not move the page forward and
        // the next pull retried it.
        assertEquals(Arrays.asList("1", "2", "2", "3"), pages);
        // Four rows: two from page 1, two from the retried page 2, none from the empty page 3.
        assertEquals(4, videos.getAdapter().getItemCount());
        // All four rows are also attached as child views, so nothing is left unrendered.
        assertEquals(4, videos.getChildCount());
    }

    @Test
    public void aUsersDynamicsPageListsTheirPosts() {
        // The post list for one's own uid 10001; the seeded state gives it two posts.
        UserInfoDetailActivity screen = open(UserInfoDetailActivity.class, new Intent().putExtra("touid", "10001").putExtra("type", "dynamic"));
        RecyclerView posts = screen.findViewById(R.id.activity_userinfo_sweet_circle_recyclerview);
        TestBackend.idleUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);

        assertEquals("Ta的动态", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
    }

    @Test
    public void dynamicsRefusedOnceComeWithTheNextLoadMore() {
        List<String> pages = new CopyOnWriteArrayList<>();
        backend.route("/feed/dynamic/fuserlist", request -> {
            pages.add(request.param("page"));
            if (pages.size() == 2) {
                return Backend.fail(0, "服务器繁忙");
            }
            JsonArray list = new JsonArray();
            // Unlike the video route, every page gives two posts, with ids "p" + page + index, so
            // this test makes only two pulls and never reaches an end.
            for (int i = 0; i < 2; i++) {
                // JsonParser.parseString is lenient, so the unquoted keys and single-quoted values
                // parse.
                list.add(JsonParser.parseString("{dynamic_id: 'p" + request.param("page") + i + "', uid: '10001', type: 'pic', content: '晚霞',"
                        + " imgs: [{url: '', url2: '', width: 300, height: 400}], comments: []}"));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return Backend.ok(data);
        });
        UserInfoDetailActivity screen = open(UserInfoDetailActivity.class, new Intent().putExtra("touid", "10001").putExtra("type", "dynamic"));
        RecyclerView posts = screen.findViewById(R.id.activity_userinfo_sweet_circle_recyclerview);
        SmartRefreshLayout refresh = screen.findViewById(R.id.smart_refresh_layout);
        TestBackend.idleUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        for (int asked = 2; asked <= 3; asked++) {
            pullUp(posts, refresh);
            int count = asked;
            TestBackend.idleUntil(() -> pages.size() == count && !refresh.isLoading());
        }
        // The second pull asks for page 2 again after the refusal.
        assertEquals(Arrays.asList("1", "2", "2"), pages);
        assertEquals(4, posts.getAdapter().getItemCount());
    }

    @Test
    public void dynamicsAndVideosThatFailAfterThePageIsLeftAreToldWithoutACrash() {
        // Runs the same check for both list types; each pair is {type extra, backend path}.
        for (String[] page : new String[][]{{"dynamic", "/feed/dynamic/fuserlist"}, {"video", "/feed/vshow/getuserlists"}}) {
            CountDownLatch left = new CountDownLatch(1);
            backend.route(page[1], request -> {
                // The handler blocks on the latch for up to 5 seconds, so the request is still
                // open while the activity is torn down, and then fails with an IOException.
                // Because the test thread keeps going meanwhile, the handler runs on another
                // thread.
                left.await(5, TimeUnit.SECONDS);
                throw new IOException("connection reset");
            });
            // Built and destroyed directly rather than with open, so the screen is gone before the
            // response arrives.
            Robolectric.buildActivity(UserInfoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class)
                    .putExtra("touid", "10001").putExtra("type", page[0])).setup().pause().stop().destroy();
            // Clears earlier toasts, so the one awaited below can only come from the failure that
            // arrives after destruction.
            org.robolectric.shadows.ShadowToast.reset();
            // Releases the handler only after destroy, so the failure is handled by a destroyed
            // screen.
            left.countDown();
            SignedIn.awaitToast("网络连接失败，请稍后重试");
        }
    }

    @Test
    public void thePermissionListShowsEachPermission() {
        PrivilegeDesActivity screen = open(PrivilegeDesActivity.class, null);
        RecyclerView rows = screen.findViewById(R.id.privilege_des_list);

        // The permission screen needs no intent and lists five rows.
        assertEquals(5, rows.getAdapter().getItemCount());
    }
}
