/*
 * Shows nearby rooms and recommended rooms as one two-column grid, loaded by pull to refresh from
 * the nearby endpoint. bindNearbyData flattens the response into nearbyData: nearby rooms first,
 * then a single section entry with model_type 1 that spans both columns, then the recommended
 * rooms retagged model_type 2. nearbyData is the list handed to the adapter, and the span lookup
 * and click handlers index it by position. Tapping a room opens it, tapping the section entry does
 * nothing, and a child click sends a follow request that marks that row followed on success.
 */
package com.zenroro.club.sv.hall.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.FollowResponse;
import com.zenroro.club.sv.bean.http.hall.NearbyResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.adapter.LiveHallAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyFragment extends TabIndicatorFragment {
    private WeakReference<Activity> activityRef;
    //布局
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView = null;
    //功能
    private List<HallMasterData> nearbyData = new ArrayList<>();
    private LiveHallAdapter nearbyAdapter = null;

    public static NearbyFragment newInstance() {
        Bundle args = new Bundle();
        NearbyFragment fragment = new NearbyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Posts the authenticated nearby request. Result 1 with data rebinds the grid and ends the
     * refresh as successful; any other result ends it as failed and toasts the server message, and
     * a network failure only ends it as failed, leaving the old rows.
     */
    public void refresh() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/home/nearby"),
                new RequestParams(params), new ApiResponseHandler(NearbyResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse baseResponse) {
                        NearbyResponse response = (NearbyResponse) baseResponse;
                        if (response.getResult() == 1 && response.getData() != null) {
                            bindNearbyData(response.getData());
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefresh(false);
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_nearby, container, false);
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        initViews(view);
        SmartRefreshHelper.bind(refreshLayout);
    }

    private void initViews(View view) {
        activityRef = new WeakReference<>(getActivity());
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        recyclerView = view.findViewById(R.id.live_nearby_grid);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activityRef.get(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        nearbyAdapter = new LiveHallAdapter(nearbyData, true);
        nearbyAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // The section entry (model_type 1) takes both columns and every room takes one, so
                // rooms sit two per row around a full-width divider row.
                HallMasterData master = nearbyData.get(position);
                if (master.getModel_type() == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setAdapter(nearbyAdapter);
        nearbyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The section entry is not a room, so clicks on it are ignored.
                if (nearbyData.get(position).getModel_type() != 1) {
                    JumpHelper.openRoom(new WeakReference<Context>(activityRef.get()), nearbyData.get(position), false);
                }
            }
        });
        nearbyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Every child click goes to follow; the position is kept so only that row is
                // redrawn afterwards.
                followUser(nearbyData.get(position), position);
            }
        });
    }

    /**
     * Example: 3 nearby and 4 recommended rooms give 8 entries: rooms at 0-2, the section entry at
     * 3 with default size 3 and recommend size 4, and recommended rooms at 4-7, each given default
     * size 3. The section entry is added even when both lists are empty, with both sizes 0.
     */
    private void bindNearbyData(FollowResponse.FollowItemData data) {
        nearbyData.clear();
        HallMasterData header = new HallMasterData();
        header.setModel_type(1);
        int nearLiveSize = 0;
        List<HallMasterData> near_live = data.getNearby_rooms();
        if (near_live != null && near_live.size() > 0) {
            nearbyData.addAll(near_live);
            nearLiveSize = near_live.size();
        }
        header.setDefaultSize(nearLiveSize);
        nearbyData.add(header);
        List<HallMasterData> masterDataList = data.getGuess_rooms();
        if (masterDataList != null && masterDataList.size() > 0) {
            for (HallMasterData masterData : masterDataList) {
                // Retagging overwrites whatever model_type the server sent, so recommended rooms
                // never match the section-entry check used by the span lookup and click handler.
                masterData.setModel_type(2);
                masterData.setDefaultSize(nearLiveSize);
                nearbyData.add(masterData);
            }
            header.setRecommendSize(masterDataList.size());
        } else {
            header.setRecommendSize(0);
        }
        // One full notify after the rebuild, since the position of every row may have shifted.
        nearbyAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the room id as follow_uid. On result 1 it sets the item's follow flag to 1 and redraws
     * that position, otherwise it toasts the server message; a network failure toasts the app's
     * network-failure string.
     */
    private void followUser(final HallMasterData myFollowItem, final int position) {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("follow_uid", "" + myFollowItem.getRoomid());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow"),
                new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse baseResponse) {
                        if (baseResponse.getResult() == 1) {
                            CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.follow_success));
                            myFollowItem.setFollow(1);
                            nearbyAdapter.notifyItemChanged(position);
                        } else {
                            CommonUtils.showToast(baseResponse.getMsg());
                        }
                    }
                });
    }
}
