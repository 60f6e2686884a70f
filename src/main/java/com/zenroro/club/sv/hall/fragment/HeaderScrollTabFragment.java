package com.zenroro.club.sv.hall.fragment;

import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPager;

/**
 * Adds only the HeaderViewPager.ScrollableChild contract and leaves its methods to concrete
 * subclasses.
 */
public abstract class HeaderScrollTabFragment extends TabIndicatorFragment implements HeaderViewPager.ScrollableChild {

}
