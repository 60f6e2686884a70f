/*
 * Shows three on/off switches for noble privileges and sends each change to the push settings
 * endpoint as type 15, 16 or 23. Each switch's state is held in a boolean field loaded from
 * UserManager prefs in onCreate. onClick flips the field and updatePushSetting posts it. The icon
 * and the pref change only when the server returns result 1. Otherwise restoreToggle reloads the
 * field from prefs, and result 23 also shows a dialog that leads to the noble center page.
 */
package com.zenroro.club.sv.settings.activity;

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
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class NobleSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView invisibleImage;
    private ImageView stealthImage;
    /**
     * Created on the first result-23 response and reused after that; its message and buttons are
     * set again each time it is shown.
     */
    private DefaultDialog nobleDialog;
    private ImageView liveHideImage;
    /**
     * These flags hold the pending value between a click and its response, while prefs hold the
     * last value the server accepted.
     */
    private boolean invisibleEnabled;
    private boolean stealthEnabled;
    private boolean liveHideEnabled;

    public void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("贵族设置");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        invisibleImage = (ImageView) findViewById(R.id.setting_Invisible);
        stealthImage = (ImageView) findViewById(R.id.setting_sterious);
        liveHideImage = (ImageView) findViewById(R.id.setting_live_hide);

        invisibleImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        stealthImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        liveHideImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        setSwitchIcon(invisibleImage, invisibleEnabled);
        setSwitchIcon(stealthImage, stealthEnabled);
        setSwitchIcon(liveHideImage, liveHideEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.setting_Invisible:
                invisibleEnabled = !invisibleEnabled;
                updatePushSetting(15, invisibleEnabled);
                break;

            case R.id.setting_sterious:
                stealthEnabled = !stealthEnabled;
                updatePushSetting(16, stealthEnabled);
                break;

            case R.id.setting_live_hide:
                liveHideEnabled = !liveHideEnabled;
                updatePushSetting(23, liveHideEnabled);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noble);

        // Prefs are read before initView, because initView draws the icons from these fields.
        invisibleEnabled = (boolean) UserManager.getInstance().getPrefs().get("showInvisible_Flag", false);
        stealthEnabled = (boolean) UserManager.getInstance().getPrefs().get("showSterious_Flag", false);
        liveHideEnabled = (boolean) UserManager.getInstance().getPrefs().get("setting_noble_live_invisible", false);

        initView();
    }

    /**
     * Undoes a click's flip for the given type by reloading the last accepted value from prefs;
     * other types are ignored. The click did not change the icon, so the icon needs no update
     * here.
     */
    private void restoreToggle(int type) {
        if (type == 15) {
            invisibleEnabled = (boolean) UserManager.getInstance().getPrefs().get("showInvisible_Flag", false);
        } else if (type == 16) {
            stealthEnabled = (boolean) UserManager.getInstance().getPrefs().get("showSterious_Flag", false);
        } else if (type == 23) {
            liveHideEnabled = (boolean) UserManager.getInstance().getPrefs().get("setting_noble_live_invisible", false);
        }
    }

    /**
     * Chooses the on or off drawable. It is called at startup and after each accepted change.
     */
    private void setSwitchIcon(ImageView image, boolean status) {
        if (status) {
            image.setImageDrawable(getResources().getDrawable(R.drawable.on));
        } else {
            image.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }
    }

    public void updatePushSetting(final int type, final boolean status) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("type", type + "");
        // The value sent is inverted: an enabled switch sends status "0" and a disabled one sends
        // "1".
        if (status) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/set"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // Reverting on failure brings the field back in line with the icon, which still
                // shows the old state.
                restoreToggle(type);
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse resp) {
                // Result 1 commits the value sent for the matching type. The type numbers here must
                // match those passed from onClick.
                if (resp.getResult() != 1) {
                    restoreToggle(type);
                }
                if (resp.getResult() == 1) {
                    if (type == 15) {
                        setSwitchIcon(invisibleImage, invisibleEnabled);
                        UserManager.getInstance().getPrefs().put("showInvisible_Flag", status);
                    } else if (type == 16) {
                        setSwitchIcon(stealthImage, stealthEnabled);
                        UserManager.getInstance().getPrefs().put("showSterious_Flag", status);
                    } else if (type == 23) {
                        setSwitchIcon(liveHideImage, liveHideEnabled);
                        UserManager.getInstance().getPrefs().put("setting_noble_live_invisible", status);
                    }
                } else if (resp.getResult() == 23) {
                    if(nobleDialog == null){
                        nobleDialog = new DefaultDialog(NobleSettingActivity.this);
                        nobleDialog.setCanceledOnTouchOutside(true);
                    }
                    nobleDialog.setMessage(resp.getMsg());
                    nobleDialog.setNegativeButton("知道了", v -> {
                        nobleDialog.dismiss();
                    });
                    // Opens H5WebViewActivity on the /event/royal page; the URL is passed in the
                    // "hall_master_data" extra.
                    nobleDialog.setPositiveButton("去升级", v -> {
                        nobleDialog.dismiss();
                        Intent intent = new Intent(NobleSettingActivity.this, H5WebViewActivity.class);
                        intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
                        intent.putExtra("title","贵族中心");
                        startActivity(intent);
                    });
                    nobleDialog.show();
                } else {
                    // Any other failing result only shows the server's message.
                    CommonUtils.showToast(resp.getMsg());
                }
            }
        });
    }
}
