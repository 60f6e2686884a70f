/*
 * Checks the refresh and load-more behaviour of PullToRefreshListView, with counters bumped by its
 * listener. A pull must pass the header height to refresh, and while a refresh runs, further pulls
 * are ignored until onPullDownRefreshComplete. Scroll loading fires when the end of the list is
 * laid out and stops after setHasMoreData(false). layout() measures and places the view at 480 x
 * 800, and in the second test it is also what triggers the end-of-list check.
 */
package com.zenroro.club.sv.base.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A pull down past the header refreshes once until completed; reaching the end loads more while there is more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView view;
    /**
     * Counts onRefresh and onLoadMore calls; JUnit creates a new instance for each test, so both
     * start at zero.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        // The onRefresh/onLoadMore shape, as RoomRankActivity and LianMaiManagerDialog implement it.
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                loads++;
            }
        });
    }

    private void layout() {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * A down at fromY, four moves in equal quarters 10 ms apart, and an up at toY at 50 ms, all at
     * x 100.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownRefreshesOnceUntilCompleted() {
        layout();
        drag(100, 160); // header pulled to 30 of 60 px: released too early
        assertEquals(0, refreshes);
        // A 300 px drag pulls well past the header, so releasing starts a refresh.
        drag(100, 400);
        assertEquals(1, refreshes);
        drag(100, 400); // still refreshing
        assertEquals(1, refreshes);
        // Completing the refresh is what allows the next pull to refresh again.
        view.onPullDownRefreshComplete();
        drag(100, 400);
        assertEquals(2, refreshes);
    }

    @Test
    public void scrollLoadAtTheEndStopsWithoutMoreData() {
        // Pull-up loading is off, so only reaching the end of the list can call onLoadMore.
        view.setPullLoadEnabled(false);
        view.setScrollLoadEnabled(true);
        view.getRefreshableView().setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        layout();
        // Three rows fit in 800 px, so the first layout already reaches the end of the list and
        // starts one load.
        assertEquals(1, loads);
        layout(); // still loading
        assertEquals(1, loads);
        // Clearing the more-data flag before completing the load keeps the next layout from
        // starting another load.
        view.setHasMoreData(false);
        view.onPullUpRefreshComplete();
        // requestLayout makes the next layout() really lay the list out again, so the end check
        // runs once more.
        view.getRefreshableView().requestLayout();
        layout();
        assertEquals(1, loads);
        // Scroll loading never goes through onRefresh.
        assertEquals(0, refreshes);
    }
}
