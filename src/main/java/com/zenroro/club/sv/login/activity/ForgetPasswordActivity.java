/*
 * Screen for setting a password, in one of two modes chosen by the isSetting intent extra. Without
 * the extra, the user picks an area code and requests an SMS code. The phone, the code and both
 * password entries then go to find_password, and on success a dialog closes the screen once
 * confirmed. With the extra, the phone and code rows are hidden and the two entries go with the
 * auth parameters to the one-click set-password endpoint; success logs the user out through
 * LoginManager. The submit button and the confirm field's send action both branch on fromSettings,
 * and any result other than 1 shows the server message in a dialog.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Read once in onCreate before setupViews, which depends on it; it is false when the extra is
     * absent.
     */
    private boolean fromSettings;
    private TextView titleText;
    private ViewGroup phoneLayout;
    private ViewGroup codeLayout;
    private RelativeLayout backLayout;
    private View areaCodeView;
    private TextView areaCodeText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private TextView sendCodeTips;
    private TextView sendCodeTimeText;
    private TextView submitButton;

    private Resources resources;
    private ForgetCountDownTimer countDownTimer;
    /**
     * Holds the dialog shown last; each result dialog replaces it, and its button dismisses
     * through this field.
     */
    private DefaultDialog messageDialog;
    /**
     * Set when a code request is posted and cleared on its response or failure; onClick ignores
     * taps on the code tips while it is true.
     */
    private boolean codeSending;

    /**
     * Sends the four fields as typed in a map that starts empty, without the auth parameters the
     * other requests add. The loading dialog shown here is dismissed in both callbacks.
     */
    private void resetPassword() {
        loading();
        String phone = phoneEdit.getText().toString();
        String password1 = pwdEdit.getText().toString();
        String password2 = pwdConfirmEdit.getText().toString();
        String msgCode = codeEdit.getText().toString();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("password1", password1);
        map.put("password2", password2);
        map.put("msg_code", msgCode);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/find_password"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // Result 1 means success. When the screen was opened from settings the user is
                // logged out; otherwise the success dialog appears.
                if (response.getResult() == 1) {
                    if (fromSettings) {
                        LoginManager.getInstance().logout(ForgetPasswordActivity.this);
                    } else {
                        showSuccessDialog();
                    }
                } else {
                    // The error dialog can be cancelled by touching outside. Its button only
                    // dismisses it, which leaves the form filled for another try.
                    messageDialog = new DefaultDialog(ForgetPasswordActivity.this);
                    messageDialog.setCanceledOnTouchOutside(true);
                    messageDialog.setMessage(response.getMsg());
                    messageDialog.enablePositive(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                    messageDialog.show();
                }
            }
        });
    }

    /**
     * Disables the countdown view before posting so it cannot fire again mid-request. A failure or
     * a result other than 1 re-enables it; success leaves it disabled until the timer's onFinish.
     * This screen sends code_type 2, and device_id is the phone plus a fixed suffix hashed by
     * CommonUtils.sha1.
     */
    private void sendVerificationCode() {
        codeSending = true;

        sendCodeTimeText.setClickable(false);

        String phone = phoneEdit.getText().toString();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("code_type", "2");
        map.put("area_code", areaCodeText.getText().toString());
        map.put("device_id", CommonUtils.sha1(phone + "DEVICE_ID_SALT_PLACEHOLDER"));

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/phone_code"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                codeSending = false;
                sendCodeTimeText.setClickable(true);
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                codeSending = false;
                if (response.getResult() == 1) {
                    sendCodeTips.setVisibility(View.INVISIBLE);
                    sendCodeTimeText.setVisibility(View.VISIBLE);
                    if (null == countDownTimer) {
                        String text = resources
                                .getString(R.string.reg_phone_code_tips_time);
                        // Counts down 60000 ms in 1000 ms steps. It is built once and started
                        // again on later successful requests.
                        countDownTimer = new ForgetCountDownTimer(text, 60 * 1000, 1000);
                    }
                    countDownTimer.start();
                } else {
                    sendCodeTimeText.setClickable(true);
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Must follow initViews and the fromSettings read. Settings mode retitles the screen and
     * button and hides the phone and code rows. Both password fields get ForgetPasswordMask, and
     * only the confirm field listens for editor actions.
     */
    private void setupViews() {
        if (fromSettings) {
            titleText.setText("设置密码");
            submitButton.setText("设置密码");
            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
        } else {
            titleText.setText("忘记密码");
            submitButton.setText("设置新密码");
        }
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        submitButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        sendCodeTips.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        sendCodeTimeText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        pwdEdit.setTransformationMethod(new ForgetPasswordMask());
        pwdConfirmEdit.setTransformationMethod(new ForgetPasswordMask());
        pwdConfirmEdit.setOnEditorActionListener(this);
    }


    /**
     * Sends only the two password entries along with the auth parameters. Both outcomes are
     * handled exactly as in resetPassword.
     */
    private void submitOneClickPassword() {
        String password1 = pwdEdit.getText().toString();
        String password2 = pwdConfirmEdit.getText().toString();
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("password1", password1);
        map.put("password2", password2);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/oneClickLoginSetPwd"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    if (fromSettings) {
                        LoginManager.getInstance().logout(ForgetPasswordActivity.this);
                    } else {
                        showSuccessDialog();
                    }
                } else {
                    messageDialog = new DefaultDialog(ForgetPasswordActivity.this);
                    messageDialog.setCanceledOnTouchOutside(true);
                    messageDialog.setMessage(response.getMsg());
                    messageDialog.enablePositive(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    });
                    messageDialog.show();
                }
            }
        });
    }

    /**
     * Only the positive button finishes the screen; touching outside closes just the dialog and
     * leaves the activity open.
     */
    private void showSuccessDialog() {
        messageDialog = new DefaultDialog(ForgetPasswordActivity.this);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.setMessage(getString(R.string.update_pwd_success));
        messageDialog.enablePositive(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                messageDialog.dismiss();
                finish();
            }
        });
        messageDialog.show();
    }

    /**
     * Binds the views by id and attaches the area-code click listener and both password filters.
     * setupViews relies on every field assigned here.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        areaCodeView = findViewById(R.id.area_code_view);
        areaCodeText = (TextView) findViewById(R.id.area_code_text);
        areaCodeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        phoneEdit = (EditText) findViewById(R.id.forget_pwd_phone);
        codeEdit = (EditText) findViewById(R.id.forget_pwd_verification_code);
        pwdEdit = (EditText) findViewById(R.id.forget_pwd);
        pwdConfirmEdit = (EditText) findViewById(R.id.forget_pwd_two);
        phoneLayout = (ViewGroup) findViewById(R.id.forget_pwd_phone_layout);
        codeLayout = (ViewGroup) findViewById(R.id.forget_pwd_verification_code_layout);
        sendCodeTips = (TextView) findViewById(R.id.forget_pwd_verification_code_tips);
        sendCodeTimeText = (TextView) findViewById(R.id.forget_pwd_verification_code_tips_time);
        submitButton = (TextView) findViewById(R.id.forget_pwd_btn);

        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Each change passes the whole text through CommonUtils.sanitizeFileName and writes
            // the result back only when it differs, so text that sanitizes to itself is left
            // alone. setText re-enters this watcher, and the caret moves to the end because the
            // replaced text drops the old selection.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = pwdEdit.getText().toString();
                String filter = pwdEdit.getText().toString();
                filter = CommonUtils.sanitizeFileName(filter.toString());

                if (!text.equals(filter)) {
                    pwdEdit.setText(filter);
                    pwdEdit.setSelection(filter.length());
                }
            }
        });

        pwdConfirmEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = pwdConfirmEdit.getText().toString();
                String filter = pwdConfirmEdit.getText().toString();
                filter = CommonUtils.sanitizeFileName(filter.toString());

                if (!text.equals(filter)) {
                    pwdConfirmEdit.setText(filter);
                    pwdConfirmEdit.setSelection(filter.length());
                }
            }
        });
    }

    /**
     * 100 is the request code used to launch AreaCodeActivity in onClick. The chosen code is
     * displayed and sent with later code requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            String areaCode = data.getStringExtra("area_code");
            this.areaCodeText.setText(areaCode);
        }
    }

    /**
     * Taps on the code tips go straight to sendVerificationCode unless a request is in flight. The
     * submit button branches on fromSettings the same way submitPasswords does.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.area_code_view:
                startActivityForResult(new Intent(this, AreaCodeActivity.class), 100);
                break;
            case R.id.forget_pwd_verification_code_tips:
            case R.id.forget_pwd_verification_code_tips_time:
                if (codeSending) return;
                sendVerificationCode();
                break;
            case R.id.forget_pwd_btn:
                if (fromSettings) {
                    submitOneClickPassword();
                } else {
                    resetPassword();
                }
                break;
        }
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and fromSettings must
     * be read before setupViews picks the mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        fromSettings = getIntent().getBooleanExtra("isSetting", false);

        resources = this.getResources();

        initViews();
        setupViews();
    }

    /**
     * Cancels the countdown so that no tick writes to the text view after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Every call that carries a key event returns true, which consumes key-down as well. Only the
     * key-up submits, so one press of Enter produces a single submission.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Without a key event only the soft keyboard send action submits. Anything else returns
        // false and is left to default handling.
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submitPasswords();
                return true;
            }
            return false;
        }

        // 按键抬起且 actionId 为 IME_NULL 或 IME_ACTION_SEND 时提交
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND) {
                submitPasswords();
            }
        }
        return true;
    }

    /** Hides the keyboard and submits the form: the one-click password from settings, else the reset. */
    private void submitPasswords() {
        CommonUtils.setKeyboardVisible(false, this, pwdConfirmEdit);
        if (fromSettings) {
            submitOneClickPassword();
        } else {
            resetPassword();
        }
    }


    /**
     * pwd mask
     */
    public class ForgetPasswordMask extends PasswordTransformationMethod {

        /**
         * Returns a live view over the source, so the field keeps its real text while each
         * character is drawn as '*'; a 6-character entry shows as "******".
         */
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new ForgetMaskedText(source);
        }

        /**
         * length and subSequence follow the source so that caret and selection offsets match the
         * real text; charAt ignores its index.
         */
        private class ForgetMaskedText implements CharSequence {
            private CharSequence source;

            public ForgetMaskedText(CharSequence source) {
                this.source = source;
            }

            public int length() {
                return source.length();
            }

            public CharSequence subSequence(int start, int end) {
                return new ForgetMaskedText(source.subSequence(start, end));
            }

            public char charAt(int index) {
                return '*';
            }
        }
    }

    /**
     * As an inner class it writes to sendCodeTimeText directly; text is the label put back once
     * the count ends.
     */
    class ForgetCountDownTimer extends CountDownTimer {
        private String text;

        public ForgetCountDownTimer(String text, long millisInFuture,
                                    long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.text = text;
        }

        @Override
        public void onFinish() {
            // After a successful request, this is the only place that makes the countdown view
            // clickable again.
            sendCodeTimeText.setClickable(true);
            sendCodeTimeText.setText(this.text);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 30500 ms shows 30秒.
            sendCodeTimeText.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
