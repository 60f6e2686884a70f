package com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager;

import android.view.View;

/**
 * Holds the contract between a HeaderViewPager and the page shown under its header.
 */
public class HeaderViewPager2 {

    /** A page under the header: the view whose scrolling decides when the header may come back. */
    public interface ScrollableChild {
        View getScrollableView();
    }
}
