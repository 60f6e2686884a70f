package com.zenroro.club.sv.base.ui.view.smartrefresh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The app's shared handling of its refresh lists. setup (also bind, configure, initRefreshLayout,
 * setupRefresh) turns pull-down refresh on, leaves load more as the screen set it and does the first
 * refresh (the screens that call it load nothing else at start); autoRefresh
 * (also initialRefresh, startRefresh) refreshes as if pulled, which calls the screen's refresh
 * listener; scrollToTopAndRefresh (also resetRefresh) first brings the list back to its top.
 */
public class SmartRefreshHelper {

    public static void setup(SmartRefreshLayout layout) {
        layout.setEnableRefresh(true);
        layout.autoRefresh();
    }

    public static void bind(SmartRefreshLayout layout) {
        setup(layout);
    }

    public static void configure(SmartRefreshLayout layout) {
        setup(layout);
    }

    public static void initRefreshLayout(SmartRefreshLayout layout) {
        setup(layout);
    }

    public static void setupRefresh(SmartRefreshLayout layout) {
        setup(layout);
    }

    public static void autoRefresh(SmartRefreshLayout layout) {
        layout.autoRefresh();
    }

    public static void initialRefresh(SmartRefreshLayout layout) {
        autoRefresh(layout);
    }

    public static void startRefresh(SmartRefreshLayout layout) {
        autoRefresh(layout);
    }

    public static void scrollToTopAndRefresh(SmartRefreshLayout layout) {
        View content = layout.getChildCount() > 0 ? layout.getChildAt(0) : null;
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).scrollToPosition(0);
        } else if (content != null) {
            content.scrollTo(0, 0);
        }
        autoRefresh(layout);
    }

    public static void resetRefresh(SmartRefreshLayout layout) {
        scrollToTopAndRefresh(layout);
    }
}
