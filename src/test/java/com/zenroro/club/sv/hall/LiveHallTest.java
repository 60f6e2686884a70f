/*
 * Robolectric tests of the live tab. Each test signs a uid in through SignedIn.as and hosts
 * LiveHomeFragment in a bare FragmentActivity through openLiveTab. It then turns the home view
 * pager to one page, waits for that page's list to fill from the backend, and taps rows, follow
 * buttons, the banner or the start-live button. Results are read from the next started activity's
 * component, a toast, or the backend's JSON state, such as a user's follows array or a room's
 * islive flag. The backend field set by a test is stopped in tearDown.
 */
package com.zenroro.club.sv.hall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenroro.club.sv.hall.fragment.LiveChildFragment;
import com.zenroro.club.sv.hall.fragment.LiveHomeFragment;
import com.zenroro.club.sv.my.activity.UserInfoHuachaActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerActivity;
import com.zenroro.club.sv.room.activity.RoomStartLiveActivity;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LiveHallTest {

    /**
     * Set by each test through SignedIn.as and stopped in tearDown, so a test must assign it
     * before it ends.
     */
    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * commitNow runs the add at once, so the fragment's views exist when the host is returned. The
     * visible hint is set before the fragment is attached.
     */
    private FragmentActivity openLiveTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LiveHomeFragment tab = LiveHomeFragment.newInstance();
        tab.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return host;
    }

    @Test
    public void theHallListsTheLiveRoomsAndATapOpensTheRoom() {
        backend = SignedIn.as(10002);
        FragmentActivity host = openLiveTab();
        // The list belongs to a child page inflated after the tab itself, so the view is awaited
        // before it is looked up and captured.
        TestBackend.idleUntil(() -> host.findViewById(R.id.live_hall_list) != null);
        RecyclerView list = host.findViewById(R.id.live_hall_list);
        // RecyclerView has no child views until it is measured and laid out. The count is awaited
        // first, and then a 1080x1920 layout is done by hand so that getChildAt returns bound
        // rows.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // A spec of 0 is MeasureSpec mode UNSPECIFIED with size 0, so the list measures freely
        // before layout gives it the fixed box.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals("小花", ((TextView) list.getChildAt(1).findViewById(R.id.hall_list_item_nickname)).getText().toString());
        list.getChildAt(1).performClick();
        // getNextStartedActivity removes the recorded intent; if the tap started nothing it
        // returns null and getComponent fails.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RoomPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAnchorsStartLiveButtonOpensTheStartScreen() {
        backend = SignedIn.as(10001);
        UserManager.getInstance().setGender(2);
        // The four permissions are granted on the application shadow before the tab is built, so
        // any check made on the tap finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity host = openLiveTab();
        View openLive = host.findViewById(R.id.home_open_live_img);
        // isLaidOut turns true only after the view's first layout pass, so the tap waits for that
        // pass.
        TestBackend.idleUntil(openLive::isLaidOut);
        TestBackend.tapShown(openLive);
        assertEquals(RoomStartLiveActivity.class.getName(), TestBackend.awaitStarted(host).getComponent().getClassName());
    }

    /** Shows the tab's page and lays out its list once it holds count rows. */
    private RecyclerView page(FragmentActivity host, int tab, int listId, int count) {
        ((ViewPager) host.findViewById(R.id.home_content_viewpager)).setCurrentItem(tab);
        // page generalises the first test's steps to any pager page and row count. The count must
        // match exactly: a list that settles at another size keeps the wait going.
        TestBackend.idleUntil(() -> host.findViewById(listId) != null);
        RecyclerView list = host.findViewById(listId);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == count);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aHostFollowedFromTheGuessesIsFollowedAndShowsSo() {
        backend = SignedIn.as(10002);
        // Page 0 holds the follow list with two rows; row 1 is the one whose follow button is
        // tapped.
        RecyclerView list = page(openLiveTab(), 0, R.id.live_follow_list, 2);
        View row = list.getChildAt(1);

        row.findViewById(R.id.follow_recommend_list_item_btn).performClick();
        SignedIn.awaitToast("关注成功");
        // The backend user record of 10002 must now list 10001 in follows, which ties the tapped
        // row to uid 10001.
        assertTrue(backend.findUser("uid", "10002").getAsJsonArray("follows").contains(new JsonPrimitive(10001)));
        // A second layout rebinds the changed row, so the follow button's second state can be read
        // from the fresh child at index 1.
        list.layout(0, 0, 1080, 1920);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.follow_recommend_list_item_btn2).getVisibility());
    }

    @Test
    public void aFollowAnsweredAfterTheTabIsLeftIsStillConfirmed() {
        backend = SignedIn.as(10002);
        FragmentActivity host = openLiveTab();
        RecyclerView list = page(host, 0, R.id.live_follow_list, 2);

        list.getChildAt(1).findViewById(R.id.follow_recommend_list_item_btn).performClick();
        // Fragment 0 of the host's manager is the LiveHomeFragment added by openLiveTab. Removing
        // it right after the tap detaches the page before the follow answer comes back, and the
        // toast and backend change must still follow.
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        SignedIn.awaitToast("关注成功");
        assertTrue(backend.findUser("uid", "10002").getAsJsonArray("follows").contains(new JsonPrimitive(10001)));
    }

    @Test
    public void aFollowInTheNearbyTabAnsweredAfterTheTabIsLeftIsStillConfirmed() {
        backend = SignedIn.as(10002);
        FragmentActivity host = openLiveTab();
        // Page 2 is the nearby grid; the same tap-then-remove order as the follow list is checked
        // there.
        RecyclerView list = page(host, 2, R.id.live_nearby_grid, 2);

        list.getChildAt(1).findViewById(R.id.follow_recommend_list_item_btn).performClick();
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        SignedIn.awaitToast("关注成功");
        assertTrue(backend.findUser("uid", "10002").getAsJsonArray("follows").contains(new JsonPrimitive(10001)));
    }

    @Test
    public void aHostNotLiveOpensTheProfileFromTheNewestTab() {
        backend = SignedIn.as(10002);
        // The first room is marked not live before the tab loads, so the newest list receives it
        // with islive 0.
        backend.list("rooms").get(0).getAsJsonObject().addProperty("islive", 0);
        FragmentActivity host = openLiveTab();
        RecyclerView list = page(host, 3, R.id.live_new_user_list, 1);

        // With the room not live, the row's status badge is GONE, and a tap on its image opens the
        // profile instead of the player.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.live_new_item_status).getVisibility());
        list.getChildAt(0).findViewById(R.id.live_new_item_img).performClick();
        assertEquals(UserInfoHuachaActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHallsBannerOpensTheRoomItNames() {
        backend = SignedIn.as(10002);
        FragmentActivity host = openLiveTab();
        RecyclerView list = page(host, 1, R.id.live_hall_list, 2);
        View banner = host.findViewById(R.id.live_hall_top_banner_view);
        // The banner's first child is a ViewPager; the wait ends when the banner is visible and
        // that pager holds at least one page to click.
        TestBackend.idleUntil(() -> banner.getVisibility() == View.VISIBLE
                && ((ViewPager) ((android.view.ViewGroup) banner).getChildAt(0)).getChildCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        ((ViewPager) ((android.view.ViewGroup) banner).getChildAt(0)).getChildAt(0).performClick();
        // peekNextStartedActivity leaves the intent in place, so the wait does not consume what
        // getNextStartedActivity reads next.
        TestBackend.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RoomPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Drags a finger dy pixels down (up if negative) over the view. */
    private static void drag(View view, int dy) {
        // All four events share down time and event time t, with x fixed at 100 and only y moving.
        // For dy = -400 the y values are 500, 400, 100 and 100.
        long t = SystemClock.uptimeMillis();
        // Each step is {action, y offset}. dy / 4 uses integer division, so an odd dy is rounded
        // toward zero for the middle point.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 4}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}};
        for (int[] step : steps) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, 500 + step[1], 0));
        }
    }

    @Test
    public void aPullDownAfterAPullUpBringsTheHostsOfOnesCityFirstAndATapOpensTheRoom() {
        backend = SignedIn.as(10002);
        FragmentActivity host = openLiveTab();
        RecyclerView list = page(host, 2, R.id.live_nearby_grid, 2);
        // View type 1 at position 0 is the layout before the reload; the wait below ends when the
        // first row has another type.
        assertEquals(1, list.getAdapter().getItemViewType(0));
        // Both users get the same location only after the first load, so just the reload triggered
        // by the drags can see it.
        backend.findUser("uid", "10001").addProperty("location", "杭州");
        backend.findUser("uid", "10002").addProperty("location", "杭州");

        // The drags go to the list's parent, which handles the pull gestures: first up by 400 px,
        // then down by 400 px.
        drag((View) list.getParent(), -400);
        drag((View) list.getParent(), 400);
        TestBackend.idleUntil(() -> list.getAdapter().getItemViewType(0) != 1);
        list.layout(0, 0, 1080, 1920);
        // After the reload the new first row is tapped and must open the room player.
        list.getChildAt(0).performClick();
        assertEquals(RoomPlayerActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerDefinedTabListsOnlyTheRoomsFiledUnderIt() {
        backend = SignedIn.as(10002);
        // Two server tabs with ids 1 and 2 are set before the tab is built. Gson's fromJson parses
        // leniently, which accepts the unquoted keys and single quotes.
        UserManager.getInstance().setLiveTabs(new Gson().fromJson("[{id: '1', name: '热门'}, {id: '2', name: '新人'}]",
                new TypeToken<java.util.List<InitCfgResponse.LiveTab>>() { }.getType()));
        FragmentActivity host = openLiveTab();
        int[] counts = new int[2];
        for (int tab = 1; tab <= 2; tab++) {
            ((ViewPager) host.findViewById(R.id.home_content_viewpager)).setCurrentItem(tab + 2);
            String id = String.valueOf(tab);
            // The count is read only after that tab's page has its list and its refresh layout has
            // stopped refreshing, so it is the loaded count.
            TestBackend.idleUntil(() -> shownTab(host, id) != null && !((SmartRefreshLayout) shownTab(host, id).findViewById(R.id.smart_refresh_layout)).isRefreshing());
            counts[tab - 1] = ((RecyclerView) shownTab(host, id).findViewById(R.id.live_child_list)).getAdapter().getItemCount();
        }
        // Tab 1 must list one room and tab 2 none: only rooms filed under a tab's id appear in it.
        assertEquals("[1, 0]", java.util.Arrays.toString(counts));
    }

    /** The content of the server-defined tab with this id, once it is shown. */
    private static View shownTab(FragmentActivity host, String id) {
        // The pages are child fragments of fragment 0 in the host's manager, which is the
        // LiveHomeFragment added by openLiveTab.
        for (androidx.fragment.app.Fragment page : host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            // A page matches on its "tab" argument and counts only once its view holds the list.
            if (page instanceof LiveChildFragment && id.equals(page.getArguments().getString("tab")) && page.getView().findViewById(R.id.live_child_list) != null) {
                return page.getView();
            }
        }
        // null keeps the caller's idleUntil waiting.
        return null;
    }
}
