/*
 * Screen where a user links a phone number to their account. The user picks an area code from
 * AreaCodeActivity, requests an SMS code, then submits the phone, the code and a password to the
 * bind endpoint. Every control's click reaches onClick, which routes to trySendCode,
 * togglePwdVisibility or attemptBind; the send action on the password field also reaches
 * attemptBind through onEditorAction. The codeSending flag, the shared countdown timer and the two
 * code-tip views together limit when another code can be requested. A successful bind sets
 * RESULT_OK, sets the UserManager level to 1 and closes the screen.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click and editor-action listener, so onClick tells the controls apart only by
 * view id.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher {

    private TextView titleText;
    private RelativeLayout backLayout;
    private View areaCodeView;
    private TextView areaCodeText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private TextView sendCodeTips;
    private TextView sendCodeTimeText;
    private ImageView showPwdIcon;
    private TextView bindButton;

    private Resources resources;
    /**
     * Created on the first successful code request and reused for later ones; onDestroy cancels
     * it.
     */
    private BindCountDownTimer countDownTimer;
    /**
     * True from the moment a code request is posted until its response or failure arrives; onClick
     * ignores taps on the code tips while it is set.
     */
    private boolean codeSending;
    /**
     * Starts false, so the first toggle switches the field to plain text.
     */
    private boolean pwdVisible = false;

    /**
     * Posts the auth parameters plus the phone, the area code shown on screen and code_type 1.
     * Only a result of 1 counts as sent; any other result toasts the server message and leaves the
     * tip views as they were.
     */
    private void sendVerificationCode() {
        codeSending = true;

        String phone = phoneEdit.getText().toString();

        HashMap<String,String> map = CommonUtils.getAuthParams();
        map.put("phone", phone);
        map.put("code_type", "1");
        map.put("area_code", areaCodeText.getText().toString());
        // The suffix is constant, so the same phone number always yields the same device_id from
        // CommonUtils.sha1.
        map.put("device_id", CommonUtils.sha1(phone + "DEVICE_ID_SALT_PLACEHOLDER"));
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/phone_code"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class){
            @Override
            public void onFailure(Throwable e) {
                codeSending = false;
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                codeSending = false;
                if (response.getResult() == 1) {
                    sendCodeTips.setVisibility(View.INVISIBLE);
                    sendCodeTimeText.setVisibility(View.VISIBLE);
                    if (null == countDownTimer) {
                        String text = resources.getString(R.string.reg_phone_code_tips_time);
                        // Uses 60 * 1000 ms counted in 1000 ms steps, which is a 60-second
                        // countdown that ticks about once a second.
                        countDownTimer = new BindCountDownTimer(text, 60 * 1000, 1000);
                    }
                    // Stays unclickable until the timer's onFinish restores it, so the countdown
                    // view cannot request another code mid-count.
                    sendCodeTimeText.setClickable(false);
                    countDownTimer.start();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Checks only that the phone field is not empty before sending.
     */
    private void trySendCode() {
        if (!checkPhoneInput()) {
            return;
        }

        sendVerificationCode();
    }

    /**
     * Must run after initViews because it uses the views found there. Each control gets this
     * activity, wrapped by DotOnclickListener.getDotOnclickListener, as its click listener.
     */
    private void setListeners() {
        titleText.setText("绑定手机");
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        showPwdIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        bindButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        sendCodeTips.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        sendCodeTimeText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    /**
     * Visible mode uses HideReturnsTransformationMethod. Hidden mode uses BindPasswordMask, which
     * draws every character as '*'. The icon swaps to match the mode.
     */
    private void togglePwdVisibility() {
        pwdVisible = !pwdVisible;
        if (pwdVisible) {
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdIcon.setImageDrawable(resources.getDrawable(R.drawable.reg_show_pwd));
        } else {
            pwdEdit.setTransformationMethod(new BindPasswordMask());
            showPwdIcon.setImageDrawable(resources.getDrawable(R.drawable.reg_hide_pwd));
        }
        // Puts the caret back at the end after the transformation changes; for a 6-character
        // password the selection becomes 6.
        pwdEdit.setSelection(pwdEdit.getText().toString().length());
    }

    /**
     * The checks run phone, then code, then password, and stop at the first failure, so only that
     * field's toast appears.
     */
    private void attemptBind() {
        if (checkPhoneInput()
            && checkCodeInput()
            && checkPwdInput()) {
            bindPhone(phoneEdit.getText().toString(), pwdEdit.getText().toString(), codeEdit.getText().toString());
        }
    }

    /**
     * Only emptiness is checked here; the number's format is not.
     */
    private boolean checkPhoneInput() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            CommonUtils.showToast("请输入正确手机号");
            return false;
        }
        return true;
    }

    /**
     * Must follow setContentView. Binds each field by id and attaches the area-code click listener
     * and the password field's editor-action listener.
     */
    private void initViews() {
        titleText = findViewById(R.id.top_title);
        backLayout = findViewById(R.id.top_back);
        areaCodeView = findViewById(R.id.area_code_view);
        areaCodeText = findViewById(R.id.area_code_text);
        areaCodeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        phoneEdit = findViewById(R.id.bind_phone);
        codeEdit = findViewById(R.id.bind_verification_code);
        pwdEdit = findViewById(R.id.bind_pwd);
        sendCodeTips = findViewById(R.id.bind_verification_code_tips);
        sendCodeTimeText = findViewById(R.id.bind_verification_code_tips_time);
        showPwdIcon = findViewById(R.id.bind_show_pwd);
        bindButton = findViewById(R.id.bind_btn);
        pwdEdit.setOnEditorActionListener(this);
    }

    public boolean checkCodeInput() {
        if (TextUtils.isEmpty(codeEdit.getText().toString())) {
            CommonUtils.showToast("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * Rules in order: not empty, length 4 to 16, then letters and digits only. For example "abc"
     * fails on length, "ab_12" fails on the pattern and "abc1" passes.
     */
    public boolean checkPwdInput() {
        String pwd = pwdEdit.getText().toString();
        String sz = "^[A-Za-z0-9]+$"; // 正则表达式
        Pattern pattern = Pattern.compile(sz);
        Matcher matcher = pattern.matcher(pwd);   //判断密码是否只含数字和字母
        if (TextUtils.isEmpty(pwd) ) {
            CommonUtils.showToast("密码不能为空");
            return false;
        } else if (pwd.length() < 4 || pwd.length() > 16) {
            CommonUtils.showToast("密码长度有误");
            return false;
        } else if (!matcher.matches()) {
            CommonUtils.showToast("密码格式有误，只能为数字、字母");
            return false;
        } else {
            return true;
        }

    }

    /**
     * Request code 100 matches the AreaCodeActivity launch in onClick. Only an OK result updates
     * the area code text, which the next code request sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String areaCode = data.getStringExtra("area_code");
                areaCodeText.setText(areaCode);
            }
        }
    }

    /**
     * Closes the screen directly without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.area_code_view:
                startActivityForResult(new Intent(this, AreaCodeActivity.class), 100);
                break;
            case R.id.bind_verification_code_tips:
            case R.id.bind_verification_code_tips_time:
                // A second tap while a request is in flight does nothing.
                if (codeSending) return;
                trySendCode();
                break;
            case R.id.bind_show_pwd:
                togglePwdVisibility();
                break;
            case R.id.bind_btn:
                // A network type of -1 stops here with a toast, before any field is validated.
                int  type = NetworkUtils.getNetworkType(this);
                if (type == -1) {
                    CommonUtils.showToast("没有网络连接,请检查你的网络环境");
                    return;
                }
                attemptBind();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        resources = this.getResources();

        initViews();
        setListeners();
    }

    /**
     * Cancelling the timer keeps ticks from writing to this screen's text view after it is gone.
     * The LoginManager listener is cleared as well.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        LoginManager.getInstance().setListener(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Every call that carries a key event returns true, so key-down is consumed too. Only the
     * key-up with IME_NULL or send submits, so one press of Enter binds once.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Without a key event only the send action is submitted here. Returning false leaves any
        // other action to default handling.
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                CommonUtils.setKeyboardVisible(false, this, pwdEdit);
                attemptBind();
                return true;
            }
            return false;
        }

        // 按键抬起且 actionId 为 IME_NULL 或 IME_ACTION_SEND 时提交
        if (event.getAction() == KeyEvent.ACTION_UP) {
          if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND){
                CommonUtils.setKeyboardVisible(false, this, pwdEdit);
                attemptBind();
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    /**
     * pwd mask
     *
     */
    public class BindPasswordMask extends PasswordTransformationMethod {

        /**
         * Returns a live view over the source instead of new text, so the field keeps its real
         * characters while each one displays as '*'; "abc1" shows as "****".
         */
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new BindMaskedText(source);
        }

        /**
         * length follows the source and subSequence wraps the slice again, so offsets and
         * selections match the real text, while charAt ignores its index.
         */
        private class BindMaskedText implements CharSequence {

            private CharSequence source;

            public BindMaskedText(CharSequence source) {
                this.source = source;
            }

            public int length() {
                return source.length();
            }

            public CharSequence subSequence(int start, int end) {
                return new BindMaskedText(source.subSequence(start, end));
            }

            public char charAt(int index) {
                return '*';
            }
        }
    }

    /**
     * Shows the loading dialog, posts the auth parameters with phone, password and code, and
     * dismisses the dialog on either outcome. The server message is toasted whatever the result;
     * only result 1 sets RESULT_OK, sets the user level to 1 and finishes.
     */
    private void bindPhone(String phone, String password, String code) {
        loading();

        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("phone", phone);
        map.put("password", password);
        map.put("code", code);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/bind_phone"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class){

            @Override
            public void onFailure(Throwable e) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                CommonUtils.showToast(response.getMsg());
                if (response.getResult() == 1) {
                    setResult(RESULT_OK);
                    UserManager.getInstance().setLevel(1);
                    finish();
                }
            }
        });
    }

    /**
     * As an inner class it writes straight to sendCodeTimeText; text holds the resource label that
     * is restored when the count ends.
     */
    class BindCountDownTimer extends CountDownTimer {
        private String text;

        public BindCountDownTimer(String text, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.text = text;
        }

        @Override
        public void onFinish() {
            // Makes the countdown view clickable again so a tap can request a new code.
            sendCodeTimeText.setClickable(true);
            sendCodeTimeText.setText(this.text);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 59400 ms shows 59秒 and 999 ms shows 0秒.
            sendCodeTimeText.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
