/*
 * Base class for hall tab fragments. Each load calls dispatchLazyInit and then setForceLoad(true).
 * The first load runs at once, and later ones run after an 800 ms delay on the main thread.
 * onResume reloads when the view is created and shown. setupIndicator builds a MagicIndicator tab
 * strip from titles and can bind it to a ViewPager. dispatchLazyInit and scrollToTop are empty
 * hooks for subclasses to override.
 */
package com.zenroro.club.sv.hall.fragment;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.view.PlaceholderLazyFragment;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleBoldNormalTransitionPagerTitleView;

public abstract class TabIndicatorFragment extends PlaceholderLazyFragment {
    /**
     * Set by subclasses before setupIndicator. getCount treats null as zero tabs, but getTitleView
     * reads the list directly.
     */
    protected List<String> titles;
    private boolean firstLoad = true;

    private void refresh() {
        // dispatchLazyInit runs before setForceLoad(true) on every load.
        dispatchLazyInit();
        setForceLoad(true);
    }

    @Override
    public void loadData() {
        if(firstLoad)
        {
            firstLoad = false;
            refresh();
        }
        else
        {
            // Only the first load is immediate; every later one, including those from onResume,
            // waits 800 ms on the main thread.
            ThreadUtils.postMainDelayed(new Runnable() {

                @Override
                public void run() {
                    refresh();
                }
            }, 800);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads only when isViewCreated and isShownToUser both return true.
        if(isViewCreated() && isShownToUser()) {
            loadData();
        }
    }

    public void dispatchLazyInit() {}

    protected void setupIndicator(final ViewPager viewPager, MagicIndicator indicator, int defaultIndex) {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {//返回Tab 数量
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {//返回 指示器标题
                ScaleBoldNormalTransitionPagerTitleView titleView = new ScaleBoldNormalTransitionPagerTitleView(context);
                titleView.setPadding(ScreenUtil.dip2px(5), 0, ScreenUtil.dip2px(5), 0);
                // The minimum scale is dip2px(14) / dip2px(19), about 14/19 or 0.74, so unselected
                // titles shrink toward a 14-size look against the 19 text size.
                titleView.setMinScale((float)ScreenUtil.dip2px(14)/ScreenUtil.dip2px(19));
                titleView.setText(titles.get(position));
                titleView.setTextSize(19);
                titleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                titleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                titleView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title selects the page at its position; with no ViewPager, the
                        // tap does nothing.
                        if (viewPager != null) {
                            viewPager.setCurrentItem(position);
                        }
                    }
                }));
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {//返回 指示器
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 9 dp width set below.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineHeight(ScreenUtil.dip2px(3.5f));
                linePagerIndicator.setLineWidth(ScreenUtil.dip2px(9));
                linePagerIndicator.setRoundRadius(ScreenUtil.dip2px(3.5f));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // With a single tab, the line is drawn transparent.
                if (getCount() == 1) {//只有一个Tab 的话隐藏指示线
                    linePagerIndicator.setColors(getResources().getColor(R.color.transparent));
                } else {
                    linePagerIndicator.setColors(getResources().getColor(R.color.indicator_line_color));
                }
                return linePagerIndicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Marks defaultIndex as selected before the pager, if any, is bound.
        indicator.onPageSelected(defaultIndex);
        if (viewPager != null) {
            ViewPagerHelper.bind(indicator,viewPager);
        }
    }

    /**
     * Empty by default; LiveChildFragment and LiveFollowFragment override it.
     */
    public void scrollToTop() {

    }

}
