/*
 * Lets the user switch a push setting of type 6 on or off and lists the entries returned by the
 * push-list endpoint. The saved choice is read from the user preferences in onCreate before
 * initViews draws the switch. The list is loaded afterwards because it needs the ListView found
 * there. Tapping the switch flips the field at once and sends the new choice to the server, and
 * updateSwitchState keeps the icon and list visibility in step with it. The server's reply either
 * saves the choice or turns it back.
 */
package com.zenroro.club.sv.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.adapter.PushLiveAdapter;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.PushLiveListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class BeginRemindActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backLayout;

    private PushLiveAdapter remindAdapter;
    /**
     * Mirrors the switch as shown; it may differ from the stored preference until the server
     * answers.
     */
    private boolean remindEnabled;

    private MyItemLayout remindSwitchItem;
    private ListView remindListView;

    public void loadRemindList() {
        HashMap<String, String> maps = CommonUtils.getAuthParams();
        RequestParams params = new RequestParams(maps);

        String url = DomainConfig.getApiUrl("/pushsetting/livePushList");
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(PushLiveListResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1 && ((PushLiveListResponse) response).getData() != null && ((PushLiveListResponse) response)
                        .getData().getList() != null) {
                    // An empty list sets no adapter, so the ListView keeps whatever it had, which
                    // is nothing on the first load.
                    if (((PushLiveListResponse) response).getData().getList().size() > 0) {
                        remindAdapter = new PushLiveAdapter(((PushLiveListResponse) response).getData().getList(), BeginRemindActivity.this);
                        remindListView.setAdapter(remindAdapter);
                    }
                }
            }
        });
    }


    public void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView.setText(getString(R.string.settings_beginremind));
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        remindSwitchItem = (MyItemLayout) findViewById(R.id.beginremind_set);
        remindListView = (ListView) findViewById(R.id.begin_list);
        updateSwitchState(remindSwitchItem, remindEnabled);
        // The local state flips before the server replies. If the request fails, a toast is shown,
        // the switch is turned back and the stored preference keeps its old value.
        remindSwitchItem.setRightImgClick(view -> {
            remindEnabled = !remindEnabled;
            // Type 6 is the setting this screen controls. The request carries the value just
            // flipped to.
            updateRemindSetting(6, remindEnabled);
            if (remindEnabled) {
                remindListView.setVisibility(View.VISIBLE);
            } else {
                remindListView.setVisibility(View.GONE);
            }
            updateSwitchState(remindSwitchItem, remindEnabled);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beginremind_layout);
        // Defaults to off when the key has never been stored.
        remindEnabled = (Boolean) UserManager.getInstance().getPrefs().get("setting_begin", false);
        initViews();
        loadRemindList();
    }

    /**
     * The one place that keeps the icon and the list visibility in line. On shows the list and the
     * on drawable; off hides the list and shows the off drawable.
     */
    private void updateSwitchState(MyItemLayout itemLayout, boolean state) {
        if (state) {
            remindListView.setVisibility(View.VISIBLE);
            itemLayout.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            remindListView.setVisibility(View.GONE);
            itemLayout.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    public void updateRemindSetting(int type, boolean remindEnabled) {
        HashMap<String, String> maps = CommonUtils.getAuthParams();
        maps.put("type", "" + type);
        // The wire value is inverted: enabled sends status 0 and disabled sends status 1.
        if (remindEnabled) {
            maps.put("status", "0");
        } else {
            maps.put("status", "1");
        }
        RequestParams params = new RequestParams(maps);
        String url = DomainConfig.getApiUrl("/pushsetting/set");
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
                BeginRemindActivity.this.remindEnabled = !remindEnabled;
                updateSwitchState(remindSwitchItem, !remindEnabled);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // Stores the value sent, which the server has accepted.
                    UserManager.getInstance().getPrefs().put("setting_begin", remindEnabled);
                } else {
                    // A result other than 1 reverts the switch just as a network failure does, but
                    // without a toast.
                    BeginRemindActivity.this.remindEnabled = !remindEnabled;
                    updateSwitchState(remindSwitchItem, !remindEnabled);
                }
            }
        });
    }
}
