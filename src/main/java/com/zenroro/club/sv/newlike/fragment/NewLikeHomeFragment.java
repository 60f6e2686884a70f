/*
 * Hosts the home tab area: a ViewPager whose tab titles are drawn by a MagicIndicator, plus
 * search, ranking and sign-in buttons. initContentView builds the pager and title strip, then
 * attaches the adapter and selects tab 0. The single "遇见" tab holds the girl recommend fragment
 * for gender 2 and the boy fragment otherwise. currentTab follows the shown page through
 * selectTab, and scrollToTop forwards to the fragment at that index, while refresh and
 * showSigninIcon toggle the sign-in icon.
 */
package com.zenroro.club.sv.newlike.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.zenroro.club.sv.user.UserManager;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleBoldNormalTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

/**
 * 选项卡fragment
 */
public class NewLikeHomeFragment extends TabIndicatorFragment implements View.OnClickListener{

    /**
     * Serves pages straight from the list it is given; the outer fragment passes its own fragments
     * field, so both read the same list.
     */
    public class HomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private List<TabIndicatorFragment> fragments = new ArrayList<>();

        HomePagerAdapter(FragmentManager fm, ArrayList<TabIndicatorFragment> fragments) {
            super(fm);
            // Replaces the empty default with the caller's list, so the adapter and the outer
            // fragment share it.
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * The empty body skips the base class's detach, so a page's fragment stays attached after
         * it leaves the offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    private View rankButton;
    private View searchButton;

    private ArrayList<TabIndicatorFragment> fragments = new ArrayList<TabIndicatorFragment>();
    private HomePagerAdapter pagerAdapter;
    private ViewPager contentPager;
    private MagicIndicator tabIndicator;
    private View signinIcon;
    /**
     * Stays -1 until selectTab runs; scrollToTop ignores any value outside the fragment list.
     */
    private int currentTab = -1;
    private WeakReference<Activity> activityRef;

    private void bindTabClicks() {
        // Both buttons send their clicks to onClick through the wrapped listener.
        rankButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        searchButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    public static NewLikeHomeFragment newInstance() {
        Bundle bundle = new Bundle();
        NewLikeHomeFragment fragment = new NewLikeHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Selecting the page already shown does nothing; swipes also arrive here through
     * onPageSelected, so currentTab follows the pager either way.
     */
    public void selectTab(int position) {
        if (currentTab == position)
            return;
        contentPager.setCurrentItem(position);
        currentTab = position;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_like, container, false);
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        activityRef = new WeakReference<Activity>(getActivity());
        // The pager must exist before initViews sets its adapter, and selectTab(0) runs last so
        // the pager has a page to select.
        initContent(view);
        initViews(view);
        selectTab(0);
    }

    private void initContent(View rootView) {
        contentPager = (ViewPager) rootView.findViewById(R.id.home_content_viewpager);
        // Keeps one page on each side of the shown one alive.
        contentPager.setOffscreenPageLimit(1);
        // titles is inherited. It holds one entry per fragment, and the indicator's getCount() reads its
        // size.
        titles = new ArrayList<String>();
        titles.add("遇见");
        TabIndicatorFragment fragment;
        // Gender 2 gets the girl recommend fragment; any other value gets the boy fragment, both
        // with type 1.
        if (UserManager.getInstance().getGender() == 2) {
            fragment = NewLikeRecommendGirlFragment.newInstance(1);
        } else {
            fragment = NewLikeBoyFragment.newInstance(1);
        }
        // The fragments field outlives the view, so a rebuilt view on the same instance keeps its
        // single entry instead of adding another.
        if (fragments.isEmpty())
            fragments.add(fragment);
        tabIndicator = (MagicIndicator) rootView.findViewById(R.id.home_top_title_layout);
        // Index 0 is marked selected in the title strip from the start.
        setupIndicator(contentPager, tabIndicator, 0);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and title taps both reach here, so currentTab matches the shown page.
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        signinIcon = rootView.findViewById(R.id.signin_icon);
        signinIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // The icon is made visible only when the user manager's isHidden() is true; otherwise it
        // keeps its layout visibility.
        showSigninIcon();

    }

    private void initViews(View rootView) {
        rankButton = rootView.findViewById(R.id.home_top_rank);
        searchButton = rootView.findViewById(R.id.home_top_search);
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments);
        contentPager.setAdapter(pagerAdapter);
        bindTabClicks();
    }


    /**
     * 配置菜单
     */
    @Override
    protected void setupIndicator(final ViewPager pager, MagicIndicator tabIndicator, int itemIndex) {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null title list gives zero tabs.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context) {
                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight);
                        View customLayout = getBadgeView();
                        if (customLayout != null) {
                            // As a title enters, its badge moves from 2 dp down to 0 and from 0 to
                            // 4 dp right, and leaving reverses this. Example: halfway through, it
                            // sits 1 dp down and 2 dp right.
                            customLayout.setTranslationY(ScreenUtil.dip2px(2f) * (1 - enterPercent));
                            customLayout.setTranslationX(ScreenUtil.dip2px(4f) * enterPercent);
                        }
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight);
                        View customLayout = getBadgeView();
                        if (customLayout != null) {
                            customLayout.setTranslationY(ScreenUtil.dip2px(2f) * leavePercent);
                            customLayout.setTranslationX(ScreenUtil.dip2px(4f) * (1 - leavePercent));
                        }
                    }
                };
                ScaleBoldNormalTransitionPagerTitleView titleTransitionPagerTitleView = new ScaleBoldNormalTransitionPagerTitleView(context);
                titleTransitionPagerTitleView.setPadding(ScreenUtil.dip2px(5), 0, ScreenUtil.dip2px(5), 0);
                // The ratio 14/19, about 0.74, shrinks an unselected title to 14/19 of its
                // selected 19 size.
                titleTransitionPagerTitleView.setMinScale((float) ScreenUtil.dip2px(14) / ScreenUtil.dip2px(19));
                titleTransitionPagerTitleView.setText(titles.get(index));
                titleTransitionPagerTitleView.setTextSize(19);
                titleTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                titleTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                titleTransitionPagerTitleView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager, which then updates the indicator and
                        // currentTab.
                        pager.setCurrentItem(index);
                    }
                }));

                badgePagerTitleView.setInnerPagerTitleView(titleTransitionPagerTitleView);
                // Badges stay visible after their tab is selected.
                badgePagerTitleView.setAutoCancelBadge(false);
                return badgePagerTitleView;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 9 dp width instead of the title width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setLineHeight(ScreenUtil.dip2px(3.5f));
                // 下面是宽度的适配
                linePagerIndicator.setLineWidth(ScreenUtil.dip2px(9));
                linePagerIndicator.setRoundRadius(ScreenUtil.dip2px(3.5f));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // With a single tab the underline is painted transparent, so no line shows.
                if (getCount() == 1) {
                    linePagerIndicator.setColors(getResources().getColor(R.color.transparent));
                } else {
                    linePagerIndicator.setColors(getResources().getColor(R.color.indicator_line_color));
                }
                return linePagerIndicator;
            }
        });
        tabIndicator.setNavigator(commonNavigator);
        // Binds pager scrolling to the strip, so title scaling and the line follow swipes.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(tabIndicator, pager);
        // Marks the given index selected before the pager has reported any page change.
        tabIndicator.onPageSelected(itemIndex);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_top_search://查找
                Intent intent = new Intent(activityRef.get(), SearchUserActivity.class);
                // Opens the user search screen from the host activity.
                activityRef.get().startActivity(intent);
                break;
            case R.id.home_top_rank:
                // Opens the ranking URL from the user manager as an H5 page.
                JumpHelper.openH5Page(activityRef.get(), "", UserManager.getInstance().getRankH5Url(), false, true);
                break;
            case R.id.signin_icon:
                // The cast requires the host to be HomeActivity; the sign-in config request is
                // sent only while the activity is still referenced.
                if (activityRef != null && activityRef.get() != null) {
                    ((HomeActivity) activityRef.get()).requestSignedCfg();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void scrollToTop() {
        // Does nothing before a tab is selected or when the index is past the end of the list.
        if (currentTab < 0 || currentTab >= fragments.size())
            return;
        TabIndicatorFragment fragment = fragments.get(currentTab);
        if (fragment != null)
            fragment.scrollToTop();
    }

    public void refresh() {
        if (signinIcon != null) {
            // Hides the sign-in icon; it comes back only through showSigninIcon.
            signinIcon.setVisibility(View.GONE);
        }
    }

    public void showSigninIcon() {
        if (signinIcon != null && UserManager.getInstance().isHidden()) {
            signinIcon.setVisibility(View.VISIBLE);
        }
    }
}
