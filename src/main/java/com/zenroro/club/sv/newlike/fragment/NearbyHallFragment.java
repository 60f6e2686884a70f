/*
 * Shows a nearby feed as a two-column staggered grid whose header is a horizontal strip of
 * skill-match users. A pull-to-refresh resets paging and the seen-id list, then asks the
 * skill-match endpoint. Whatever that request returns, showNearbyTop fills the strip and only then
 * calls requestNearbyData for page 1, so the two lists are fetched one after the other. Load-more
 * skips the strip and requests the next feed page directly. The page counter, the isRefreshing
 * flag and dynamicIds are shared between the request callbacks and showDynamics, which drops
 * repeated items from each page and appends the rest to the list the adapter wraps.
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
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.jump.ListCache;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.http.NewLikeHallResponse;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.newlike.adapter.NewLikeHallAdapter;
import com.zenroro.club.sv.newlike.adapter.NewLikeHomeAdapter;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fields that hold views stay null until initContentView runs; scrollToTop checks for this, and
 * the requests only start from listeners registered there.
 */
public class NearbyHallFragment extends TabIndicatorFragment implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;

    /**
     * True while the pending request came from pull-to-refresh and false for load-more; the
     * callbacks read it to choose finishRefresh or finishLoadMore and to decide whether a failure
     * rolls the page back.
     */
    private boolean isRefreshing;
    /**
     * 1-based feed page; it is raised before a load-more request and lowered again when that
     * request fails, so the next load-more asks for the same page.
     */
    private int page = 1;

    /**
     * Weak so the fragment does not keep its host activity reachable; it is set in initContentView
     * before any view is inflated from it.
     */
    private WeakReference<Activity> activityRef;

    private RecyclerView recyclerView = null;
    private NewLikeHallAdapter adapter = null;

    /**
     * Handed to the adapter by reference; showDynamics changes it in place and then notifies the
     * adapter.
     */
    private List<SweetCircleDynamic> dynamics = new ArrayList<>();
    /**
     * Ids already shown since the last pull-to-refresh, used to drop dynamics repeated across
     * pages; cleared on each refresh.
     */
    private List<String> dynamicIds = new ArrayList<>();

    private NewLikeHomeAdapter nearbyTopAdapter;
    private RecyclerView nearbyTopList;
    /**
     * Placeholder inside the header, made visible when page 1 of the feed comes back empty.
     */
    private View emptyView;

    /**
     * Builds the header that holds the horizontal strip and adds it to the feed adapter, so that
     * adapter must already exist; the header takes adapter position 0, which is why the feed's
     * decoration and click handler account for it.
     */
    private void initNearbyTop(){
        View topView = LayoutInflater.from(activityRef.get()).inflate(R.layout.new_like_top_nearby_list, null);

        emptyView = topView.findViewById(R.id.new_like_top_nearby_empty_layout);
        FrameLayout.LayoutParams emptyParam = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        // Stretches the placeholder to the screen height minus 140dp; e.g. a 2000px screen at
        // density 3 gives 2000 - 420 = 1580px.
        emptyParam.height = (int) (ScreenMetrics.screenHeight - ScreenUtil.dip2px(140));

        nearbyTopList = (RecyclerView) topView.findViewById(R.id.new_like_top_nearby_list);
        nearbyTopList.addItemDecoration(new RecyclerView.ItemDecoration() {
                                            @Override
                                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                                                // The first strip item gets a 2dp left inset and
                                                // every item gets 1.5dp on its right, so neighbours
                                                // sit 1.5dp apart.
                                                if (parent.getChildLayoutPosition(view) == 0){
                                                    outRect.left = ScreenUtil.dip2px(2);
                                                }else {
                                                    outRect.left = 0;
                                                }

                                                outRect.right = ScreenUtil.dip2px(1.5f);

                                            }
                                        }
        );

        nearbyTopList.setFocusableInTouchMode(false);
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(activityRef.get());
        layoutManager.setOrientation(SmoothLinearLayoutManager.HORIZONTAL);
        nearbyTopList.setLayoutManager(layoutManager);
        nearbyTopList.setHasFixedSize(true);

        nearbyTopAdapter = new NewLikeHomeAdapter(topView.getContext(), 2);
        nearbyTopList.setAdapter(nearbyTopAdapter);
        adapter.addHeaderView(topView);
    }

    /**
     * Posts the auth parameters plus the current page to the nearby-feed endpoint; on success the
     * list goes to showDynamics, and the refresh layout is closed whatever the outcome.
     */
    private void requestNearbyData(){
        HashMap<String, String> params= CommonUtils.getAuthParams();
        params.put("page", "" + page);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/nearby"), new RequestParams(params),
                new ApiResponseHandler(NewLikeHallResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        // Resources are only read while the fragment is attached, because
                        // getString throws once it is detached.
                        if(isAdded()) {
                            CommonUtils.showToast(getString(R.string.fail_to_net));
                        }
                        // A failed refresh leaves page at 1; a failed load-more rolls the page
                        // back, e.g. page 3 failing returns to 2.
                        if (isRefreshing) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            refreshLayout.finishLoadMore(false);
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (isRefreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // Result 1 means success; any other value shows the server message and,
                        // past the first page, undoes the page increment.
                        if (response.getResult() == 1) {
                            NewLikeHallResponse newLikeHallResponse = (NewLikeHallResponse) response;
                            // A null data list is skipped, so neither the empty view nor the
                            // no-more-data state changes.
                            if (newLikeHallResponse.getData() != null) {
                                showDynamics(newLikeHallResponse.getData());
                            }
                        } else {
                            CommonUtils.showToast(response.getMsg());
                            if (page > 1) {
                                page--;
                            }
                        }
                    }
                });
    }

    /**
     * Fetches skill-match users for the strip with a fixed sid of 100 and the current page, which
     * onRefresh has just set to 1. Every branch, failure included, ends in showNearbyTop, and that
     * call starts the feed request, so the feed still loads when this request fails.
     */
    private void requestSkillMatch(){
        HashMap<String, String> params= CommonUtils.getAuthParams();
        params.put("sid", "100");
        params.put("page", "" + page);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/skill"), new RequestParams(params),
                new ApiResponseHandler(NewLikeResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        showNearbyTop(null);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            NewLikeResponse newLikeHallResponse = (NewLikeResponse) response;
                            if (newLikeHallResponse.getData() != null) {
                                showNearbyTop(newLikeHallResponse.getData().getList());
                            }else {
                                showNearbyTop(null);
                            }
                        } else {
                            showNearbyTop(null);
                        }
                    }
                });
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static NearbyHallFragment newInstance(){
        Bundle bundle = new Bundle();
        NearbyHallFragment fragment = new NearbyHallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Does nothing until initContentView has built the list; after that it jumps to the first row
     * and starts a refresh through the helper.
     */
    @Override
    public void scrollToTop(){
        if(recyclerView != null){
            recyclerView.scrollToPosition(0);
            SmartRefreshHelper.autoRefresh(refreshLayout);
        }
    }

    /**
     * Merges one page into the shared list. Page 1 clears the list first. start is the size before
     * appending and is used for the insert notification. Incoming dynamics whose id is already in
     * dynamicIds are dropped; the rest are appended and their ids recorded.
     */
    private void showDynamics(List<SweetCircleDynamic> dynamics){
        if(page == 1){
            this.dynamics.clear();
            adapter.notifyDataSetChanged();
        }

        int start = this.dynamics.size();

        if (dynamics != null && dynamics.size() > 0) {

            List<SweetCircleDynamic> temp = new ArrayList<>();
            for (SweetCircleDynamic dynamic : dynamics) {
                if(dynamicIds.contains(dynamic.getDynamic_id())){
                    continue;
                }else{
                    temp.add(dynamic);
                    dynamicIds.add(dynamic.getDynamic_id());
                }
            }

            if(temp.size() > 0){
                // Any new item turns load-more back on after an earlier no-more-data state.
                refreshLayout.setNoMoreData(false);
            }


            // Any non-empty page 1 response hides the placeholder, even when every item in it was
            // a repeat.
            if (page == 1) {
                emptyView.setVisibility(View.GONE);
                if (temp.size() > 0) {
                    this.dynamics.addAll(temp);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if(temp.size() > 0) {
                    this.dynamics.addAll(temp);
                    // Adapter positions include the header: with 20 dynamics loaded and one
                    // header, the new rows start at 21 and span temp.size() rows.
                    adapter.notifyItemRangeInserted(start + adapter.getHeaderLayoutCount(), temp.size());
                    adapter.notifyItemRangeChanged(start + adapter.getHeaderLayoutCount(), temp.size());
                }
            }
        }else{
            // An empty or null page ends paging; on page 1 it also shows the placeholder.
            if(page == 1){
                emptyView.setVisibility(View.VISIBLE);
            }
            refreshLayout.finishLoadMoreWithNoMoreData();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the strip, hides it when there are no users, caches the list under a fixed key and
     * then requests the feed.
     */
    private void showNearbyTop(List<RecommendItem> items){

        if(items == null){
            items = new ArrayList<>();
        }

        if(items.size() > 0){
            nearbyTopList.setVisibility(View.VISIBLE);
        }else{
            nearbyTopList.setVisibility(View.GONE);
        }
        // The cache call comes before the extra entry below is appended.
        ListCache.saveList("home_hall_nearby_top_data", items);

        // With 8 or more users a trailing item with uid -1 is added; e.g. 8 users become 9 rows.
        if(items.size() >= 8){
            RecommendItem item = new RecommendItem();
            item.setUid(-1);
            items.add(item);
        }
        nearbyTopAdapter.replaceItems(items);
        nearbyTopAdapter.notifyDataSetChanged();

        // Chains the feed request here, so a refresh always loads the strip first and the feed
        // second.
        requestNearbyData();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.getInstance().error("onLazyCreateView");
        return inflater.inflate(R.layout.fragment_new_like_hall, container,
                false);
    }

    /**
     * Hook the base class runs once the content view exists; the activity reference has to be set
     * before initViews, which inflates the header from it.
     */
    @Override
    protected void initContentView(View v, Bundle savedInstanceState) {
        LogUtil.getInstance().error("onLazyViewCreated");
        activityRef = new WeakReference<Activity>(getActivity());
        initViews(v);

        // Helper setup runs after initViews has attached the refresh and load-more listeners.
        SmartRefreshHelper.setup(refreshLayout);
    }

    private void initViews(View v) {
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets paging and the seen ids, then goes through the skill-match
                // request rather than straight to the feed.
                page = 1;
                isRefreshing = true;
                dynamicIds.clear();
                requestSkillMatch();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more raises the page before the request; the failure path lowers it again.
                page++;
                isRefreshing = false;
                requestNearbyData();
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.new_like_hall_recycler_view);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();


        // Two vertical columns; GAP_HANDLING_NONE leaves items in the spans they were first given,
        // and the scroll listener below reassigns them.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                int[] rects = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(rects);
                // When scrolling stops with position 1, the first feed row after the header, fully
                // visible at the top of either column, span assignments are dropped so the grid is
                // laid out afresh near the top.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && (rects[0] == 1 || rects[1] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 is the header and gets no inset. Feed items get 5dp on the outer edge
                // and 2.5dp on the inner edge, chosen by span index, so both outer margins and the
                // centre gap are 5dp, with 5dp on top.
                if (parent.getChildLayoutPosition(view) == 0){
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = 0;
                }else {
                    int position = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                    if (position % 2 == 0) {
                        outRect.left = ScreenUtil.dip2px(5);
                        outRect.right = ScreenUtil.dip2px(2.5f);
                    } else {
                        outRect.left = ScreenUtil.dip2px(2.5f);
                        outRect.right = ScreenUtil.dip2px(5);
                    }
                    outRect.top = ScreenUtil.dip2px(5);
                }
            }
        });

        // The adapter wraps the dynamics list itself, so later in-place changes appear after a
        // notify call.
        adapter = new NewLikeHallAdapter(dynamics);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // i does not count the header, so it indexes dynamics directly, while
                // getItemViewType takes adapter positions and needs the header count added.
                SweetCircleDynamic dynamic = dynamics.get(i);
                // View type 2 opens a user room from uri_url, type 3 copies the profile fields
                // into a one-item list for the video show screen, type 1 routes uri_type and
                // uri_url through the jump helper, and any other type opens the dynamic's detail
                // list.
                if(baseQuickAdapter.getItemViewType(i + baseQuickAdapter.getHeaderLayoutCount()) == 2){
                    JumpHelper.openUserRoom(new WeakReference<Context>(activityRef.get()), dynamic.getUri_url(), "");

                }else if(baseQuickAdapter.getItemViewType(i + baseQuickAdapter.getHeaderLayoutCount()) == 3){
                    RecommendItem item = new RecommendItem();
                    // uid must parse as an int; Integer.valueOf throws NumberFormatException
                    // otherwise.
                    item.setUid(Integer.valueOf(dynamic.getUid()));
                    item.setAppface(dynamic.getAppface());
                    item.setAppface_webp(dynamic.getAppface());
                    item.setScreenshot(dynamic.getScreenshot());
                    item.setNickname(dynamic.getNickname());
                    item.setOnline(dynamic.getOnline());
                    item.setIntro(dynamic.getIntro());
                    item.setSkills(dynamic.getSkills());
                    item.setFast_chat_video(dynamic.getFast_chat_video());
                    item.setFast_chat_voice(dynamic.getFast_chat_voice());
                    item.setVerfy_video(dynamic.getVerfy_video());
                    item.setIsFollow(dynamic.getIsFollow());

                    List<RecommendItem> list = new ArrayList<>();
                    list.add(item);
                    JumpHelper.openVideoShowWithData(activityRef.get(), list, 0);

                }else if(baseQuickAdapter.getItemViewType(i + baseQuickAdapter.getHeaderLayoutCount()) == 1){
                    JumpHelper.handleJump(new WeakReference<Context>(activityRef.get()), dynamic.getUri_type(), dynamic.getUri_url());
                }else {
                    Intent intent = new Intent(activityRef.get(), SweetCircleListActivity.class);
                    intent.putExtra("dynamic_id", dynamic.getDynamic_id());
                    intent.putExtra("nickname", dynamic.getUname());
                    intent.putExtra("touid", dynamic.getUid());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is created, because the header is added to that adapter.
        initNearbyTop();
    }


    @Override
    public void onClick(View v) {
    }

}
