/*
 * Message notification settings: four switch rows whose states are loaded from UserManager prefs
 * and sent to the push settings endpoint as types 1 to 4, plus links to BeginRemindActivity and
 * the system notification settings. onCreate runs initViews, initListeners and initDatas in that
 * order, because the listeners and icons need the views looked up first. A switch click flips its
 * field and icon at once; updatePushSetting then posts the value and writes the pref only on
 * result 1. onResume shows a notification banner while system notifications are off for the app.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.tools.NotificationsUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class PnSettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    private View chat_settings_notification;
    private RelativeLayout backLayout;
    private MyItemLayout blackListSettingLayout;
    private MyItemLayout strangerSettingLayout;
    private MyItemLayout sweetSettingLayout;
    private MyItemLayout feeSettingLayout;
    /**
     * Each flag is paired with one row and one type: setting_preview with blackListSettingLayout
     * and type 1, setting_stranger with type 2, setting_sweet with type 3 and setting_fee with
     * type 4.
     */
    private boolean setting_preview;
    private boolean setting_stranger;
    private boolean setting_sweet;
    private boolean setting_fee;
    private MyItemLayout beginRemind_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pn_settings_layout);
        initViews();
        initListeners();
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the system settings screen shows or hides
        // the banner to match the current state. The click listener is attached only while the
        // banner is visible.
        if(!NotificationsUtils.isNotificationEnabled(this)){
            chat_settings_notification.setVisibility(View.VISIBLE);
            chat_settings_notification.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }else {
            chat_settings_notification.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        titleTv = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleTv.setText("消息通知");
        chat_settings_notification = findViewById(R.id.chat_settings_notification);
        blackListSettingLayout = (MyItemLayout) findViewById(R.id.chat_settings_black);
        strangerSettingLayout = (MyItemLayout) findViewById(R.id.settings_stranger);
        sweetSettingLayout = (MyItemLayout) findViewById(R.id.settings_sweet);
        feeSettingLayout = (MyItemLayout) findViewById(R.id.settings_fee);
        beginRemind_layout = (MyItemLayout) findViewById(R.id.settings_beginremind);
        // Only the stranger row's title is set from code.
        strangerSettingLayout.setTextTitle("陌生人");
    }

    private void initListeners() {
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // Each row flips its flag, sends the new value and redraws its icon without waiting for
        // the response.
        blackListSettingLayout.setRightImgClick(view -> {
            setting_preview = !setting_preview;
            updatePushSetting(1, setting_preview);
            setItemIcon(blackListSettingLayout, setting_preview);
        });
        strangerSettingLayout.setRightImgClick(view -> {
            setting_stranger = !setting_stranger;
            updatePushSetting(2, setting_stranger);
            setItemIcon(strangerSettingLayout, setting_stranger);
        });
        sweetSettingLayout.setRightImgClick(view -> {
            setting_sweet = !setting_sweet;
            updatePushSetting(3, setting_sweet);
            setItemIcon(sweetSettingLayout, setting_sweet);
        });
        feeSettingLayout.setRightImgClick(view -> {
            setting_fee = !setting_fee;
            updatePushSetting(4, setting_fee);
            setItemIcon(feeSettingLayout, setting_fee);
        });
        beginRemind_layout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    /**
     * Runs during onCreate, before any click can be handled, so the first click flips the stored
     * value.
     */
    private void initDatas() {
        setting_preview = (boolean) UserManager.getInstance().getPrefs().get("setting_preview", false);
        setting_stranger = (boolean) UserManager.getInstance().getPrefs().get("setting_stranger", false);
        setting_sweet = (boolean) UserManager.getInstance().getPrefs().get("setting_sweet", false);
        setting_fee = (boolean) UserManager.getInstance().getPrefs().get("setting_fee", false);

        setItemIcon(blackListSettingLayout, setting_preview);
        setItemIcon(strangerSettingLayout, setting_stranger);
        setItemIcon(sweetSettingLayout, setting_sweet);
        setItemIcon(feeSettingLayout, setting_fee);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.settings_beginremind:
                startActivity(new Intent(PnSettingsActivity.this, BeginRemindActivity.class));
                break;
            // The banner is clickable only while notifications are off; it opens the system
            // notification settings for the app.
            case R.id.chat_settings_notification:
                NotificationsUtils.toNotificationSetting(this);
                break;
        }
    }

    private void setItemIcon(MyItemLayout item, boolean status) {
        if (status) {
            item.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            item.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    public void updatePushSetting(final int type, final boolean status) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("type", type + "");
        // The value sent is inverted here too: enabled sends "0" and disabled sends "1".
        if (status) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/set"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // A failure only shows a toast. The flag and icon keep the value set by the click,
                // while prefs keep the old one, which initDatas loads the next time the screen is
                // created.
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse resp) {
                // Any result other than 1 is ignored without a message. Each type maps to the same
                // pref key that initDatas reads.
                if (resp.getResult() == 1) {
                    if (type == 1) {
                        UserManager.getInstance().getPrefs().put("setting_preview", status);
                    } else if (type == 2) {
                        UserManager.getInstance().getPrefs().put("setting_stranger", status);
                    } else if (type == 3) {
                        UserManager.getInstance().getPrefs().put("setting_sweet", status);
                    } else if (type == 4) {
                        UserManager.getInstance().getPrefs().put("setting_fee", status);
                    }
                }
            }
        });
    }

}
