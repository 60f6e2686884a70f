/*
 * Hosts the community tab. It has a top bar with rank, search and publish buttons, a horizontal
 * list of top entries from the server, and a pager of two child tabs under a scaling title
 * indicator. initContentView builds the top bar before the pages and then selects tab 0. The top
 * entries are fetched by refresh when the base class calls dispatchLazyInit, and each success
 * passes either the server list or null to the adapter. currentIndex tracks the visible page so
 * scrollToTop can forward to that child, and each page change also hands the child to the header
 * pager as its scrollable container.
 */
package com.zenroro.club.sv.newlike.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPager;
import com.zenroro.club.sv.bean.PageJumpModel;
import com.zenroro.club.sv.bean.http.CommunityTopResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.hall.fragment.HeaderScrollTabFragment;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.zenroro.club.sv.newlike.adapter.CommunityTopAdapter;
import com.zenroro.club.sv.share2.HomeShareDialog;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleBoldNormalTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class CommunityFragment extends TabIndicatorFragment implements View.OnClickListener{
    private WeakReference<Activity> activityRef;

    /* 社区推荐 */
    private HeaderViewPager headerViewPager;
    /**
     * Child pages in tab order; each index matches titles and the pager position, and the list is
     * filled once in initPages.
     */
    private List<HeaderScrollTabFragment> fragments = new ArrayList<>();
    /**
     * Starts at -1 so the first selectTab(0) in initContentView is not skipped as a repeat.
     */
    private int currentIndex = -1;
    private ViewPager viewPager;
    private MagicIndicator indicator;

    /* 顶部部分 */
    private RecyclerView topList;
    private CommunityTopAdapter topAdapter;
    private HomeShareDialog publishDialog;

    private void refresh() {
         /* 获取社区主页的头部数据 */
        HashMap<String, String> params = CommonUtils.getAuthParams();
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/users/comunity"), requestParams, new ApiResponseHandler(CommunityTopResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // isAdded guards getString, which throws when the fragment is not attached; the
                // toast is simply skipped once detached.
                if(isAdded()) {
                    CommonUtils.showToast(getString(R.string.fail_to_net));
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse httpResponse) {
                // Every success response ends in setTopData, with null when the result is not 1 or
                // the data is missing.
                if (httpResponse.getResult() == 1) {
                    CommunityTopResponse response = (CommunityTopResponse) httpResponse;
                    if (response.getData() != null) {
                        // 设置列表
                        setTopData(response.getData());
                    } else {
                        // 设置列表
                        setTopData(null);
                    }
                } else {
                    // 设置列表
                    setTopData(null);
                }
            }
        });
    }

    public static CommunityFragment newInstance() {
        // The arguments bundle is empty; the fragment takes no parameters.
        Bundle args = new Bundle();
        CommunityFragment fragment = new CommunityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_top_rank:
                // 富豪榜H5界面
                JumpHelper.openH5Page(activityRef.get(), "", UserManager.getInstance().getRankH5Url(), false, true);
                break;
            case R.id.home_top_search:
                Intent searchIntent = new Intent(activityRef.get(), SearchUserActivity.class);
                activityRef.get().startActivity(searchIntent);
                break;
            case R.id.sweet_circle_public_btn:
                // Publishing depends on JumpHelper.canAccessFeature(6); when it returns false,
                // nothing opens.
                if (!JumpHelper.canAccessFeature(6)) {
                    return;
                }
                // The share dialog is built on the first tap and reused for later taps.
                if (publishDialog == null) {
                    publishDialog = new HomeShareDialog(activityRef.get());
                }
                publishDialog.show();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (topAdapter != null) {
            // Top list animations pause both when the fragment stops and when it is marked
            // invisible. The reload on a visible resume or show un-pauses them through setItems.
            topAdapter.setAnimationsPaused(true);
        }
    }

    @Override
    protected void markInvisible() {
        super.markInvisible();
        // Same pause as in onStop, applied when the base class marks the fragment invisible.
        if (topAdapter != null) {
            topAdapter.setAnimationsPaused(true);
        }
    }

    @Override
    public void dispatchLazyInit() {
        // Only the top list is requested here; the pager's pages come from the child fragments.
        refresh();
    }

    @Override
    public void scrollToTop() {
        HeaderScrollTabFragment fragment;
        // The bounds check covers the starting value -1 and an empty page list, in which case
        // nothing scrolls.
        if(currentIndex >= 0 && currentIndex < fragments.size()) {
            fragment = fragments.get(currentIndex);
            if(fragment != null) {
                fragment.scrollToTop();
            }
        }
    }

    /**
     * 初始化顶部菜单栏(搜索/富豪榜/最新上线列表)
     */
    private void initTopBar(View contentView) {
        View rankButton = contentView.findViewById(R.id.home_top_rank);
        View searchButton = contentView.findViewById(R.id.home_top_search);
        rankButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        searchButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        topList = contentView.findViewById(R.id.community_top_list);
        // 自定义分隔器
        topList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the first item gets a left inset of one card width, so the row starts one
                // card in from the edge and later items follow with no gap.
                int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition == 0) {
                    outRect.left = CommunityTopAdapter.cardWidth;
                } else {
                    outRect.left = 0;
                }
            }
        });
        // The adapter is created before the first response can arrive, because setTopData calls it
        // without a null check.
        topAdapter = new CommunityTopAdapter(activityRef.get());
        // Not focusable in touch mode, so the list does not take focus on touch.
        topList.setFocusableInTouchMode(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityRef.get());
        // Horizontal layout makes the top entries scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topList.setLayoutManager(linearLayoutManager);

        topList.setAdapter(topAdapter);
        View publish = contentView.findViewById(R.id.sweet_circle_public_btn);
        publish.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    private void setTopData(List<PageJumpModel> items) {
        // Relies on initTopBar having run, since topAdapter is created there.
        topAdapter.setItems(items);
    }

    public void selectTab(int index) {
        // Repeating the current index is ignored. Swipes go through onPageSelected, which also
        // updates currentIndex.
        if (currentIndex == index) {
            return;
        }
        // For selectTab(0) at startup the pager is already on page 0, so setCurrentItem fires no
        // onPageSelected; the assignment below is what moves currentIndex from -1 to 0.
        viewPager.setCurrentItem(index);
        currentIndex = index;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    protected void initContentView(View contentView, Bundle savedInstanceState) {
        // Created before initTopBar because the adapter, layout manager and click handlers all
        // read the activity from this reference.
        activityRef = new WeakReference<>(getActivity());
        // Order matters: selectTab needs viewPager, which initPages creates.
        initTopBar(contentView);
        initPages(contentView);
        selectTab(0);
    }

    private void initPages(View contentView) {
        // titles is declared by the base class; its order must match fragments, since the pager
        // adapter and the indicator both index into the two lists by position.
        titles = new ArrayList<>();
        titles.add("推荐");
        titles.add("小视频");

        fragments.add(RecommendHallFragment.newInstance());
        fragments.add(VideoShowFragment.newInstance());

        viewPager = contentView.findViewById(R.id.fragment_community_viewpager);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        viewPager.setAdapter(new CommunityPagerAdapter(getChildFragmentManager()));
        viewPager.setOffscreenPageLimit(0);

        headerViewPager = contentView.findViewById(R.id.fragment_community_parent);
        // Page 0 is set as the header's scroll container directly, because setCurrentItem(0) below
        // does not fire onPageSelected for the page already shown.
        headerViewPager.setCurrentScrollableContainer(fragments.get(0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the header's scroll target and currentIndex in step with swipes and title
                // taps alike.
                headerViewPager.setCurrentScrollableContainer(fragments.get(position));
                currentIndex = position;
            }
        });
        viewPager.setCurrentItem(0);

        indicator = contentView.findViewById(R.id.home_top_title_layout);

        setupIndicator(viewPager, indicator, 0);
    }

    @Override
    protected void setupIndicator(ViewPager viewPager, MagicIndicator indicator, int defaultIndex) {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Null-safe count, so the navigator shows no titles if titles has not been built
                // yet.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                // The badge moves from (0, 2dp) at enterPercent 0 to (4dp, 0) at 1, and leaving
                // reverses this; halfway in either direction it sits at (2dp, 1dp).
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context) {
                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight);
                        View badgeView = getBadgeView();
                        if (badgeView != null) {
                            badgeView.setTranslationY(ScreenUtil.dip2px(2) * (1 - enterPercent));
                            badgeView.setTranslationX(ScreenUtil.dip2px(4) * enterPercent);
                        }
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight);
                        View badgeView = getBadgeView();
                        if (badgeView != null) {
                            badgeView.setTranslationY(ScreenUtil.dip2px(2) * leavePercent);
                            badgeView.setTranslationX(ScreenUtil.dip2px(4) * (1 - leavePercent));
                        }
                    }
                };

                ScaleBoldNormalTransitionPagerTitleView simplePagerTitleView = new ScaleBoldNormalTransitionPagerTitleView(context);
                simplePagerTitleView.setPadding(ScreenUtil.dip2px(5), 0, ScreenUtil.dip2px(5), 0);
                // Unselected titles shrink to the ratio 14dp / 19dp, about 0.74, of the selected
                // size 19.
                simplePagerTitleView.setMinScale((float)ScreenUtil.dip2px(14) / (float)ScreenUtil.dip2px(19));
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setTextSize(19);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                simplePagerTitleView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only moves the pager; onPageSelected then updates currentIndex and the
                        // header container.
                        viewPager.setCurrentItem(index);
                    }
                }));
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                // With auto-cancel off, a badge stays visible when its tab is selected.
                badgePagerTitleView.setAutoCancelBadge(false);

                return badgePagerTitleView;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 9dp width rather than the title's
                // width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dip2px(3.5f));
                indicator.setLineWidth(ScreenUtil.dip2px(9f));
                indicator.setRoundRadius(ScreenUtil.dip2px(3.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new android.view.animation.DecelerateInterpolator(2.0f));
                // 只有单个选项时,隐藏指示器
                if (getCount() == 1) {
                    indicator.setColors(getResources().getColor(R.color.transparent));
                } else {
                    indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                }
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow the pager's scroll and selection events.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(indicator, viewPager);
        // Marks the default tab selected at once, since the pager is already on that page and
        // reports no selection change.
        indicator.onPageSelected(defaultIndex);
    }

    /**
     * Serves pages and titles straight from the fragment's two lists, so both must stay the same
     * length.
     */
    private class CommunityPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public CommunityPagerAdapter(androidx.fragment.app.FragmentManager fm) {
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
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
