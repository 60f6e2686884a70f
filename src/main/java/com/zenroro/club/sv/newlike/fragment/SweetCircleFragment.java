package com.zenroro.club.sv.newlike.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.http.SweetCircleListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleLove;
import com.zenroro.club.sv.circle.ImageClickListener;
import com.zenroro.club.sv.circle.StringCallback;
import com.zenroro.club.sv.circle.SweetCircleItem;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.sweetcircle.list.SweetCircleAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 甜蜜圈: the dynamics of the user's circle, newest first, led by a love row while the interaction
 * session ("10011") holds unread likes.
 */
public class SweetCircleFragment extends TabIndicatorFragment implements ImageClickListener {

    private WeakReference<Activity> activityRef;
    private SmartRefreshLayout refreshLayout;
    private SweetCircleAdapter adapter;
    private List<SweetCircleItem> dynamicList = new ArrayList<>();
    private int page = 1;

    public static SweetCircleFragment newInstance() {
        SweetCircleFragment fragment = new SweetCircleFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void loadList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/list"), new RequestParams(params), new ApiResponseHandler(SweetCircleListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (page == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                    page--;
                }
                CommonUtils.showToast(activityRef.get().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (page == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (response.getResult() == 1) {
                    onListLoaded(((SweetCircleListResponse) response).getData());
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void onListLoaded(SweetCircleListResponse.SweetCircleListData data) {
        if (page == 1) {
            dynamicList.clear();
        }
        int start = dynamicList.size();
        if (data != null && data.getList() != null) {
            dynamicList.addAll(data.getList());
        }
        if (data == null || data.getIslast() == 1 || data.getList() == null || data.getList().size() == 0) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        if (page == 1) {
            adapter.notifyDataSetChanged();
            loadLoveRow();
        } else {
            adapter.notifyItemRangeInserted(start, dynamicList.size() - start);
        }
    }

    /**
     * Likes arrive as messages of the interaction session; its unread count leads the list.
     */
    private void loadLoveRow() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                if (recents == null || (dynamicList.size() > 0 && dynamicList.get(0) instanceof SweetCircleLove)) {
                    return;
                }
                for (RecentContact recent : recents) {
                    if (recent.getContactId().equals("10011") && recent.getUnreadCount() > 0) {
                        SweetCircleLove love = new SweetCircleLove();
                        love.setIsnew(1);
                        love.setNum(recent.getUnreadCount());
                        dynamicList.add(0, love);
                        adapter.notifyItemInserted(0);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 100) {
            SweetCircleDynamic newDynamic = (SweetCircleDynamic) data.getSerializableExtra("new_dynamic");
            if (newDynamic != null) {
                // 插入在爱心通知的后面
                int pos = dynamicList.size() > 0 && dynamicList.get(0) instanceof SweetCircleLove ? 1 : 0;
                dynamicList.add(pos, newDynamic);
                adapter.notifyItemInserted(pos);
                adapter.notifyItemRangeChanged(pos, dynamicList.size() - pos);
            }
        } else if (requestCode == 101) {
            adapter.addComment(data.getIntExtra("position", -1), data.getStringExtra("msg"));
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sweet_circle, container, false);
    }

    @Override
    protected void initContentView(View rootView, Bundle savedInstanceState) {
        activityRef = new WeakReference<>(getActivity());
        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout);
        RecyclerView recyclerView = rootView.findViewById(R.id.sweet_circle_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get()));
        adapter = new SweetCircleAdapter(activityRef.get(), dynamicList, this);
        // 屏蔽TA的动态后, 移除列表中TA的动态
        adapter.setListener(new StringCallback() {
            @Override
            public void onResult(String uid) {
                adapter.removeDynamicsByUid(uid);
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                page = 1;
                loadList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                page++;
                loadList();
            }
        });
    }

    @Override
    public void dispatchLazyInit() {
        SmartRefreshHelper.autoRefresh(refreshLayout);
    }

    @Override
    public void onImageClick(List<SweetCircleImg> imgList, int pos, boolean isVideo) {
        if (imgList == null || imgList.size() == 0) {
            return;
        }
        if (isVideo) {
            if (!DoubleUtils.isFastDoubleClick()) {
                JumpHelper.openVideoPlay(activityRef.get(), imgList.get(0).getUrl());
            }
            return;
        }
        List<LocalMedia> data = new ArrayList<>();
        for (SweetCircleImg item : imgList) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(item.getUrl2());
            localMedia.setWidth(item.getWidth());
            localMedia.setHeight(item.getHeight());
            data.add(localMedia);
        }
        PictureSelector.create(activityRef.get()).themeStyle(R.style.picture_default_style).openExternalPreview(pos, data);
    }
}
