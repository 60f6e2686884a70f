package com.zenroro.club.sv.home.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;
import androidx.fragment.app.j_2;

import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;

import java.util.List;

public class HomePagerAdapter extends j_2 {

    private List<TabIndicatorFragment> fragments;

    public HomePagerAdapter(g_2 fm, List<TabIndicatorFragment> f) {
        super(fm);
        this.fragments = f;
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Both overloads are no-ops, so neither path runs the superclass teardown. A page fragment,
     * once added, stays attached.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}
}
