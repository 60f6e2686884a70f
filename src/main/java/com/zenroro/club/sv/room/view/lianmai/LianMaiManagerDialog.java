/*
 * A full-width dialog for managing link-mic. It lists the users currently connected in a room,
 * lets the owner cut one off, and toggles whether link-mic is enabled. setRoomId stores the room
 * id and triggers the first load, and pull-to-refresh repeats that load. A removal goes from the
 * adapter's callback through a LianMaiConfirmDialog to the deny request, which deletes the entry
 * from the shared manageList on success. The on/off image follows linkMicEnabled, which changes
 * only after the server accepts a toggle, and the new value is then saved to preferences.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.bean.http.LiveManageResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LianMaiManagerDialog extends Dialog implements LianMaiManagerAdapter.OnRemoveClickListener, View.OnClickListener {

    /**
     * Starts from the constructor argument and is the value the toggle negates. It changes only in
     * setLinkMicEnabled's success callback.
     */
    private boolean linkMicEnabled;
    private ImageView statusView;
    private PullToRefreshListView listView;
    private ListView refreshableListView;
    private LianMaiManagerAdapter adapter;
    /**
     * Handed to the adapter by reference, so every change here needs notifyDataSetChanged before
     * it appears.
     */
    private List<LiveManageBean> manageList = new ArrayList<>();
    private View emptyView;
    /**
     * Null until setRoomId is called. A load before that sends the text "null" as roomid, since
     * the value is joined to a string.
     */
    private String roomId;
    private Context context;

    /**
     * The window and views are built here, so they exist before setRoomId or show is called.
     */
    public LianMaiManagerDialog(Context context, boolean linkMicEnabled) {
        super(context, R.style.DialogStyleUPNoTranslucent);
        this.context = context;
        this.linkMicEnabled = linkMicEnabled;
        initWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_lianmai_manager_bottom_layout:
                dismiss();
                break;
            case R.id.live_lianmai_manager_status:
                // The toggle requests the opposite of the current state. The icon does not change
                // until that request succeeds.
                setLinkMicEnabled(!linkMicEnabled);
                break;
            default:
                break;
        }

    }

    @Override
    public void show() {
        super.show();

        // The tips flag defaults to true, so the first show opens LianmaiTipsDialog on top and
        // stores false, and later shows skip it.
        boolean showTips = (boolean) UserManager.getInstance().getPrefs().get("start_live_lianmai_tips", true);
        if (showTips) {
            LianmaiTipsDialog dialog = new LianmaiTipsDialog(context);
            dialog.show();
            UserManager.getInstance().getPrefs().put("start_live_lianmai_tips", false);
        }
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_live_lianmai_manager_layout);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the full screen width from ScreenMetrics, and height fills the parent.
            lp.width = (int) ScreenMetrics.screenWidth;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            initViews();
        }
    }

    private void initViews() {
        View backView = findViewById(R.id.top_back);
        backView.setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("连麦管理");
        findViewById(R.id.live_lianmai_manager_bottom_layout).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        statusView = (ImageView) findViewById(R.id.live_lianmai_manager_status);
        if (linkMicEnabled) {
            statusView.setImageResource(R.drawable.on);
        } else {
            statusView.setImageResource(R.drawable.off);
        }
        statusView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        listView = (PullToRefreshListView) findViewById(R.id.live_lianmai_manager_listview);
        // Pull-down refresh stays on, while load-more reports no more data and its callback is
        // empty, so the whole list comes from a single request.
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(true);
        listView.setHasMoreData(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadManageList();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {

            }

        });
        refreshableListView = listView.getRefreshableView();
        adapter = new LianMaiManagerAdapter(context, manageList, this);
        refreshableListView.setAdapter(adapter);
        emptyView = findViewById(R.id.live_lianmai_manager_empty);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
        loadManageList();
    }

    /**
     * The bean and the dialog are captured, so the confirm button acts on the user who was tapped.
     */
    @Override
    public void onRemoveClick(int position) {
        LiveManageBean bean = manageList.get(position);
        LianMaiConfirmDialog dialog = new LianMaiConfirmDialog(context);
        dialog.showSimple("你确定中断和" + bean.getNickname() + "的语音连麦吗！", "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        denyUser(bean.getUid());
                    }
                }, "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();

    }

    /**
     * The uid is sent as the target user, and roomId is sent as a string. On a network failure the
     * list is left unchanged.
     */
    private void denyUser(int uid) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", uid + "");
        params.put("roomid", roomId + "");
        String url = DomainConfig.getApiUrl("/live/linkmic/deny");
        HttpApiClient.postRequest(url, new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse object) {
                // On success only the first entry with that uid is removed. The loop stops right
                // after the removal, so it never keeps iterating the changed list.
                if (object != null && object.getResult() == 1) {
                    CommonUtils.showToast("操作成功");
                    for (LiveManageBean bean : manageList) {
                        if (bean.getUid() == uid) {
                            manageList.remove(bean);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // This only shows the empty view; a non-empty list leaves the empty view as it
                    // was.
                    if (manageList.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtils.showToast(object.getMsg());
                }
            }
        });
    }

    private void loadManageList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", "" + roomId);
        String mngUrl = DomainConfig.getApiUrl("/live/linkmic/mng");
        HttpApiClient.postRequest(mngUrl, new RequestParams(params), new ApiResponseHandler(LiveManageResponse.class) {

            // A network failure shows the empty view but keeps the old entries in manageList.
            @Override
            public void onFailure(Throwable error) {
                emptyView.setVisibility(View.VISIBLE);
                listView.stopRefreshing();
                listView.stopLoadingMore();
            }

            @Override
            public void onSuccess(HttpBaseResponse object) {
                // The refresh indicators stop before the result is checked, so they end on every
                // reply.
                listView.stopRefreshing();
                listView.stopLoadingMore();
                if (object.getResult() == 1) {
                    // A success always clears the list. The empty view is hidden only when the
                    // reply has at least one entry; otherwise it is shown.
                    manageList.clear();
                    LiveManageResponse response = (LiveManageResponse) object;
                    if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        manageList.addAll(response.getData().getList());
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtils.showToast(object.getMsg());
                    // A server error shows its message and the empty view while keeping the old
                    // entries.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setLinkMicEnabled(boolean enabled) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // The type value and the status mapping are sent as given: enabling sends status 0 and
        // disabling sends status 1.
        params.put("type", "20");
        if (enabled) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        String url = DomainConfig.getApiUrl("/pushsetting/set");
        HttpApiClient.postRequest(url, new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse object) {
                if (object.getResult() == 1) {
                    // Assigns the requested value, so repeated successes for the same state agree.
                    linkMicEnabled = enabled;
                    if (linkMicEnabled) {
                        statusView.setImageResource(R.drawable.on);
                    } else {
                        statusView.setImageResource(R.drawable.off);
                    }
                    // The accepted state is also written to user preferences under
                    // setting_link_mis.
                    UserManager.getInstance().getPrefs().put("setting_link_mis", linkMicEnabled);
                } else {
                    CommonUtils.showToast(object.getMsg());
                }
            }
        });
    }
}
