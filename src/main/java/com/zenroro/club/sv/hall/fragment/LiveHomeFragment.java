/*
 * Hosts the live home pager: follow, hall and nearby pages, then one page per live tab stored in
 * UserManager, then a final nearby page, with the hall page at index 1 selected first. Page
 * changes go through selectTab, which records currentIndex and, for users whose gender value is 2,
 * shows the start-live button only on the hall page. This fragment's own visibility changes are
 * forwarded to the hall page to stop or resume its list video, and scrollToTop is passed on to the
 * current page. initContentView must run initViews, then initTopBar, then selectTab(1), since each
 * step uses views or fields the earlier one sets.
 */
package com.zenroro.club.sv.hall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.zenroro.club.sv.room.entry.LiveStartChecker;
import com.zenroro.club.sv.user.UserManager;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class LiveHomeFragment extends TabIndicatorFragment implements View.OnClickListener {
    /**
     * Pager order follows this list; the fixed pages are added first, so index 1 is the
     * LiveHallFragment.
     */
    private ArrayList<TabIndicatorFragment> pageFragments = new ArrayList<>();
    //顶部栏
    private View searchView;
    private View rankView;
    private ViewPager contentPager;
    private HomePagerAdapter pagerAdapter;
    private ImageView openLiveImage;
    private WeakReference<Activity> activityRef;

    private void initTopBar(View view) {
        activityRef = new WeakReference<>(getActivity());
        rankView = view.findViewById(R.id.home_top_rank);
        searchView = view.findViewById(R.id.home_top_search);

        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOffscreenPageLimit(0);
        openLiveImage = (ImageView) view.findViewById(R.id.home_open_live_img);
        // The start-live button shows only for gender 2; selectTab later hides it on every page
        // except the hall.
        if (UserManager.getInstance().getGender() == 2) {
            openLiveImage.setVisibility(View.VISIBLE);
        } else {
            openLiveImage.setVisibility(View.GONE);
        }
        // refresh only attaches this fragment as click listener to the three top-bar views, each
        // wrapped by DotOnclickListener.
        refresh();
    }

    private void refresh() {
        rankView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        searchView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        openLiveImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    public static LiveHomeFragment newInstance() {
        Bundle args = new Bundle();
        LiveHomeFragment fragment = new LiveHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts at -1 so the first selectTab(1) from initContentView is never skipped as a repeat.
     */
    private int currentIndex = -1;

    /**
     * Ignores a repeat of the current position. It is also called from onPageSelected, so swipes
     * and programmatic selection share this path and keep currentIndex in step with the pager.
     */
    public void selectTab(int position) {
        if (currentIndex == position) {
            return;
        }
        if (UserManager.getInstance().getGender() == 2) {
            if (position != 1) {
                openLiveImage.setVisibility(View.GONE);
            } else {
                openLiveImage.setVisibility(View.VISIBLE);
            }
        }
        contentPager.setCurrentItem(position);
        currentIndex = position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 10003 with RESULT_OK switches the pager to the hall page.
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            contentPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_top_rank:
                JumpHelper.openH5Page(activityRef.get(), "", UserManager.getInstance().getRankH5Url(), false, true);
                break;
            case R.id.home_top_search:
                startActivity(new Intent(activityRef.get(), SearchUserActivity.class));
                break;
            case R.id.home_open_live_img:
                // Fast repeated taps are dropped before the anchor check starts.
                if (!DoubleUtils.isFastDoubleClick()) {
                    LiveStartChecker.checkAnchor(new WeakReference<>(activityRef.get()));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void markInvisible() {
        super.markInvisible();
        // Only the hall page plays list video, so hiding this fragment stops playback only when
        // that page is current; markVisible mirrors this by retrying autoplay.
        if (currentIndex == 1) {
            TabIndicatorFragment fragment = pageFragments.get(currentIndex);
            if (fragment instanceof LiveHallFragment) {
                ((LiveHallFragment) fragment).refresh();
            }
        }
    }

    @Override
    protected void markVisible() {
        super.markVisible();
        if (currentIndex == 1) {
            TabIndicatorFragment fragment = pageFragments.get(currentIndex);
            if (fragment instanceof LiveHallFragment) {
                ((LiveHallFragment) fragment).autoPlayVisible();
            }
        }
    }

    @Override
    public void scrollToTop() {
        // Guards against -1 before any tab is selected and against an index past the page list.
        if (currentIndex >= 0 && currentIndex < pageFragments.size()) {
            TabIndicatorFragment fragment = pageFragments.get(currentIndex);
            if (fragment != null) {
                fragment.scrollToTop();
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_home, container, false);
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        initViews(view);
        initTopBar(view);
        selectTab(1);
    }

    private void initViews(View view) {
        // Titles run parallel to pageFragments: three empty titles for the fixed pages, one title
        // per live tab name, and an empty title for the last page.
        titles = new ArrayList<>();
        titles.add("");
        titles.add("");
        titles.add("");
        contentPager = (ViewPager) view.findViewById(R.id.home_content_viewpager);
        pageFragments.add(LiveFollowFragment.newInstance());
        pageFragments.add(LiveHallFragment.newInstance());
        pageFragments.add(NearbyFragment.newInstance());
        //动态标签
        List<InitCfgResponse.LiveTab> liveTabs = UserManager.getInstance().getLiveTabs();
        if (liveTabs != null && liveTabs.size() > 0) {
            for (InitCfgResponse.LiveTab tab : liveTabs) {
                titles.add(tab.getName());
                pageFragments.add(LiveChildFragment.newInstance(tab.getId()));
            }
            UserManager.getInstance().setLiveTabs(null);
        }
        titles.add("");
        pageFragments.add(LiveNearbyFragment.newInstance());
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.home_top_title_layout);
        setupIndicator(contentPager, magicIndicator, 1);
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves pages straight from pageFragments. destroyItem is empty, so pages that leave the
     * offscreen range are not detached and keep their views.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
