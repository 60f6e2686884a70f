/*
 * Adapts the pull-to-refresh base to a ListView. createRefreshableView builds a list that forwards
 * every scroll change to onRefreshableViewScrolled, and isReadyForPullDown and isReadyForPullUp
 * tell the base whether the list sits at its top or bottom edge. Both edge checks read the list's
 * current children, so they only give meaningful answers after layout.
 */
package com.zenroro.club.sv.base.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullToRefreshBase over a ListView. The list reports each scroll, so scroll load starts as soon
 * as its last row shows, whatever scroll listener the screen sets on the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * Passes null attributes so that both constructors build through the same base path.
     */
    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                // super runs first, so the scroll position is already updated when the base is
                // told.
                super.onScrollChanged(l, t, oldl, oldt);
                onRefreshableViewScrolled();
            }
        };
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        // An empty list counts as at its top. Otherwise position 0 must be showing with its top
        // not above the top padding: with padding 8 and a first child at top 0, 0 >= 8 fails, so
        // pull-down is not ready.
        return list.getCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null
                && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        // The list is not ready when it is empty or when its last adapter row is not yet on
        // screen.
        if (count == 0 || list.getLastVisiblePosition() < count - 1) {
            return false;
        }
        // getChildAt takes an index among visible children, so the last row's index is last
        // visible minus first visible; rows 7 to 12 showing gives index 5.
        int last = list.getLastVisiblePosition() - list.getFirstVisiblePosition();
        return list.getChildAt(last) != null
                && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
