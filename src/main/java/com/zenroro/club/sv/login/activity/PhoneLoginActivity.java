/*
 * Shows a phone form that toggles between password login and registration, where registration adds
 * an SMS code row. sendCode posts the entered phone number and the shared auth parameters to the
 * phone-code endpoint and toasts the reply. submit checks the fields in a fixed order and hands
 * them to LoginManager together with this activity. LoginManager then reports back through the
 * LoginListener methods at the end, which show or hide the progress dialog and close the screen
 * when more profile data is needed.
 */
package com.zenroro.club.sv.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

/**
 * Phone login with password, and registration with an SMS code. Both go through LoginManager,
 * which reports back here as the LoginListener.
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginListener {

    private TextView titleText;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText codeEdit;
    private View codeLayout;
    private TextView submitButton;
    private TextView switchText;
    /**
     * False logs in with phone and password; true registers, which also needs the SMS code.
     */
    private boolean registerMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        titleText = (TextView) findViewById(R.id.top_title);
        phoneEdit = (EditText) findViewById(R.id.phone_login_phone);
        pwdEdit = (EditText) findViewById(R.id.phone_login_pwd);
        codeEdit = (EditText) findViewById(R.id.phone_login_code);
        codeLayout = findViewById(R.id.phone_login_code_layout);
        submitButton = (TextView) findViewById(R.id.phone_login_btn);
        switchText = (TextView) findViewById(R.id.phone_login_switch);
        // Every clickable view shares this activity as its listener, each wrapped by
        // DotOnclickListener, and onClick tells them apart by view id.
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        findViewById(R.id.phone_login_send_code).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        findViewById(R.id.phone_login_forget).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        submitButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        switchText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // Login mode is the starting state; this call also sets the title and button texts and
        // hides the code row.
        setRegisterMode(false);
    }

    private void setRegisterMode(boolean register) {
        registerMode = register;
        titleText.setText(register ? "手机号注册" : "手机号登录");
        // In login mode the code row is GONE, so it takes no space, and submit never reads it in
        // that mode.
        codeLayout.setVisibility(register ? View.VISIBLE : View.GONE);
        submitButton.setText(register ? "注册" : "登录");
        switchText.setText(register ? "已有账号，去登录" : "没有账号？注册");
    }

    private void sendCode() {
        String phone = phoneEdit.getText().toString();
        // An empty phone number stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast("请输入手机号");
            return;
        }
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("phone", phone);
        // The request carries the shared auth parameter map plus the phone number and code_type
        // "0".
        map.put("code_type", "0");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/phone_code"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // Any failure shows the generic network error string.
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Whatever message the response carries is toasted; no result code is checked
                // here.
                CommonUtils.showToast(response.getMsg());
            }
        });
    }

    private void submit() {
        String phone = phoneEdit.getText().toString();
        String password = pwdEdit.getText().toString();
        // Checks run phone, then password, then mode, and the first to fail toasts and stops: in
        // register mode with phone and password filled but the code empty, only the code prompt
        // appears and nothing is sent.
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast("请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            CommonUtils.showToast("请输入密码");
        } else if (!registerMode) {
            LoginManager.getInstance().loginWithPhone(this, phone, password);
        } else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
            CommonUtils.showToast("请输入验证码");
        } else {
            // Registration passes the code, read again from its field, along with the phone number
            // and password.
            LoginManager.getInstance().loginWithFlash(this, phone, password, codeEdit.getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.phone_login_send_code:
                sendCode();
                break;
            case R.id.phone_login_forget:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.phone_login_switch:
                // Toggling keeps whatever is typed in the fields and changes only the labels and
                // the code row's visibility.
                setRegisterMode(!registerMode);
                break;
            case R.id.phone_login_btn:
                submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The login calls were given this activity; the listener LoginManager holds is set to null
        // before the activity is destroyed.
        LoginManager.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        loading();
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    /**
     * An error changes nothing on this screen, so the form stays as it was filled in.
     */
    @Override
    public void onLoginError() {
    }

    @Override
    public void onNeedPerfectData() {
        // When LoginManager reports that profile data must be completed, this screen closes.
        finish();
    }

    @Override
    public Activity getActivity() {
        // Gives LoginManager this screen as its Activity.
        return this;
    }
}
