/*
 * Shows a topic's video-show entries in a two-column grid, loaded page by page from one endpoint.
 * Pull-to-refresh sets page to 1 and isRefreshing to true, load-more increments page and clears
 * the flag, and both call refresh(). The callback uses isRefreshing to pick which animation to
 * finish, then hands the data to appendVideos. Entries with a non-empty type are not plain videos:
 * tapping one opens a live room or a generic jump. Tapping a plain video opens a player on a list
 * holding only plain videos, with the tap position remapped to match.
 */
package com.zenroro.club.sv.topic;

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
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.bean.http.VideoShowListResponse;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.hall.fragment.HeaderScrollTabFragment;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.videoshow.adapter.VideoShowListAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 话题视频列表
 */
public class TopicVideoFragment extends HeaderScrollTabFragment {

    private WeakReference<Activity> activityRef;
    private String topicId;
    private int page = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * True while the request in flight came from pull-to-refresh; the callbacks test this flag
     * rather than page to choose the animation to finish.
     */
    private boolean isRefreshing;
    private RecyclerView recyclerView = null;
    private VideoShowListAdapter videoAdapter = null;
    private List<VideoShowInfo> videoList = new ArrayList<>();

    private void refresh() {

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", ""+page);
        params.put("topic_id", topicId);

        // refresh() must only run after a listener has set page and isRefreshing, because the
        // callbacks read both.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/topic/getVshow"), new RequestParams(params), new ApiResponseHandler(VideoShowListResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (isRefreshing) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                if (response.getResult() == 1) {
                    VideoShowListResponse resp = (VideoShowListResponse) response;
                    appendVideos(resp.getData());
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
                // Passing false finishes the animation as a failed refresh or load.
                if (isRefreshing) {
                    refreshLayout.finishRefresh(false);
                } else {
                    // Rolls back the load-more increment so the same page is requested on the next
                    // try.
                    page--;
                    refreshLayout.finishLoadMore(false);
                }
            }
        });
    }

    public static TopicVideoFragment newInstance(String topicId) {
        Bundle args = new Bundle();
        args.putString("topic_id", topicId);
        TopicVideoFragment fragment = new TopicVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_show, container, false);
    }

    /**
     * Copies the list and removes entries with a type. It walks backwards so removals don't shift
     * indices it has not yet visited, and each removal before the tapped index moves the position
     * back by one. For example, [video, live, video, ad, video] tapped at 4 leaves three videos,
     * with position 2 pointing at the same video.
     */
    private void previewVideo(int position) {
        List<VideoShowInfo> preVideoList = new ArrayList<>();
        preVideoList.addAll(videoList);
        for(int index=preVideoList.size()-1; index>=0; --index) {
            VideoShowInfo item = preVideoList.get(index);
            if (!TextUtils.isEmpty(item.getType())) { // 非视频条目
                preVideoList.remove(index);
                if (index < position) { // 前面移除了条目，位置前移
                    --position;
                }
            }
        }
        JumpHelper.openVideoShowTopic(activityRef.get(), preVideoList, position,
                true, topicId);
    }

    @Override
    public void handleArguments(Bundle args) {
        super.handleArguments(args);
        // A missing topic id becomes an empty string.
        topicId = args.getString("topic_id", "");
    }

    @Override
    protected void initContentView(View containerView, Bundle savedInstanceState) {
        activityRef = new WeakReference<>(getActivity());
        bindViews(containerView);
        SmartRefreshHelper.autoRefresh(refreshLayout);
    }

    private void bindViews(View containerView) {
        refreshLayout = containerView.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                isRefreshing = true;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                isRefreshing = false;
                refresh();
            }
        });

        recyclerView = containerView.findViewById(R.id.video_show_recycler_view);
        // Even positions get a 2.5dp right inset and odd positions a 2.5dp left inset, so the two
        // columns are 5dp apart and the outer edges have no inset.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int itemPosition = parent.getChildLayoutPosition(view);
                if( ( itemPosition % 2 ) == 0 ) {
                    outRect.right = ScreenUtil.dip2px(2.5f);
                    outRect.left = ScreenUtil.dip2px(0);
                } else {
                    outRect.left = ScreenUtil.dip2px(2.5f);
                    outRect.right = ScreenUtil.dip2px(0);
                }
            }
        });
        GridLayoutManager manager = new GridLayoutManager(activityRef.get(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        videoAdapter = new VideoShowListAdapter(activityRef.get(), videoList);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position is used directly as an index into videoList, which the
                // adapter shares.
                VideoShowInfo info = videoList.get(position);
                if (!TextUtils.isEmpty(info.getType())) {// 非视频条目
                    // The uri_url is joined with an empty string, so a null value reaches
                    // enterUserRoom as the text "null".
                    if(info.getType().equals("live")){
                        JumpHelper.enterUserRoom(new WeakReference<>(activityRef.get()),info.getUri_url() +"");
                    } else{
                        JumpHelper.handleJump(new WeakReference<Context>(activityRef.get()),info.getUri_type(),info.getUri_url());
                    }
                } else { // 普通视频
                    previewVideo(position);
                }
            }
        });
        recyclerView.setAdapter(videoAdapter);
    }

    /**
     * 加载分页数据
     */
    private void appendVideos(VideoShowListResponse.VideoShowListData videoData) {
        // A first page replaces the list.
        if (page == 1) {
            videoList.clear();
        }
        if (videoData != null && videoData.getList() != null && videoData.getList().size() > 0) {
            // A non-empty page turns load-more back on, in case an earlier empty page had marked
            // the end of the data.
            refreshLayout.setNoMoreData(false);
            videoList.addAll(videoData.getList());
            if (page == 1) {
                videoAdapter.notifyDataSetChanged();
            } else {
                // The inserted range starts at the new size minus the added count, e.g. 20 rows
                // after adding 10 inserts positions 10 to 19.
                videoAdapter.notifyItemRangeInserted(videoList.size()-videoData.getList().size(), videoData.getList().size());
            }
        } else {
            // A null or empty page marks the end of the data. Only a first page notifies the
            // adapter, so that the cleared list is shown; an empty later page changes nothing.
            refreshLayout.finishLoadMoreWithNoMoreData();
            if (page == 1) {
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getScrollableView() {
        return refreshLayout;
    }

}
