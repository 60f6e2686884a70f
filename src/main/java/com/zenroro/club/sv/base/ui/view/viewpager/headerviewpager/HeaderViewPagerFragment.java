package com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager;

import com.zenroro.club.sv.base.ui.view.LazyFragment;

/**
 * A lazily built page under a HeaderViewPager's header.
 */
public abstract class HeaderViewPagerFragment extends LazyFragment implements HeaderViewPager.ScrollableChild {

    /** Pages load when their content is built (initContentView). */
    @Override
    public void loadData() {
    }
}
