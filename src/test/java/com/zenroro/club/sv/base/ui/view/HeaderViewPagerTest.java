/*
 * Checks that HeaderViewPager scrolls its 200 px header away on an upward drag, and brings it back
 * only when the scrollable page is already at its top. The test lays out a 480 x 800 pager holding
 * a header View and a ScrollView with 3000 px of content. It registers the ScrollView as the
 * current scrollable child and records each onScroll report as currentY/maxY. The drag helper
 * sends synthetic touches through dispatchTouchEvent, so the pager's own touch interception
 * decides who scrolls.
 */
package com.zenroro.club.sv.base.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Dragging up hides the header and reports (y, header height); it comes back only once the page is at its top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderViewPagerTest {

    /**
     * Sends a down, five moves spaced evenly from fromY to toY 10 ms apart, and an up at 60 ms,
     * all at x 50. For example, 600 to 100 moves in steps of 100 px.
     */
    private void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void headerScrollsAwayAndBackWithThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeaderViewPager pager = new HeaderViewPager(activity, null);
        // A 200 px header; this height is the maxY in every report and the furthest the pager can
        // scroll.
        pager.addView(new View(activity), new LinearLayout.LayoutParams(-1, 200));
        final ScrollView page = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(3000);
        page.addView(content);
        pager.addView(page, new LinearLayout.LayoutParams(-1, -1));
        pager.setCurrentScrollableContainer(new HeaderViewPager.ScrollableChild() {
            @Override
            public View getScrollableView() {
                return page;
            }
        });
        final List<String> reports = new ArrayList<>();
        pager.setOnScrollListener(new HeaderViewPager.OnHeaderScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                reports.add(currentY + "/" + maxY);
            }
        });
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        // The page gets the whole 800 px, so hiding the header means scrolling the pager rather
        // than resizing the page.
        assertEquals(800, page.getMeasuredHeight());

        // A 500 px upward drag is more than the 200 px header, so the pager stops at its maximum
        // scroll of 200.
        drag(pager, 600, 100);
        assertEquals(200, pager.getScrollY());
        assertEquals("200/200", reports.get(reports.size() - 1));

        // With the page scrolled 500 px down, a downward drag scrolls the page first, so the
        // header stays hidden.
        page.scrollTo(0, 500);
        drag(pager, 100, 300);
        assertEquals(200, pager.getScrollY());

        drag(pager, 300, 300); // a touch stops the page's fling from that drag
        // With the page now at its top, a 300 px downward drag brings the header fully back, to
        // scroll 0.
        page.scrollTo(0, 0);
        drag(pager, 100, 400);
        assertEquals(0, pager.getScrollY());
        assertEquals("0/200", reports.get(reports.size() - 1));
    }
}
