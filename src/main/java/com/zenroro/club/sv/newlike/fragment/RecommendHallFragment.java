/*
 * Shows a recommended feed as a two-column staggered grid with pull-to-refresh and load-more, both
 * calling the same recommend endpoint through refresh(). The list starts from a cached copy of the
 * last first page, so content appears before the network answers. Each successful first page
 * overwrites that cache and briefly shows a count tip above the grid. The page counter, the
 * refresh flag and the seen-id list are shared between the listeners, the request callbacks and
 * showDynamics. Page start and end events are logged on resume and pause.
 */
package com.zenroro.club.sv.newlike.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.jump.ListCache;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.bean.http.NewLikeHallResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.hall.fragment.HeaderScrollTabFragment;
import com.zenroro.club.sv.newlike.adapter.NewLikeHallAdapter;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.topic.activity.TopicDetailActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.stats.EventLogger;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendHallFragment extends HeaderScrollTabFragment implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;

    /**
     * Tells the callbacks whether to close the refresh or the load-more and whether a failure
     * should roll the page back.
     */
    private boolean isRefreshing;
    /**
     * 1-based page; load-more raises it before requesting and a failed load-more lowers it again.
     */
    private int page = 1;

    private WeakReference<Activity> activityRef;

    private TextView topTipsView;

    private RecyclerView recyclerView = null;
    private NewLikeHallAdapter adapter = null;

    private List<SweetCircleDynamic> dynamics = new ArrayList<>();
    /**
     * Filled only from network pages and cleared on pull-to-refresh; incoming items whose id is
     * already here are dropped.
     */
    private List<String> dynamicIds = new ArrayList<>();

    /**
     * Set once a recommend request finishes, whether it succeeds or fails.
     */
    private boolean hasResponse;

    /**
     * Posts the auth parameters and the current page to the recommend endpoint; isRefreshing, set
     * by the caller, decides how the callbacks close the refresh layout.
     */
    private void refresh(){
        HashMap<String, String> params= CommonUtils.getAuthParams();
        params.put("page", "" + page);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/recommend"), new RequestParams(params),
                new ApiResponseHandler(NewLikeHallResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        hasResponse = true;
                        if (isAdded()) {
                            CommonUtils.showToast(getString(R.string.fail_to_net));
                        }
                        // A failed load-more rolls the page back, e.g. from 4 to 3; a failed
                        // refresh keeps page 1.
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
                        hasResponse = true;
                        // A result other than 1 shows the server message and undoes the increment
                        // for pages past the first.
                        if (response.getResult() == 1) {
                            NewLikeHallResponse newLikeHallResponse = (NewLikeHallResponse) response;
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

    public static RecommendHallFragment newInstance(){
        Bundle bundle = new Bundle();
        RecommendHallFragment fragment = new RecommendHallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts under the same name.
        EventLogger.onPageEnd("community_recommend");
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.onPageStart("community_recommend");
    }

    @Override
    public void onStop(){
        super.onStop();
    }


    /**
     * Does nothing before the views exist; after that it returns to the first row and starts a
     * refresh.
     */
    @Override
    public void scrollToTop(){
        if(recyclerView != null ){
            recyclerView.scrollToPosition(0);
            SmartRefreshHelper.autoRefresh(refreshLayout);
        }
    }

    /**
     * Page 1 clears the list, cached items included. Only dynamics with new ids are kept, and
     * start records the size before appending.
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
                refreshLayout.setNoMoreData(false);
            }


            if (page == 1) {
                if (temp.size() > 0) {
                    // The tip counts the whole response, repeats included, and the cache stores
                    // that full list rather than the filtered one.
                    showTopTips(true, dynamics.size());

                    ListCache.saveList("home_hall_recommend_dynamic_data", dynamics);
                    this.dynamics.addAll(temp);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if(temp.size() > 0) {
                    this.dynamics.addAll(temp);
                    // There is no header, so adapter positions equal list indices; e.g. 20 loaded
                    // plus 10 new inserts at 20 for 10 rows.
                    adapter.notifyItemRangeInserted(start, temp.size());
                    adapter.notifyItemRangeChanged(start, temp.size());
                }
            }
        }else{
            // An empty page marks load-more as exhausted; on page 1 the list was already cleared
            // above.
            refreshLayout.finishLoadMoreWithNoMoreData();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_like_hall, container,
                false);
    }

    /**
     * The activity reference is set first because the click handler reads it; helper setup follows
     * listener registration in initViews.
     */
    @Override
    protected void initContentView(View v, Bundle savedInstanceState) {
        activityRef = new WeakReference<Activity>(getActivity());
        initViews(v);

        SmartRefreshHelper.setup(refreshLayout);
    }

    private void initViews(View v) {

        topTipsView = (TextView) v.findViewById(R.id.new_like_hall_top_tips);
        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                isRefreshing = true;
                dynamicIds.clear();
                // Pull-to-refresh restarts at page 1 and forgets the seen ids before requesting.
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                isRefreshing = false;
                refresh();
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.new_like_hall_recycler_view);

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
                // When scrolling stops with item 1 fully visible at the top of either column, span
                // assignments are reset so items are spread between the columns again.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && (rects[0] == 1 || rects[1] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        // Cached items go into the list before the adapter wraps it, so the last saved first page
        // shows at once; the next page 1 response clears them.
        List<SweetCircleDynamic> cache = ListCache.loadList("home_hall_recommend_dynamic_data",
                SweetCircleDynamic.class);
        dynamics.addAll(cache);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // There is no header, so every item gets span-based insets: 5dp on the outer edge,
                // 2.5dp on the inner edge and 5dp on top.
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
        });

        adapter = new NewLikeHallAdapter(dynamics);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                SweetCircleDynamic dynamic = dynamics.get(i);
                // Type 2 opens a user room, type 3 opens the video show with a one-item list built
                // from the dynamic, types 1 and 4 open a topic or a generic jump, and any other
                // type opens the dynamic's detail list.
                if(baseQuickAdapter.getItemViewType(i) == 2){
                    JumpHelper.openUserRoom(new WeakReference<Context>(activityRef.get()), dynamic.getUri_url(), "");
                }else if(baseQuickAdapter.getItemViewType(i) == 3){
                    VideoShowInfo videoShowInfo = new VideoShowInfo();
                    videoShowInfo.setUid(dynamic.getUid());
                    videoShowInfo.setAppface(dynamic.getAppface());
                    videoShowInfo.setAppface_webp(dynamic.getAppface());
                    videoShowInfo.setScreenshot(dynamic.getScreenshot());
                    videoShowInfo.setNickname(dynamic.getNickname());
                    videoShowInfo.setIntro(dynamic.getIntro());
                    videoShowInfo.setSkills(dynamic.getSkills());
                    videoShowInfo.setVerfy_video(dynamic.getVerfy_video());

                    List<VideoShowInfo> list = new ArrayList<>();
                    list.add(videoShowInfo);
                    JumpHelper.openVideoShowWithData(activityRef.get(), list, 0);

                }else if(baseQuickAdapter.getItemViewType(i) == 1
                        || baseQuickAdapter.getItemViewType(i) == 4){
                    String uri_type = dynamic.getUri_type();
                    // A uri_type ending in hotTopic opens the topic screen with uri_url and the
                    // title; other types go to the jump helper.
                    if(uri_type != null && uri_type.endsWith("hotTopic")){
                        TopicDetailActivity.start(activityRef.get(), dynamic.getUri_url(), dynamic.getTitle(), null, null, null);
                    }else {
                        JumpHelper.handleJump(new WeakReference<Context>(activityRef.get()), dynamic.getUri_type(), dynamic.getUri_url());
                    }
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
        // The grid stops passing nested scroll events to its parent views.
        recyclerView.setNestedScrollingEnabled(false);
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Shows the count with a 150ms linear pop-in (scaleX 0 to 1, alpha 0.6 to 1) and schedules its
     * own hide call 2000ms later; called with false, it only hides the view.
     */
    private void showTopTips(boolean show, int count){
        if(show){
            topTipsView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append(count + "");
            builder.append("");
            topTipsView.setText(builder.toString());

            PropertyValuesHolder scaleXPvh = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
            PropertyValuesHolder scaleYPvh = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
            PropertyValuesHolder alphaPvh = PropertyValuesHolder.ofFloat("alpha", 0.6f, 1);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(topTipsView, scaleXPvh, alphaPvh).setDuration(150);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();

            topTipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTopTips(false, 0);
                }
            }, 2000);
        }else{
            topTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the refresh layout to the header-scroll base class as this tab's scrollable view.
     */
    @Override
    public View getScrollableView() {
        return refreshLayout;
    }
}
