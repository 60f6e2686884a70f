/*
 * Serves a fixed list of tab fragments to a ViewPager by position, and the page count is the list
 * size. Both destroyItem overloads are empty and replace FragmentPagerAdapter's detach step. A
 * page that scrolls out of range therefore keeps its fragment attached.
 */
package com.zenroro.club.sv.home.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private List<TabIndicatorFragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<TabIndicatorFragment> f) {
        super(fm);
        this.fragments = f;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {}


	/**
	 * ViewPager calls the ViewGroup overload, so leaving this one empty is what keeps pages
	 * attached.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}
}
