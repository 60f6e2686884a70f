/*
 * Hosts a ViewPager whose pages come from a data list and a factory; until both are set the pager
 * has zero pages. Changes to either go through refresh(), and because the adapter answers
 * POSITION_NONE, every page is rebuilt then. Any start method arms a self-reposting runnable that
 * turns one page per interval and wraps at the end. After that a touch only pauses the timer until
 * the finger lifts, and detaching stops the timer while reattaching restarts it.
 */
package com.zenroro.club.sv.base.ui.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * A paging banner: one page per data item, each built by the factory. Once started it moves to the
 * next page every few seconds and wraps from the last page to the first; a touch holds it.
 */
public class BannerView extends FrameLayout {

    public interface BannerViewFactory<T> {
        View createView(T data, int position, ViewGroup container);
    }

    /**
     * Milliseconds between automatic turns, and also the pause after a touch ends before turning
     * resumes.
     */
    private static final long LOOP_INTERVAL = 3000;

    private final ViewPager viewPager;
    private BannerViewFactory factory;
    private List dataList;
    /**
     * Set by startLoop and never cleared; it gates the touch pause and the restart on attach.
     */
    private boolean looping;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            if (count > 1) {
                // With 4 pages, page 3 goes to (3 + 1) % 4 = 0; with one page or none, nothing
                // moves.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // It reposts even when nothing moved, so pages added later start turning without
            // another start call.
            postDelayed(this, LOOP_INTERVAL);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new BannerAdapter());
    }

    public void setViewFactory(BannerViewFactory factory) {
        this.factory = factory;
        refresh();
    }

    public void setBannerFactory(BannerViewFactory factory) {
        setViewFactory(factory);
    }

    /** The banner shows the list it is given; removeItem removes from that same list. */
    public void setDataList(List dataList) {
        this.dataList = dataList;
        refresh();
    }

    public void removeItem(int position) {
        if (dataList != null && position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            refresh();
        }
    }

    public void refresh() {
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setViewPagerLayoutParams(int width, int height) {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.width = width;
        params.height = height;
        viewPager.setLayoutParams(params);
    }

    public void startLoop() {
        looping = true;
        // Removing first keeps a single pending runnable, so repeated starts don't make the pages
        // turn faster.
        removeCallbacks(loopRunnable);
        postDelayed(loopRunnable, LOOP_INTERVAL);
    }

    public void startPlay() {
        startLoop();
    }

    public void start() {
        startLoop();
    }

    private int getCount() {
        // Zero pages unless both the factory and the data are set, which keeps instantiateItem
        // from running without a factory.
        return factory == null || dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (looping) {
            // Every touch event cancels the pending turn; only UP or CANCEL rearms it, so a full
            // interval runs from the release.
            removeCallbacks(loopRunnable);
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                postDelayed(loopRunnable, LOOP_INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending turn so the runnable stops reposting while the view is off the window.
        removeCallbacks(loopRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (looping) {
            startLoop();
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return BannerView.this.getCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on every change of the data or the factory.
            return POSITION_NONE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The factory receives the raw list element, without any check against its type
            // parameter.
            View view = factory.createView(dataList.get(position), position, container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
