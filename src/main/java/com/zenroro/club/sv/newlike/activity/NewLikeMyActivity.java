/*
 * Shows a paged list from the "/v1-1/match/my_list" endpoint in a RecyclerView with
 * pull-to-refresh and load-more. The page field drives the flow: refresh resets it to 1, load-more
 * increments it, loadList posts it to the server, and the response handlers either pass rows to
 * showList or roll page back. items is the list the adapter was built with, so showList changes it
 * in place and then notifies the adapter. Empty, offline and error states show emptyView and hide
 * the list only for the first page.
 */
package com.zenroro.club.sv.newlike.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.audio.AudioPlayer;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewLikeMyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the adapter at construction; showList clears or extends it in place and then calls
     * notifyDataSetChanged.
     */
    private final List<Visitable> items = new ArrayList<>();
    private TextView titleTextView;
    private RecyclerViewMainAdapter adapter;
    private RelativeLayout backLayout;
    /**
     * 1-based page of the latest request; 1 means a full reload, larger values mean load-more.
     */
    private int page = 1;
    private String listUrl;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView hallSeeButton;
    private View emptyView;
    /**
     * Position of the last clicked row, or -1 when none; onResume uses it to decide whether to
     * redraw every row.
     */
    private int lastClickPosition = -1;

    private TabSwitchListener switchListener;

    /**
     * Page 1 comes from the initial load or a pull-to-refresh, so the refresh spinner is closed;
     * later pages close the load-more footer instead.
     */
    private void stopRefreshing() {
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void loadList() {
        int netType = NetworkUtils.getNetworkType(this);
        // A network type of -1 is treated as no connection: no request is sent and the case is
        // handled like a failed request.
        if (netType == -1) {
            CommonUtils.showToast("没有网络连接,请检查你的网络环境");
            stopRefreshing();
            if (page == 1) {
                setEmptyState(2);
                recyclerView.setVisibility(View.GONE);
            } else {
                // Undo the load-more increment so the same page is asked for again; pulling for
                // page 3 offline leaves page at 2, and the next load-more retries 3.
                page--;
            }

            return;
        }
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl(listUrl), new RequestParams(params), new ApiResponseHandler(NewLikeResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                stopRefreshing();
                // Only a failed first page replaces the list with the empty view; a failed later
                // page keeps the shown rows and rolls page back.
                if (page == 1) {
                    setEmptyState(2);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    page--;
                }
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                stopRefreshing();
                if (response.getResult() == 1) {
                    NewLikeResponse recommendListResponse = (NewLikeResponse) response;
                    if (recommendListResponse.getData() != null) {
                        showList(recommendListResponse.getData().getList());
                    } else {
                        // A null data block on a later page leaves both the shown rows and page
                        // unchanged.
                        if (page == 1) {
                            setEmptyState(1);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                    // Only pages above 1 are rolled back, so page stays at least 1; a first-page
                    // error leaves the list and empty view as they were.
                    if (page > 1) {
                        page--;
                    }
                }
            }
        });
    }

    /**
     * 0 hides the empty view; 1 (no data) and 2 (network failure) both show it, and callers hide
     * the recycler view themselves. Other values change nothing.
     */
    private void setEmptyState(int mNoContentLayoutState) {
        if (mNoContentLayoutState == 0) {
            emptyView.setVisibility(View.GONE);
        } else if (mNoContentLayoutState == 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (mNoContentLayoutState == 2) {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    public void initView() {
        titleTextView = findViewById(R.id.new_nearby_title);
        refreshLayout = findViewById(R.id.newlikenearby_smart);
        titleTextView.setText("和我相关");
        backLayout = findViewById(R.id.topaddchat_back);
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        hallSeeButton = findViewById(R.id.iv_nearby_to_hall_see);
        hallSeeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // 首页第 1 个标签是直播大厅
        switchListener = new TabSwitchListener() {
            @Override
            public void switchTo(int index) {
                // The index argument is not used; each call opens the "live" jump target through
                // JumpHelper with a weak reference to this activity.
                JumpHelper.handleJump(new WeakReference<Context>(NewLikeMyActivity.this), "live", "");
            }
        };
        recyclerView = findViewById(R.id.newlikenearby_lv);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        ListTypeFactory typeFactory = new ListTypeFactory() {
            @Override
            public void clickItem(int position) {
                //点击事件
                if (adapter != null) {
                    try {
                        LogUtil.getInstance().debug("mVoiceInfoLastPosition:" + lastClickPosition);
                        // Redraws only the clicked row and records its position so onResume knows
                        // a click happened; any exception is logged instead of escaping the click
                        // handler.
                        adapter.notifyItemChanged(position);
                        lastClickPosition = position;
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                    }
                }
            }
        };
        adapter = new RecyclerViewMainAdapter(typeFactory, items);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the row at layout position 0 gets a 30dp top gap, so the gap appears once
                // above the list.
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.top = ScreenUtil.dip2px(30);
                } else {
                    outRect.top = 0;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Restarting at page 1 makes showList clear items before adding the fresh rows.
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            page = 1;
            loadList();
        });
        // loadList or its handlers decrement page again when there is no network, the request
        // fails, or the result is not 1.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> {
            page++;
            loadList();
        });
        refreshLayout.setEnableLoadMore(true);
        recyclerView.setNestedScrollingEnabled(false);
        emptyView = (ScrollView) findViewById(R.id.no_content_scrollview);
        setEmptyState(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_nearby_like_layout);
        initView();
        // listUrl must be set before the first loadList, and initView must already have run
        // because loadList touches refreshLayout and recyclerView.
        listUrl = "/v1-1/match/my_list";
        loadList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A row was clicked since the last resume, so all rows are redrawn; the marker is then
        // cleared either way.
        if (adapter != null && lastClickPosition >= 0) {
            adapter.notifyDataSetChanged();
        }
        lastClickPosition = -1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the shared AudioPlayer instance whenever this activity stops being visible.
        AudioPlayer.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topaddchat_back:
                finish();
                break;
            case R.id.iv_nearby_to_hall_see:
                if (switchListener != null) {
                    // Passes index 1, but the listener set in initView ignores it and opens the
                    // live target.
                    switchListener.switchTo(1);
                }
                break;
        }
    }

    private void showList(List<RecommendItem> list) {
        // First-page results replace the list: it is shown, the empty view hidden and old rows
        // dropped; later pages only append. A first page with a null or empty list shows neither
        // rows nor the empty view.
        if (page == 1) {
            recyclerView.setVisibility(View.VISIBLE);
            setEmptyState(0);
            items.clear();
        }
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public interface TabSwitchListener {
        void switchTo(int index);
    }

}
