/*
 * Splits a gift list into pages of eight and builds a four-column GridView for each page, backed
 * by GiftGridViewAdapter over that page's slice. The constructor copies the list, fixes the page
 * count and sets the ViewPager's offscreen limit to that count. setPrimaryItem records the visible
 * grid so that callers can reach its adapter through getPrimaryItem. getItemPosition returns
 * POSITION_NONE, so the pager recreates its pages when the data set changes.
 */
package com.netease.nim.uikit.business.session.module.gift;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.Gift;
import com.tendcloud.dot.DotOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GiftPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Gift> actions;
    private final ViewPager viewPager;
    private final int gridViewCount;
    private View mCurrentView;
    private final AdapterView.OnItemClickListener giftOnItemListener;

    /**
     * Create a pager with fixed gridview layout.
     *
     * @param viewPager view pager
     * @param actions list actions
     */
    public GiftPagerAdapter(ViewPager viewPager, List<Gift> actions, AdapterView.OnItemClickListener giftOnItemListener) {
        this.context = viewPager.getContext();
        // The copy protects the page slices from later changes to the caller's list, but the Gift
        // objects are shared, so changes made to an item still reach the grids.
        this.actions = new ArrayList<>(actions);

        this.viewPager = viewPager;
        // 8 gifts per page
        gridViewCount = (actions.size() + 8 - 1) / 8;
        this.viewPager.setOffscreenPageLimit(gridViewCount);

        this.giftOnItemListener = giftOnItemListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The end index is clamped to the list size. With 17 gifts, page 2 covers indices 16 to 17
        // and holds one gift.
        int toIndex = (position + 1) * 8;
        toIndex = toIndex > actions.size() ? actions.size() : toIndex;

        final List<Gift> pageActions = actions.subList(position * 8, toIndex);

        final GridView gridView = new GridView(context);
        GiftGridViewAdapter gridViewAdapter = new GiftGridViewAdapter(context, pageActions);
        gridView.setAdapter(gridViewAdapter);
        gridView.setNumColumns(4);
        gridView.setSelector(R.color.transparent);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setGravity(Gravity.CENTER);
        // The tag records the page index of this grid.
        gridView.setTag(position);
        gridView.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener(giftOnItemListener));
        container.addView(gridView);
        return gridView;
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembers the currently shown grid so that callers can refresh just that page's adapter.
        mCurrentView = (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Destroying a page only detaches its grid; a new grid and adapter are built the next time
        // the page is instantiated.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return gridViewCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
