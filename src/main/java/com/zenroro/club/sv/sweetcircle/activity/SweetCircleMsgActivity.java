package com.zenroro.club.sv.sweetcircle.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.SweetCircleListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleEmpty;
import com.zenroro.club.sv.chat.counter.CounterManager;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.circle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.list.SweetCircleMsgAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.business.session.helper.SystemMessageUnreadManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds one list from two passes of /feed/social/zanlist: first without a type, then with type=1
 * (likesOnly). The second pass appends after the first, with a SweetCircleEmpty row between them
 * when both have items.
 */
public class SweetCircleMsgActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    private SweetCircleMsgAdapter adapter = null;

    private List<SweetCircleItem> msgList = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;

    private int page = 1;

    private boolean likesOnly = false;

    private void finishLoadingState() {
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void initView() {
        View back = findViewById(R.id.top_back);
        TextView tvTitle = findViewById(R.id.top_title);
        tvTitle.setText("点赞消息记录");
        back.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        recyclerView = findViewById(R.id.sweet_circle_msg_list);
        refreshLayout = findViewById(R.id.sweet_circle_msg_list_smart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SweetCircleMsgAdapter(this, msgList);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh restarts from the first pass.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            likesOnly = false;
            page = 1;
            loadList(false);
        });
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> {
            page++;
            loadList(false);
        });
        refreshLayout.setEnableLoadMore(true);
        recyclerView.setNestedScrollingEnabled(false);
        loadList(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_circle_msg);
        initView();
        // Clear the unread count of the system notice session
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int i, List<RecentContact> recents, Throwable e) {
                if (recents != null) {
                    for (RecentContact recent : recents) {
                        if (recent.getContactId().equals("10011")) {
                            int unread = SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount();
                            // Subtracts this session's unread from the app-wide system count: 12
                            // in total with 5 here leaves 7. Only the first contact with id
                            // "10011" is handled, and without one the counts stay unchanged.
                            int newCount = unread - recent.getUnreadCount();
                            SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(newCount);
                            NIMClient.getService(MsgService.class).clearUnreadCount("10011", SessionTypeEnum.P2P);
                            CounterManager.getInstance().update(newCount);
                            return;
                        }
                    }
                }
            }
        });

    }

    private void loadList(boolean showLoading) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        if (likesOnly) {
            params.put("type", "1");
        }
        if (showLoading) {
            loading();
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/social/zanlist"), new RequestParams(params), new ApiResponseHandler(SweetCircleListResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                if (showLoading) {
                    dismissProgressDialog();
                } else {
                    finishLoadingState();
                }
                if (page > 1) {
                    page--;
                }
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (showLoading) {
                    dismissProgressDialog();
                } else {
                    finishLoadingState();
                }
                if (response.getResult() == 1) {
                    SweetCircleListResponse sweetCircleListResponse = (SweetCircleListResponse) response;
                    bindListData(sweetCircleListResponse.getData());
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void bindListData(SweetCircleListResponse.SweetCircleListData result) {
        // The list is cleared only when the first pass starts over. The type=1 pass keeps the rows
        // already there.
        if (page == 1 && !likesOnly) {
            msgList.clear();
        }
        int startIndex = msgList.size();
        int changeCount = 0;
        if (result != null) {
            List<SweetCircleDynamic> newData = result.getList();
            if (newData != null && newData.size() > 0) {
                // The separator goes in only at the start of the type=1 pass, only if that page
                // has items and the first pass left rows.
                if (likesOnly && page == 1 && startIndex > 0) {
                    SweetCircleEmpty empty = new SweetCircleEmpty();
                    msgList.add(empty);
                    ++changeCount;
                }
                changeCount += newData.size();
                msgList.addAll(newData);
            }
        }
        // A null result, islast 1 or an empty page ends the current pass. Ending the first pass
        // resets page to 1 and starts the type=1 pass, showing the progress dialog only when the
        // list is still empty.
        if (result == null || result.getIslast() == 1 || result.getList() == null || result.getList().size() == 0) {
            // After the first list ends, continue with the type=1 list behind a separator
            if (!likesOnly) {
                page = 1;
                notifyListRange(startIndex, changeCount);
                likesOnly = true;
                loadList(startIndex == 0);
            } else {
                // Neither pass returned anything, so the list view is hidden.
                if (startIndex + changeCount == 0) {
                    recyclerView.setVisibility(View.GONE);
                }
                notifyListRange(startIndex, changeCount);
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            notifyListRange(startIndex, changeCount);
        }

    }

    /**
     * The whole list is rebound only for page 1 of the first pass, when it has just been cleared.
     */
    private void notifyListRange(int start, int count) {
        if (page == 1 && !likesOnly) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(start, count);
        }
    }
}
