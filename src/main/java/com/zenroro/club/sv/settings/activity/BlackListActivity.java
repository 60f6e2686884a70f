/*
 * Shows the user's block list and lets a long press remove an entry after a confirmation. The
 * ListView's adapter wraps the shared blackList, so loading and removal both change that list and
 * then call notifyDataSetChanged. onCreate finds the views, then setupList creates the adapter,
 * and only then does loadBlackList start the request, since its reply uses the adapter. Removal
 * goes from the long press through the popup and a confirm dialog to a server call, and the row
 * disappears only on a result of 1.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.adapter.FollowFansAdapter;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.bean.http.BlackListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backLayout;

    private ListView blackListView;
    private LinearLayout emptyView;
    private FollowFansAdapter blackListAdapter;
    /**
     * Owned by the activity and shared with the adapter. Replacing the instance instead of
     * changing its contents would leave the adapter showing the old list.
     */
    private List<Friends> blackList = new ArrayList<Friends>();
    private RecentConstactsItemLongClickPopuWindow itemPopupWindow;

    public void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(getString(R.string.settings_blacklist));
        blackListView = (ListView) findViewById(R.id.my_black_list);
        emptyView = (LinearLayout) findViewById(R.id.no_content);

    }

    private void loadBlackList() {
        // The progress dialog opened here is dismissed on both success and failure.
        loading();
        HashMap<String, String> map = CommonUtils.getAuthParams();
        String url = DomainConfig.getApiUrl("/user/list_black");
        RequestParams params = new RequestParams(map);
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(BlackListResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                BlackListResponse list = (BlackListResponse) response;
                if (list != null && list.getResult() == 1) {
                    // A result of 1 with a null or empty list counts as empty and shows the
                    // placeholder instead of the list.
                    if (list.getData() != null && list.getData().getBlacklist() != null && list.getData().getBlacklist().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        blackListView.setVisibility(View.VISIBLE);
                        // Entries are appended to what the list already holds, not swapped in.
                        blackList.addAll(list.getData().getBlacklist());
                        blackListAdapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        blackListView.setVisibility(View.GONE);
                    }
                } else {
                    // Any result other than 1 shows the server's message and leaves the views as
                    // they were.
                    CommonUtils.showToast(list.getMsg());
                }

            }
        });
    }

    private void setupList() {
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        blackListAdapter = new FollowFansAdapter(blackList, BlackListActivity.this);
        blackListView.setAdapter(blackListAdapter);
        blackListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is created once and reused. Its listener is replaced on each long
                // press so it captures the position just pressed.
                if (itemPopupWindow == null) {
                    itemPopupWindow = new RecentConstactsItemLongClickPopuWindow(BlackListActivity.this, RecentConstactsItemLongClickPopuWindow.FROM_PULL_BACK, -1);
                }
                itemPopupWindow.setOnPopuItemclickListener(new RecentConstactsItemLongClickPopuWindow.OnPopuItemclickListener() {

                    @Override
                    public void click(int type) {
                        // Whatever type the popup reports, it leads to the removal confirm.
                        confirmRemove(position);
                    }
                });
                itemPopupWindow.showAtLocation((View) findViewById(R.id.my_black_list_layout), Gravity.CENTER, 0, 0);
                // Returning true consumes the long press so no normal item click follows.
                return true;
            }
        });
    }

    /**
     * position is the index from the long press. The row taken at that index is removed locally
     * only after the server returns 1.
     */
    private void removeFromBlackList(int position) {
        Map<String, String> map = CommonUtils.getAuthParams();
        // The row is read before the request, and later removal goes by this object rather than
        // the index. The entry read here is removed even if the list has shifted meanwhile.
        final Friends friend = blackList.get(position);
        map.put("touid", "" + friend.getUid());
        String url = DomainConfig.getApiUrl("/user/remove_black");
        RequestParams params = new RequestParams(map);
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    blackList.remove(friend);
                    blackListAdapter.notifyDataSetChanged();
                    // When the last entry goes, the placeholder replaces the empty list.
                    if (blackList.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        blackListView.setVisibility(View.GONE);
                    }
                    CommonUtils.showToast("操作成功");
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void confirmRemove(int position) {
        DefaultDialog dialog = new DefaultDialog(BlackListActivity.this);
        dialog.setMessage("确定移除吗？");
        // The positive button sends the removal request and closes the dialog; the negative one
        // only closes it.
        dialog.enablePositive(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeFromBlackList(position);
                dialog.dismiss();
            }
        });

        dialog.enableNegative(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Back always reports RESULT_OK with an empty intent, whether or not any entry was
                // removed.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list_layout);
        initView();
        setupList();
        loadBlackList();

    }

}
