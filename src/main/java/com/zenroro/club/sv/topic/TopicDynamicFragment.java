/*
 * Shows one topic's feed of dynamics, page by page, taken from the hot or the new endpoint
 * depending on the isHall argument. Pull-to-refresh sets page to 1 and load-more increments it,
 * and both then call refresh(). The request callback reads page to decide which animation to
 * finish and passes the returned items to appendDynamics, which adds them to dynamicList and
 * notifies the adapter. page is shared by the listeners, the callback and appendDynamics, so it
 * must still hold the requested page when the response arrives. Image and video taps from the
 * adapter come back through onImageClick.
 */
package com.zenroro.club.sv.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.bean.http.topic.TopicDynamicListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.hall.fragment.HeaderScrollTabFragment;
import com.zenroro.club.sv.circle.ImageClickListener;
import com.zenroro.club.sv.circle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.list.SweetCircleAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 话题动态列表
 */
public class TopicDynamicFragment extends HeaderScrollTabFragment implements ImageClickListener {

    /**
     * Set in initContentView before bindViews; get() can return null once the activity is gone,
     * and that value is passed on unchanged.
     */
    private WeakReference<Activity> activityRef;
    private String topicId;
    private boolean isHall; //true 热门，false 最新
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SweetCircleAdapter dynamicAdapter;
    private List<SweetCircleItem> dynamicList = new ArrayList<>();
    /**
     * 1-based number of the page last requested; listeners set it before calling refresh(), and
     * the failure handler rolls back a load-more step.
     */
    private int page = 1;

    /**
     * Posts the auth params plus page and topic_id; both callbacks treat page 1 as a
     * pull-to-refresh and any higher page as a load-more.
     */
    private void refresh() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", ""+page);
        params.put("topic_id", topicId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl(isHall? "/feed/topic/getHot" : "/feed/topic/getNew"),
                new RequestParams(params), new ApiResponseHandler(TopicDynamicListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again, e.g. page 3 fails, page drops back to 2, and the next load-more
                    // requests 3 again.
                    page--;
                    refreshLayout.finishLoadMore();
                }
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // Only result 1 is treated as success; any other value shows the server message
                // and leaves the list untouched.
                if (response.getResult() == 1) {
                    TopicDynamicListResponse resp = (TopicDynamicListResponse)response;
                    appendDynamics(resp.getData());
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Page 1 replaced the whole list, so a full change is signalled; later pages insert right
     * after the old last row, e.g. lastItem 9 and pageSize 10 inserts positions 10 to 19.
     */
    private void refreshItems(final int lastItem, int pageSize) {
        if (page == 1) {
            dynamicAdapter.notifyDataSetChanged();
        } else {
            dynamicAdapter.notifyItemRangeInserted(lastItem + 1, pageSize);
        }
    }

    /**
     * 加载分页数据
     */
    private void appendDynamics(List<SweetCircleDynamic> items) {
        // A first page starts a new list, so the rows from earlier pages are dropped before the
        // new ones are added.
        if (page == 1) {
            dynamicList.clear();
        }
        int itemSize = 0;
        // Index of the last row before appending, or -1 for an empty list; refreshItems inserts
        // from lastItem + 1.
        int lastItem = dynamicList.size() - 1;

        if (items != null && items.size() > 0) {
            itemSize = 0 + items.size();
            dynamicList.addAll(items);
        }

        // A null or empty page marks the end of the data. refreshItems still runs, so an empty
        // first page clears the shown list, while an empty later page inserts zero rows.
        if (items == null || items.size() == 0) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshItems(lastItem, itemSize);
        } else {
            refreshItems(lastItem, itemSize);
        }
    }

    /**
     * Stores the topic id and the hot/new flag in arguments, which handleArguments reads back.
     */
    public static TopicDynamicFragment newInstance(String topicId, boolean isHall) {
        Bundle args = new Bundle();
        args.putString("topic_id", topicId);
        args.putBoolean("isHall", isHall);
        TopicDynamicFragment fragment = new TopicDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleArguments(Bundle args) {
        super.handleArguments(args);
        // A missing topic id falls back to empty and a missing flag to the hot list.
        topicId = args.getString("topic_id", "");
        isHall = args.getBoolean("isHall", true);
        // Keeps topicId non-null before it is put into the request params.
        if (topicId == null) {
            topicId = "";
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_page, container, false);
    }

    @Override
    protected void initContentView(View containerView, Bundle savedInstanceState) {
        // Must come before bindViews, which passes the activity to the layout manager and the
        // adapter.
        activityRef = new WeakReference<>(getActivity());
        bindViews(containerView);
        // Runs after bindViews, so the refresh listener is already attached.
        SmartRefreshHelper.autoRefresh(refreshLayout);
    }

    private void bindViews(View containerView) {
        refreshLayout = containerView.findViewById(R.id.smart_refresh_layout);
        recyclerView = containerView.findViewById(R.id.recycler_view);
        // Only the row whose position equals the last index of dynamicList gets an 80dp bottom
        // gap; every other row gets none.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition == dynamicList.size() - 1) {
                    outRect.bottom = ScreenUtil.dip2px(80f);
                } else {
                    outRect.bottom = 0;
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get()));
        recyclerView.setHasFixedSize(true);
        // The adapter is given the same dynamicList instance, so appendDynamics changes only
        // appear after the notify calls; this fragment receives the image clicks.
        dynamicAdapter = new SweetCircleAdapter(activityRef.get(), dynamicList, this, true);
        recyclerView.setAdapter(dynamicAdapter);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // page is reset before refresh(), which reads it for the request and again in the
                // callback.
                page = 1;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                refresh();
            }
        });
    }

    @Override
    public View getScrollableView() {
        return refreshLayout;
    }

    /**
     * 根据返回结果更新动态信息
     * @param data
     */
    public void updateDynamicFromIntent(Intent data) {
        // A comment is added only when the position is in range and the row there still has the
        // same dynamic_id, so a list reloaded in the meantime is not updated at the wrong row. The
        // cast relies on appendDynamics only adding SweetCircleDynamic items.
        String dynamicId = data.getStringExtra("dynamic_id");
        String edit_msg = data.getStringExtra("msg");
        int position = data.getIntExtra("position", -1);
        if( dynamicId != null
                && position >= 0 &&  position < dynamicList.size()
                && dynamicId.equals(((SweetCircleDynamic) dynamicList.get(position)).getDynamic_id())) {
            //更新数据
            dynamicAdapter.addComment(position, edit_msg);
        }

    }

    /**
     * Null or empty lists are ignored. For a video only the first entry's URL is played, and fast
     * double taps are dropped; for images each entry becomes a LocalMedia built from getUrl2 and
     * its size, and the preview opens at the tapped position.
     */
    @Override
    public void onImageClick(List<SweetCircleImg> list, int position, boolean isVideo) {
        if(list == null || list.size() == 0) {
            return;
        }
        if (isVideo) {
            if(!DoubleUtils.isFastDoubleClick()){
                String videoPlayUrl = list.get(0).getUrl();
                JumpHelper.openVideoPlay(activityRef.get(), videoPlayUrl);
            }
        } else {
            List<LocalMedia> imgs = new ArrayList<>();
            for(SweetCircleImg item : list) {
                LocalMedia media = new LocalMedia();
                media.setPath(item.getUrl2());

                media.setWidth(item.getWidth());
                media.setHeight(item.getHeight());
                imgs.add(media);
            }
            PictureSelector.create(activityRef.get())
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(position, imgs);
        }
    }
}
