/*
 * A two-column grid of video items fed by paged posts to /v1-1/match/fast. Pull to refresh sets
 * page to 1, and load more raises it; both then call refresh, which posts the current page. The
 * shared callbacks use isRefreshing to decide which indicator to finish and whether to roll the
 * page back. appendVideos clears the list on page 1 and appends otherwise. Tapping an item with no
 * type opens the player with only the video rows, a "live" item enters a room, and any other type
 * goes through JumpHelper.handleJump.
 */
package com.zenroro.club.sv.newlike.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.bean.http.VideoShowListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.hall.fragment.HeaderScrollTabFragment;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.videoshow.adapter.VideoShowListAdapter;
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
 * 社区小视频列表: the video shows the full-screen player pages through (/v1-1/match/fast), two to a
 * row.
 */
public class VideoShowFragment extends HeaderScrollTabFragment {

    private WeakReference<Activity> activityRef;
    /**
     * The last page requested, counting from 1. Load more raises it before the request, and a
     * failure lowers it again, so the next load more asks for the same page.
     */
    private int page = 1;
    /**
     * Set by whichever listener started the request. The callback reads it to choose between
     * finishRefresh and finishLoadMore and to decide whether the page needs rolling back.
     */
    private boolean isRefreshing;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VideoShowListAdapter videoAdapter;
    /**
     * This is the same list object the adapter was given, so it is changed in place and then the
     * adapter is notified.
     */
    private List<VideoShowInfo> videoList = new ArrayList<>();

    /**
     * Despite its name, this loads whatever page is current, not only the first.
     */
    private void refresh() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", "" + page);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/fast"), new RequestParams(params), new ApiResponseHandler(VideoShowListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // getString needs the fragment attached, so the toast is skipped once it has been
                // removed.
                if (isAdded()) {
                    CommonUtils.showToast(getString(R.string.fail_to_net));
                }
                if (isRefreshing) {
                    refreshLayout.finishRefresh(false);
                } else {
                    // Loading page 3 fails, so page goes back to 2. The next load more then raises
                    // it to 3 again.
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The indicator is finished before the result is checked, so it stops even when
                // the server returns a result other than 1.
                if (isRefreshing) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (response.getResult() == 1) {
                    appendVideos(((VideoShowListResponse) response).getData());
                } else {
                    // A refresh keeps page at 1. Only a failed load more steps back.
                    if (!isRefreshing) {
                        page--;
                    }
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    public static VideoShowFragment newInstance() {
        VideoShowFragment fragment = new VideoShowFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_show, container, false);
    }

    @Override
    protected void initContentView(View containerView, Bundle savedInstanceState) {
        activityRef = new WeakReference<>(getActivity());
        refreshLayout = containerView.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                page = 1;
                isRefreshing = true;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                page++;
                isRefreshing = false;
                refresh();
            }
        });
        recyclerView = containerView.findViewById(R.id.video_show_recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even positions are the left column and get a 2.5 dp right gap. Odd positions get
                // a 2.5 dp left gap, which makes 5 dp between the columns.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.right = ScreenUtil.dip2px(2.5f);
                } else {
                    outRect.left = ScreenUtil.dip2px(2.5f);
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(activityRef.get(), 2));
        videoAdapter = new VideoShowListAdapter(activityRef.get(), videoList);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VideoShowInfo info = videoList.get(position);
                // An item with an empty type is a plain video. Only these go to the player.
                if (TextUtils.isEmpty(info.getType())) {
                    previewVideo(position);
                } else if (info.getType().equals("live")) {
                    // A live item goes straight to enterUserRoom with its uri_url. Other typed
                    // items use the generic jump with uri_type and uri_url.
                    JumpHelper.enterUserRoom(new WeakReference<Context>(activityRef.get()), info.getUri_url() + "");
                } else {
                    JumpHelper.handleJump(new WeakReference<Context>(activityRef.get()), info.getUri_type(), info.getUri_url());
                }
            }
        });
        recyclerView.setAdapter(videoAdapter);
        SmartRefreshHelper.autoRefresh(refreshLayout);
    }

    /**
     * The player gets the video rows only; position is moved back past each other row before it.
     */
    private void previewVideo(int position) {
        // The rows are [video, live, video, video] and index 3 is tapped. One non-video row lies
        // before it, so position becomes 2, the tapped video's index in videos.
        List<VideoShowInfo> videos = new ArrayList<>();
        int clicked = position;
        for (int index = 0; index < videoList.size(); index++) {
            if (TextUtils.isEmpty(videoList.get(index).getType())) {
                videos.add(videoList.get(index));
            } else if (index < clicked) {
                --position;
            }
        }
        JumpHelper.openVideoShowWithData(activityRef.get(), videos, position);
    }

    private void appendVideos(VideoShowListResponse.VideoShowListData videoData) {
        // Page 1 comes from a refresh, so its rows replace the old list rather than following it.
        if (page == 1) {
            videoList.clear();
        }
        int start = videoList.size();
        // A page with rows keeps load more enabled. An empty or missing page marks the list as
        // having no more data.
        if (videoData != null && videoData.getList() != null && videoData.getList().size() > 0) {
            refreshLayout.setNoMoreData(false);
            videoList.addAll(videoData.getList());
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // A refresh redraws everything. Load more only announces the new range: with 20 rows and
        // 10 added, that is start 20 and count 10, and an empty page announces count 0.
        if (page == 1) {
            videoAdapter.notifyDataSetChanged();
        } else {
            videoAdapter.notifyItemRangeInserted(start, videoList.size() - start);
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            // Besides returning to the top, this also starts a fresh refresh.
            recyclerView.scrollToPosition(0);
            SmartRefreshHelper.autoRefresh(refreshLayout);
        }
    }

    @Override
    public View getScrollableView() {
        return refreshLayout;
    }
}
