/*
 * Login entry screen that offers phone login through ShanYanHelper, WeChat login through
 * LoginManager, and the user agreement and privacy pages in H5WebViewActivity. The activity
 * implements LoginManager.LoginListener, so LoginManager can show or hide its loading dialog,
 * close it, or clear the other activities. onDestroy detaches that listener. When the user
 * returns, onResume reads LoginManager's state and treats -1 as a cancel. Back exits the whole app
 * instead of just closing the screen.
 */
package com.zenroro.club.sv.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.ChangeDomainDialog;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.login.ShanYanHelper;
import com.zenroro.club.sv.login.AuthCallback;
import com.tendcloud.dot.DotOnclickListener;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginListener{

	/**
	 * Taps counted on the domain-switch view; reset to 0 each time the dialog opens.
	 */
	private int clickShowHostCount=0;
	private ShanYanHelper loginTypeSelector;

	public void bindClickListeners(){
		// Every button routes through this activity's onClick, wrapped by DotOnclickListener.
		findViewById(R.id.login_phone_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		findViewById(R.id.login_wechat_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		findViewById(R.id.agreement_btn1).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		findViewById(R.id.agreement_btn2).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	}

	@Override
	public void onNeedPerfectData() {
		// Called when LoginManager reports that the account still needs profile data; this screen
		// just closes.
		finish();
	}

	@Override
	public void onLoginError() {
		// On a login error, every other activity in ActivityStack is finished, leaving only this
		// screen.
		ActivityStack.finishAllExcept(this);
	}

	@Override
	public void showLoading() {
		loading();
	}

	@Override
	public void dismissLoading() {
		dismissProgressDialog();
	}

	@Override
	public void onBackPressed() {
		// Delegates to LoginManager.exitApp rather than calling super, so Back never just pops
		// this screen.
		LoginManager.getInstance().exitApp();
	}

	@Override
	public void onClick(View v) {

        switch (v.getId()) {
        case R.id.login_phone_btn:
            // PhoneLoginActivity is started only from the callback's onDismiss, never directly
            // from this click.
            loginTypeSelector.login(new AuthCallback() {
				@Override
				public void onDismiss() {
					Intent intent = new Intent(LoginActivity.this, PhoneLoginActivity.class);
					startActivity(intent);
				}

				@Override
				public Activity getActivity() {
					return LoginActivity.this;
				}
			});
            break;
        case R.id.login_wechat_btn:
            // The loading dialog is hidden later, either through the LoginListener dismissLoading
            // callback or by the cancel check in onResume.
            showLoading();
            // The failure mark is set before the WeChat flow starts; onResume reads LoginManager's
            // state when the user comes back.
            LoginManager.getInstance().markLoginFailed();
            LoginManager.getInstance().startWechatLogin(this);
            break;
        case R.id.agreement_btn1:
        	Intent aIntent = new Intent(LoginActivity.this, H5WebViewActivity.class);
        	// H5WebViewActivity takes the page URL under "hall_master_data". The agreement URL is
        	// built from the API domain, while the privacy page at agreement_btn2 uses
        	// DomainConfig.contactUrl.
        	aIntent.putExtra("hall_master_data", DomainConfig.getApiUrl("/h5/guide/license"));
        	aIntent.putExtra("title", "用户协议");
        	startActivity(aIntent);
        	break;
        case R.id.agreement_btn2:
        	Intent bIntent = new Intent(LoginActivity.this, H5WebViewActivity.class);
        	bIntent.putExtra("hall_master_data", DomainConfig.contactUrl);
        	bIntent.putExtra("title", "隐私政策");
        	startActivity(bIntent);
        	break;
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginTypeSelector = new ShanYanHelper(true);
		bindClickListeners();
		TextView appName = (TextView) this.findViewById(R.id.login_appname);

		// Uses the name from NetworkUtils when it is non-empty, and otherwise the app_name string
		// from the nimlib resources.
		String f = NetworkUtils.getAppName();
		if(!TextUtils.isEmpty(f)){
			appName.setText(f);
		}else{
			appName.setText(getResources().getString(com.netease.nimlib.R.string.app_name));
		}
		// An optional tip that the caller passes under "msg_tips" is shown once as a toast.
		String msg = getIntent().getStringExtra("msg_tips");
		if(!TextUtils.isEmpty(msg)){
			CommonUtils.showToast(msg);
		}

		// five taps open the domain switch dialog
		findViewById(R.id.activity_login_checkout_network)
				.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickShowHostCount += 1;
						// Taps 1 to 4 only count. The fifth opens the dialog and resets the
						// counter, so the next five taps open it again.
						if(clickShowHostCount>=5){
							new ChangeDomainDialog(getActivity()).show();
							clickShowHostCount=0;
						}
					}
				}));

	}

	@Override
	protected void onDestroy() {
		LoginManager.getInstance().setListener(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// State -1 is shown as a user cancel. The loading dialog is dismissed and the failure is
		// cleared, so the toast does not repeat on the next resume.
		if(LoginManager.getInstance().getLoginState() == -1){
			CommonUtils.showToast("用户取消");
			dismissLoading();
			LoginManager.getInstance().clearLoginFailure();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
