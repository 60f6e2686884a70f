/*
 * Runs account cancellation as two stages of the same activity, chosen by whether a "phone" intent
 * extra is present. Without it, the screen asks for the login password and posts it to
 * /passport/checkPwd; on result 1 it starts a new instance of itself with the response message as
 * the phone. With it, the screen asks for a verification code, requests one at once from
 * /passport/phone_code with a 180-second resend countdown, and posts the entered code to
 * /passport/cancer_submit, logging out through LoginManager on result 1. Each request opens a
 * progress dialog with loading(false) and dismisses it in both callbacks.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class AccountLogoutActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private EditText inputView;
    private TextView getCodeButton;
    private TextView submitButton;
    /**
     * Set once in onCreate; empty means the password stage, otherwise the code stage.
     */
    private String phone;
    /**
     * At most one countdown is kept: a successful send cancels and replaces it, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * The input field holds the password in this stage.
     */
    private void verifyPassword() {
        loading(false);
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("password", inputView.getText().toString());

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/checkPwd"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    // This instance is not finished, so Back from the code stage returns to the
                    // password screen.
                    Intent intent = new Intent(AccountLogoutActivity.this, AccountLogoutActivity.class);
                    // The response message becomes the phone number, which switches the new
                    // instance to the code stage and appears in its title.
                    intent.putExtra("phone", response.getMsg());
                    startActivity(intent);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void sendVerifyCode() {
        loading(false);

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("code_type", "11");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/phone_code"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    // Cancelling the old timer stops two countdowns from writing to the same
                    // button after a resend.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Counts down 180000 ms in 1000 ms ticks.
                    countDownTimer = new CountDownTimer(180000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Adding 500 rounds to the nearest second: 178600 ms gives 179100 /
                            // 1000 = 179, shown as "179S", where plain truncation would show 178.
                            int tick = (int) ((millisUntilFinished + 500) / 1000);
                            getCodeButton.setText(String.valueOf(tick + "S"));
                        }

                        @Override
                        public void onFinish() {
                            getCodeButton.setText("重新发送");
                            getCodeButton.setClickable(true);
                        }
                    };
                    // The button stays unclickable until onFinish sets the resend text and enables
                    // it again.
                    getCodeButton.setClickable(false);
                    countDownTimer.start();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * The input field holds the received code in this stage.
     */
    private void confirmLogout() {
        loading(false);

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("msg_code", inputView.getText().toString());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/cancer_submit"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    LoginManager.getInstance().logout(AccountLogoutActivity.this);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * The get-code button gets its listener in onCreate, and only in the code stage.
     */
    private void initView() {
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        RelativeLayout topBack = (RelativeLayout) findViewById(R.id.top_back);
        topBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        topTitle.setText("账号注销");

        titleView = (TextView) findViewById(R.id.activity_account_logout_title);
        inputView = (EditText) findViewById(R.id.activity_account_logout_input);
        getCodeButton = (TextView) findViewById(R.id.activity_account_logout_get_code);
        submitButton = (TextView) findViewById(R.id.activity_account_logout_btn);
        submitButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_account_logout_btn:
                // A fast repeat tap returns before any request, so one press sends one request.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                // The same button submits the password in stage one and confirms cancellation in
                // stage two.
                if (TextUtils.isEmpty(phone)) {
                    verifyPassword();
                } else {
                    confirmLogout();
                }
                break;
            case R.id.activity_account_logout_get_code:
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                sendVerifyCode();
                break;
            // Tapping the input shows the keyboard again; this listener is attached at the end of
            // onCreate.
            case R.id.activity_account_logout_input:
                CommonUtils.setKeyboardVisible(true, this, inputView);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_logout);
        initView();

        // Read after initView, because the branch below needs the views already bound.
        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            titleView.setText("验证您的登录密码");
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            submitButton.setText("下一步");
            getCodeButton.setVisibility(View.GONE);
        } else {
            titleView.setText("请输入绑定手机号" + phone + "接收的验证码");
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            submitButton.setText("确认注销");
            getCodeButton.setVisibility(View.VISIBLE);
            getCodeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

            // A code is requested as soon as the code stage opens, before the user taps anything.
            sendVerifyCode();
        }
        inputView.requestFocus();
        CommonUtils.setKeyboardVisible(true, this, inputView);
        inputView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
