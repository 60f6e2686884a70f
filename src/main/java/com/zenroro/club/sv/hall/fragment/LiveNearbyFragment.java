/*
 * Shows a three-column grid of nearby hosts that fills when the refresh layout's listener fires.
 * initContentView stores a weak reference to the activity and then builds the views, so the grid's
 * layout manager has a context to use. The refresh listener calls refresh, which posts the auth
 * parameters to the nearest-host endpoint. On success it switches between the grid and the empty
 * view through showState and replaces the grid contents through updateList. hallMasters is the
 * list given to HallMasterAdapter, and the LRecyclerViewAdapter wrapping that adapter is the one
 * told about changes.
 */
package com.zenroro.club.sv.hall.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.FoundResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.live.adapter.HallMasterAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveNearbyFragment extends TabIndicatorFragment {
    /**
     * Being weak, this reference does not keep the activity alive on its own; initViews reads it
     * once to build the GridLayoutManager.
     */
    private WeakReference<Activity> activityRef;

    // 数据
    private HallMasterAdapter adapter;
    private LRecyclerViewAdapter wrapAdapter = null;
    /**
     * Cleared and refilled in place rather than reassigned, so the instance passed to
     * HallMasterAdapter in initViews stays the one that is updated.
     */
    private List<HallMasterData> hallMasters = new ArrayList<>();

    // 列表
    private RecyclerView listView;

    // 空布局
    private View emptyView;
    private ImageView noContentImg;
    private TextView noContentText;

    // 刷新
    private SmartRefreshLayout refreshLayout;

    // 数据变化列表更新
    private void updateList(List<HallMasterData> listData){
        // Replaces the whole contents with the server's list. It needs initViews to have run,
        // because wrapAdapter is null before that. The change notice goes to the wrapper, which is
        // the adapter set on the RecyclerView.
        hallMasters.clear();
        hallMasters.addAll(listData);
        wrapAdapter.notifyDataSetChanged();
    }

    // 展示数据和无数据的页面
    private void showState(int status){
        // Status 0 shows the grid, 1 shows the empty view with the no-content image and text, and
        // 2 shows the empty view with the network image and text; any other value leaves every
        // view as it was.
        if (status == 0){ // 有数据
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else if (status == 1){ // 没数据
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            noContentImg.setImageResource(R.drawable.no_content_hall);
            noContentText.setText("暂无数据");
        }else if (status == 2){ // 无网络
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            noContentImg.setImageResource(R.drawable.no_content_net);
            noContentText.setText("你的网络不好，请稍候重试");
        }
    }

    /**
     * 获取附近主播数据
     */
    private void refresh() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // The request carries only the auth parameters from CommonUtils. On failure the refresh is
        // ended as unsuccessful, and the current list and visible state stay as they were.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/home/nearest"), new RequestParams(params), new ApiResponseHandler(FoundResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                refreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                // Ends the refresh and marks that no more data follows; the whole list arrives in
                // this one response.
                refreshLayout.finishRefreshWithNoMoreData();
                FoundResponse resp = (FoundResponse) baseResponse;
                // Only result 1 with a non-empty new_room list shows the grid. Result 1 with a
                // null or size-0 list, and any other result, both show the empty view and toast
                // the server message. For example, result 1 with an empty new_room reaches the
                // inner else, and hallMasters keeps its old entries behind the hidden grid.
                if (resp.getResult() == 1) {
                    if (resp.getData() != null && resp.getData().getNew_room() != null && resp.getData().getNew_room().size()>0){
                        showState(0);
                        updateList(resp.getData().getNew_room());
                    }else {
                        showState(1);
                        CommonUtils.showToast(baseResponse.getMsg());
                    }
                } else {
                    showState(1);
                    CommonUtils.showToast(baseResponse.getMsg());
                }
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LiveNearbyFragment.
     */
    public static LiveNearbyFragment newInstance() {
        // Arguments are an empty Bundle.
        Bundle args = new Bundle();
        LiveNearbyFragment fragment = new LiveNearbyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void scrollToTop() {
        // listView is null until initViews runs, so a call made before the view exists does
        // nothing.
        if (listView != null) {
            listView.scrollToPosition(0);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_new, container, false);
    }

    @Override
    protected void initContentView(View contentView, Bundle savedInstanceState) {

        // Must come before initViews, which passes activityRef.get() to the GridLayoutManager.
        activityRef = new WeakReference<>(getActivity());
        // UI控件
        initViews(contentView);

        // Applies the shared refresh setup after initViews has set the refresh listener.
        SmartRefreshHelper.setup(refreshLayout);
    }

    private void initViews(View contentView){
        // 刷新
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        // 列表
        listView = (RecyclerView) contentView.findViewById(R.id.live_new_user_list);
        listView.setHasFixedSize(true);
        GridLayoutManager layoutManager=new GridLayoutManager(activityRef.get(),3);//这里三列
        listView.setLayoutManager(layoutManager);
        adapter = new HallMasterAdapter(hallMasters); // 适配器
        wrapAdapter = new LRecyclerViewAdapter(adapter); // 包装适配器
        listView.setAdapter(wrapAdapter);
        // Every cell gets 4dp on the left and right and 10dp on the top and bottom. Neighbouring
        // cells therefore end up 8dp apart across and 20dp apart down.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = ScreenUtil.dip2px(4);
                outRect.right =ScreenUtil.dip2px(4);
                outRect.top = ScreenUtil.dip2px(10);
                outRect.bottom = ScreenUtil.dip2px(10);
            }
        });

        // 空视图
        emptyView = contentView.findViewById(R.id.no_content);
        noContentImg = (ImageView) contentView.findViewById(R.id.no_content_img);
        noContentText = (TextView) contentView.findViewById(R.id.no_content_text);

        // 默认展示有数据的页面
        showState(0);
    }

    @Override
    public void loadData() {
    }
}
