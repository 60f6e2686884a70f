/*
 * Shows the settings menu and runs the logout flow. onClick maps each row's view id to the screen
 * it opens, and the exit row opens a confirmation dialog. Confirming calls checkBindPassword,
 * which asks the server about a login password before logging out. If the answer ends in "1", the
 * user is offered the password screen in setting mode. On any other answer, an error result or a
 * network failure, LoginManager logs out at once. Declining the offer also logs out, so the
 * confirmed flow ends in logout unless the user opens the password screen or dismisses the offer
 * by touching outside it.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.StringResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.activity.ForgetPasswordActivity;
import com.zenroro.club.sv.my.activity.ConversationActivity;
import com.zenroro.club.sv.my.activity.PrivacyActivity;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout vipLayout;
	private RelativeLayout nobleLayout;
	private MyItemLayout commonItem;
	private MyItemLayout accountSafetyItem;
	private LinearLayout callLayout;
	private MyItemLayout privacyItem;
	private MyItemLayout minorsProtectItem;
	private TextView exitView;

    //检查是否设置登录密码,若没有设置则提示跳转页面设置密码
    private void checkBindPassword(){
        // The progress indicator started here is dismissed first in every callback branch, before
        // any dialog appears or logout runs.
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // Sends only the shared auth parameters; the check takes no other input.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/checkBindPwd"),
                new RequestParams(params),
                new ApiResponseHandler(StringResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgressDialog();
                        StringResponse resp = (StringResponse) response;
                        if (response.getResult() == 1) {
                            // Only a non-null data string ending in "1" brings up the prompt. For
                            // example, "1" and "01" both match, while "0" or null go straight to
                            // logout.
                            if (resp.getData() != null && resp.getData().endsWith("1")) {
                                DefaultDialog dialog = new DefaultDialog(SettingsActivity.this);
                                // Touching outside closes the prompt without running either
                                // button, so the user stays logged in.
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setMessage("设置登录密码，以便于您在其它设备登录，是否前往设置？");
                                // The positive button opens the password screen with isSetting set
                                // to true and does not log out, so the session stays active while
                                // the password is set.
                                dialog.setPositiveButton("", v1 -> {
                                    Intent intent = new Intent(SettingsActivity.this, ForgetPasswordActivity.class);
                                    intent.putExtra("isSetting", true);
                                    startActivity(intent);
                                    dialog.dismiss();
                                });
                                // Declining the password prompt still finishes the logout the user
                                // asked for.
                                dialog.setNegativeButton("", v -> {
                                    LoginManager.getInstance().logout(SettingsActivity.this);
                                    dialog.dismiss();
                                });
                                dialog.show();
                            } else {
                                LoginManager.getInstance().logout(SettingsActivity.this);
                            }
                        } else {
                            // A result other than 1 is not retried; the logout goes ahead without
                            // the check.
                            LoginManager.getInstance().logout(SettingsActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        // A network failure also logs out, so a failed check never blocks leaving
                        // the account.
                        LoginManager.getInstance().logout(SettingsActivity.this);
                    }
                });
    }

	/**
	 * Confirmation step before logout. Cancel and outside touches only close the dialog; only OK
	 * starts checkBindPassword.
	 */
	private void showLogoutDialog(){
		DefaultDialog dialog = new DefaultDialog(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setMessage("确定要退出登录吗？");
		dialog.setPositiveButton(getResources().getString(R.string.btn_ok), v -> {
			// The password check runs before this dialog closes. Its own dialog or the logout
			// comes later, from the network callback.
			checkBindPassword();
			dialog.dismiss();
		});
		dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), v -> dialog.dismiss());
		dialog.show();
	}

	private void initViews(){
		((TextView)findViewById(R.id.top_title)).setText(getString(R.string.my_settings));
		((RelativeLayout) findViewById(R.id.top_back)).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		accountSafetyItem = (MyItemLayout) findViewById(R.id.settings_account_safety);
		callLayout = (LinearLayout) findViewById(R.id.setting_call);
		privacyItem = (MyItemLayout) findViewById(R.id.settings_privacy);
		vipLayout = (RelativeLayout) findViewById(R.id.settings_vip);
		nobleLayout = (RelativeLayout) findViewById(R.id.settings_noble);
		commonItem = (MyItemLayout) findViewById(R.id.settings_common);
		minorsProtectItem = (MyItemLayout) findViewById(R.id.settings_minors_protect_tools);
		exitView = (TextView) findViewById(R.id.settings_exit);

		accountSafetyItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		callLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		privacyItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		vipLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		nobleLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		commonItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		minorsProtectItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		exitView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	}

	@Override
	public void onClick(View v) {
		// Each row id opens one destination screen. top_back finishes without setting a result.
		switch (v.getId()){
			case R.id.top_back:
                finish();
				break;
			case R.id.settings_account_safety:
				//账号安全
				startActivity(new Intent(this, AccountSafetyActivity.class));
				break;
			case R.id.setting_call:
				//拨号设置
				startActivity(new Intent(this,ConversationActivity.class));
				break;
			case R.id.settings_privacy:
				startActivity(new Intent(this, PrivacyActivity.class));
				break;
			case R.id.settings_vip:
				startActivity(new Intent(this,VipSettingActivity.class));
				break;
			case R.id.settings_noble:
				startActivity(new Intent(this,NobleSettingActivity.class));
				break;
			case R.id.settings_common:
				startActivity(new Intent(this,CommonSettingsActivity.class));
				break;
			case R.id.settings_minors_protect_tools:
				startActivity(new Intent(this, MinorLockActivity.class));
				break;
			case R.id.settings_exit:
				// The exit row goes through the confirmation dialog and never logs out directly.
				showLogoutDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initViews();
	}
}
