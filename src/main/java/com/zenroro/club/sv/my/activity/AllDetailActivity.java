/*
 * Shows a tabbed list of detail records: a ViewPager holds four AllDetailChildFragment pages, each
 * created with a type key, and a MagicIndicator title strip both follows and drives it. The first
 * three tabs are fixed as all, get and cost. The fourth depends on gender: 1 gives a recharge tab
 * ("pay"), and any other value gives an earnings tab ("cash"). titles and fragments are parallel
 * lists read by both the pager adapter and the navigator adapter, so index i of one must match
 * index i of the other.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.my.fragment.AllDetailChildFragment;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;

/**
 * 全部明细记录
 */

public class AllDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Tab labels, kept the same length and order as fragments.
     */
    private List<String> titles = new ArrayList<String>();
    private List<AllDetailChildFragment> fragments;

    /**
     * Both lists must be filled before the pager adapter is set, since the adapter reads their
     * sizes and entries.
     */
    public void initView() {
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("明细");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        titles.add("全部");
        titles.add("获得");
        titles.add("消耗");
        fragments = new ArrayList<AllDetailChildFragment>();
        fragments.add(AllDetailChildFragment.newInstance("all"));
        fragments.add(AllDetailChildFragment.newInstance("get"));
        fragments.add(AllDetailChildFragment.newInstance("cost"));
        // The gender check adds the fourth title and its fragment together, keeping the two lists
        // aligned.
        if(UserManager.getInstance().getGender() == 1){
            titles.add("充值");
            fragments.add(AllDetailChildFragment.newInstance("pay"));
        }else{
            titles.add("收益");
            fragments.add(AllDetailChildFragment.newInstance("cash"));
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.activity_all_detail_content_viewpager);
        viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
        MagicIndicator titleLayout = (MagicIndicator) findViewById(R.id.activity_all_detail_title_layout);
        // Offset 0 marks the first tab in the indicator, matching the pager's initial item.
        bindIndicator(viewPager, titleLayout, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_detail);
        initView();
    }


    /**
     * Serves the prebuilt fragments from the list instead of creating new ones in getItem.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter{

        DetailPagerAdapter(FragmentManager fm) {
            super(fm);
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
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * The empty override skips the superclass, so pages that scroll off screen keep their
         * fragments attached and their state; here that means at most four pages stay alive.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁已创建的页面
        }
    }

    /**
     * Links navigator and pager in both directions: tapping a title moves the pager, and the
     * pager's scroll events are forwarded to the indicator. offset is the tab shown as selected at
     * start.
     */
    private void bindIndicator(final ViewPager pager, final MagicIndicator indicator, int offset) {
        CommonNavigator mNavigator = new CommonNavigator(this);
        mNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
                // 13 over 16 gives about 0.81, so unselected titles shrink toward a 13-size look
                // from the 16 text size; dip2px rounding can shift the ratio slightly.
                float minScale = ((float) ScreenUtil.dip2px(13)) / ScreenUtil.dip2px(16);
                titleView.setMinScale(minScale);
                titleView.setText(titles.get(position));
                titleView.setTextSize(16);
                // Each title gets an equal share of the screen width; with four tabs on a 1080px
                // screen, each is 270px wide.
                titleView.setWidth((int) (ScreenMetrics.screenWidth / titles.size()));

                titleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                titleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                titleView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pager.setCurrentItem(position);
                    }
                }));
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 20dp width instead of the title's
                // width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dip2px(3));
                indicator.setLineWidth(ScreenUtil.dip2px(20));
                indicator.setRoundRadius(ScreenUtil.dip2px(1.5f));
                // The line's start edge accelerates and its end decelerates, so the line stretches
                // during a swipe and then catches up.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                return indicator;
            }
        });
        indicator.setNavigator(mNavigator);
        // Without this forwarding, the indicator would not follow swipes on the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
        // Sets the indicator's starting selection directly, since the listener above only reports
        // later page changes.
        indicator.onPageSelected(offset);
    }
}
