/*
 * Splits a gift list into pages of PAGE_SIZE and shows each page as a GridView in a ViewPager. The
 * constructor computes the page count, slices the gifts and inflates one page view per slice up
 * front. instantiateItem then gives the page its own GiftGridAdapter along with the shared click
 * and long-click listeners. Page views are kept for the adapter's lifetime and are only attached
 * and detached as the pager scrolls.
 */
package com.zenroro.club.sv.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.Gift;

import java.util.ArrayList;
import java.util.List;

public class GiftPagerAdapter extends PagerAdapter {
    public static int PAGE_SIZE = 8;
    private int pageCount = 0;

    private ArrayList<View> pageViews = new ArrayList<>();
    private List<ArrayList<Gift>> pageGifts = new ArrayList<>();

    private Context context;
    private List<Gift> gifts;
    private OnGiftClickListener listener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;

    private View primaryItem;

    public GiftPagerAdapter(Context context, List<Gift> gifts, OnGiftClickListener listener, AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.context = context;
        this.gifts = gifts;
        this.listener = listener;
        this.itemLongClickListener = itemLongClickListener;
        if (gifts != null) {
            int count = gifts.size();
            // Ceiling division: 19 gifts give (19 + 7) / 8 = 3 pages, and 0 gifts give 0. A null
            // list also leaves zero pages.
            pageCount = (count + PAGE_SIZE - 1) / PAGE_SIZE;
            splitIntoPages(this.gifts);
        }
        createPageViews(pageCount);
    }

    private void splitIntoPages(List<Gift> gifts) {
        int count = gifts.size();
        for (int i = 0; i < count; ) {
            ArrayList<Gift> pageGifts = new ArrayList<>();
            // The last page is cut at count, so 19 gifts become the slices 0–7, 8–15 and 16–18.
            int pageEnd = i + PAGE_SIZE > count ? count : i + PAGE_SIZE;

            for (int j = i; j < pageEnd; j++) {
                pageGifts.add(gifts.get(j));
            }

            this.pageGifts.add(pageGifts);

            i += PAGE_SIZE;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in pageViews and is added again when the page returns.
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        // pageViews holds one view per slice, so this equals pageCount.
        return pageViews.size();
    }

    public View getPrimaryItem() {
        return primaryItem;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are destroyed and instantiated again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView pageView = (GridView) pageViews.get(position);
        pageView.setOnItemLongClickListener(itemLongClickListener);
        // A fresh grid adapter, bound to this page's slice, is set each time the page is attached.
        pageView.setAdapter(new GiftGridAdapter(context, pageGifts.get(position), listener));
        container.addView(pageView);
        // The page view itself serves as the key object, which is why isViewFromObject compares by
        // identity.
        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Tracks the page the pager currently shows. getPrimaryItem returns it, or null before the
        // first call.
        primaryItem = (View) object;
    }

    private void createPageViews(int count) {
        int i = 0;
        LayoutInflater inflater = LayoutInflater.from(context);
        while (i < count) {
            View pageView = inflater.inflate(R.layout.gift_page_layout, null);
            pageViews.add(pageView);
            i++;
        }
    }

    public interface OnGiftClickListener {
        void onGiftClick(Gift gift);
    }
}
