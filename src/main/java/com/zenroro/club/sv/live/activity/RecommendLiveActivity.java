/*
 * Shows a two-column grid of live rooms fetched from the /live/home/livelist endpoint and reloaded
 * by pull-to-refresh. initView wires the refresh listener, the grid and the adapter around the
 * shared hallList, which loadLiveList replaces in place on each reply. The roomid intent extra,
 * read in onCreate before initView, is sent with every request when present. Tapping a room opens
 * its player unless its model type is 1.
 */
package com.zenroro.club.sv.live.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.HallResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.adapter.LiveHallAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendLiveActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private String roomId;
    private RecyclerView recyclerView = null;
    /**
     * Shared with the adapter by reference, so it is changed with clear and addAll rather than
     * reassigned; a new list object would leave the grid showing stale items.
     */
    private List<HallMasterData> hallList = new ArrayList<>();
    private LiveHallAdapter adapter = null;

    private void initView() {
        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText("");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadLiveList();
            }
        });
        this.recyclerView = (RecyclerView) findViewById(R.id.live_hall_list);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new LiveHallAdapter(this.hallList);
        recyclerView.setAdapter(this.adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rooms whose model type is 1 do nothing on tap; every other room opens the player
                // with false and an empty string as the last arguments.
                if (hallList.get(position).getModel_type() != 1) {
                    JumpHelper.openRoomPlayer(new WeakReference<Context>(RecommendLiveActivity.this), hallList.get(position), false, "");
                }
            }
        });
    }

    public void loadLiveList() {
        // Starts from the shared auth parameters; roomid is added only when non-empty, so a
        // missing extra sends a plain list request.
        HashMap<String, String> map = CommonUtils.getAuthParams();
        if (!TextUtils.isEmpty(roomId)) {
            map.put("roomid", roomId);
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/home/livelist"), new RequestParams(map), new ApiResponseHandler(HallResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // There is no paging, so any server reply closes the refresh and marks that no
                // more data follows.
                refreshLayout.finishRefreshWithNoMoreData();
                // Only result 1 with a non-empty list fills the grid; a non-1 result or an empty
                // or missing list empties it, so a reply with zero rooms clears the rooms shown
                // after an earlier refresh.
                if (response.getResult() == 1) {
                    HallResponse hallResponse = (HallResponse) response;
                    if (hallResponse.getData() != null && hallResponse.getData().getList() != null && hallResponse.getData().getList().size() > 0) {
                        // This local list shadows the field, hence the qualified
                        // RecommendLiveActivity.this.hallList on the next lines.
                        List<HallMasterData> hallList = hallResponse.getData().getList();
                        RecommendLiveActivity.this.hallList.clear();
                        RecommendLiveActivity.this.hallList.addAll(hallList);
                        adapter.notifyDataSetChanged();
                    } else {
                        hallList.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    hallList.clear();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed request marks the refresh as failed but keeps the rooms already shown.
                refreshLayout.finishRefresh(false);
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }

    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_recommend_live);
        // Read before initView so that every later refresh request already includes it.
        this.roomId = getIntent().getStringExtra("roomid");
        initView();
        SmartRefreshHelper.setup(refreshLayout);
    }
}
