/*
 * Privacy screen with two server-backed toggles, hiding the location (type 10) and the one stored
 * as hidden_wtop1 (type 18), plus links to the blacklist and permission screens. onCreate loads
 * both flags from the preferences before initView, so the icons start in the saved state. A toggle
 * flips its field first and then calls sendPrivacySetting; the icon and the preference follow only
 * a reply with result 1, while a failure or any other result puts the field back through
 * restoreFlag. Hiding the location waits for a confirmation dialog, whereas showing it again and
 * the other toggle go straight to the request.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.settings.activity.BlackListActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True when the location is hidden; flipped before the request and put back by restoreFlag if
     * the request does not succeed.
     */
    private boolean hiddenLocation;
    private boolean hiddenWtop;
    private ImageView positionIcon;
    private ImageView hiddenWtopIcon;
    private View hiddenWtopLayout;
    private MyItemLayout blacklistItem;
    private MyItemLayout permissionItem;

    public void initView() {
        TextView title = findViewById(R.id.top_title);
        title.setText("隐私");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        positionIcon = findViewById(R.id.privacy_position);
        hiddenWtopLayout = findViewById(R.id.privacy_hidden_wtop_layout);
        hiddenWtopIcon = findViewById(R.id.privacy_hidden_wtop);
        // The hidden_wtop row starts hidden here, although its icon still gets a listener and the
        // saved image.
        hiddenWtopLayout.setVisibility(View.GONE);
        positionIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        hiddenWtopIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        setIconImage(positionIcon, hiddenLocation);
        setIconImage(hiddenWtopIcon, hiddenWtop);
        blacklistItem = findViewById(R.id.settings_blacklist);
        permissionItem = findViewById(R.id.settings_permission);
        blacklistItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        permissionItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.privacy_position:
                // Going from hidden back to shown needs no confirmation.
                if (hiddenLocation) {
                    hiddenLocation = !hiddenLocation;
                    sendPrivacySetting(10, hiddenLocation);
                } else {
                    // hiding the location needs a confirmation first
                    final DefaultDialog dialog = new DefaultDialog(this);
                    dialog.setMessage("隐藏地理位置后，系统无法将你推荐给附近异性，你将错失与TA们的互动机会！");
                    // The negative button carries the hide action and the positive one only
                    // dismisses, so closing with the positive button leaves the flag and the
                    // server untouched.
                    dialog.setNegativeButton("确定隐藏", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            hiddenLocation = !hiddenLocation;
                            sendPrivacySetting(10, hiddenLocation);
                        }
                    });
                    dialog.setPositiveButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.privacy_hidden_wtop:
                hiddenWtop = !hiddenWtop;
                sendPrivacySetting(18, hiddenWtop);
                break;
            case R.id.settings_blacklist:
                Intent intent = new Intent(this, BlackListActivity.class);
                startActivity(intent);
                break;
            case R.id.settings_permission:
                Intent intent2 = new Intent(this, PrivilegeDesActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        hiddenLocation = (boolean) UserManager.getInstance().getPrefs().get("hidden_location", false);
        hiddenWtop = (boolean) UserManager.getInstance().getPrefs().get("hidden_wtop1", false);
        initView();
    }

    private void setIconImage(ImageView icon, boolean on) {
        if (on) {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.on));
        } else {
            icon.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }
    }

    /**
     * hidden is the value that was sent, which is the flipped one, so its negation is the value
     * before the toggle; for example location false, flipped to true and sent, is set back to
     * false on failure.
     */
    private void restoreFlag(int type, boolean hidden) {
        if (type == 10) {
            hiddenLocation = !hidden;
        } else if (type == 18) {
            hiddenWtop = !hidden;
        }
    }

    /**
     * Status is "0" when hidden is true and "1" otherwise, the same inverted encoding
     * PreventActivity uses for its switch.
     */
    public void sendPrivacySetting(final int type, final boolean hidden) {
        final HashMap params = CommonUtils.getAuthParams();
        params.put("type", type + "");
        if (hidden) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        String apiUrl = "/pushsetting/set";
        HttpApiClient.postRequest(
                DomainConfig.getApiUrl(apiUrl),
                new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {

                    @Override
                    public void onFailure(Throwable throwable) {
                        // The icon was never changed before the reply, so putting the field back
                        // keeps field and icon in step.
                        CommonUtils.showToast(PrivacyActivity.this.getString(R.string.fail_to_net));
                        restoreFlag(type, hidden);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // The icon is redrawn only here, from the already flipped field, and that
                        // same value is saved under the matching preference key.
                        if (response.getResult() == 1) {
                            if (type == 10) {
                                setIconImage(positionIcon, hiddenLocation);
                                UserManager.getInstance().getPrefs().put("hidden_location", hiddenLocation);
                            } else if (type == 18) {
                                setIconImage(hiddenWtopIcon, hiddenWtop);
                                UserManager.getInstance().getPrefs().put("hidden_wtop1", hiddenWtop);
                            }
                        } else {
                            // Any result other than 1 puts the field back with no toast.
                            restoreFlag(type, hidden);
                        }
                    }
                });
    }
}
