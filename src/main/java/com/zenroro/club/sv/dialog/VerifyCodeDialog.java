/*
 * Runs a dialog where the user asks for a voice verification code and then submits it. Tapping the
 * hint text or the timer text requests a code. A successful request hides the hint and counts down
 * from 60 seconds on the timer text, which becomes tappable again with an idle label when the
 * count ends. Confirm posts the typed code, and only result 1 closes the dialog, while the server
 * message is toasted either way. Back and outside taps never close it, so the caller must supply a
 * close listener.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class VerifyCodeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * True from the moment a code request is sent until its success or failure callback runs.
     */
    private boolean isSending;

    private TextView titleText;
    private EditText codeInput;
    private TextView codeTipsText;
    private TextView codeTimeText;
    private View confirmButton;
    private View closeButton;
    /**
     * Created on the first successful request and reused for later ones.
     */
    private CodeCountDownTimer countDownTimer;

    public VerifyCodeDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the hint and the timer text trigger the same request, since only one of them is
            // visible at a time.
            case R.id.dialog_verify_code_tips_time:
            case R.id.dialog_verify_code_tips:
                requestVoiceCode();
                break;
            case R.id.dialog_verify_btn:
                // Blank input stops here, before any network call.
                if (TextUtils.isEmpty(codeInput.getText().toString())) {
                    CommonUtils.showToast("");
                    return;
                }
                verifyCode();
                break;
        }
    }

    @Override
    public void show() {
        // Reapplied on every show, so a caller cannot make the dialog cancelable by setting this
        // before show.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }

    private void requestVoiceCode() {
        // Taps made while a request is in flight are dropped.
        if (isSending) {
            return;
        }
        isSending = true;

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("code_type", "10");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/phone_code"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Clearing the flag in both callbacks lets the user retry after a failure.
                isSending = false;
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                isSending = false;
                if (response.getResult() == 1) {
                    codeTipsText.setVisibility(View.INVISIBLE);
                    codeTimeText.setVisibility(View.VISIBLE);
                    // The label string is read once, on first success.
                    if (countDownTimer == null) {
                        String tagInfo = context.getString(R.string.reg_phone_code_tips_time);
                        // 60 * 1000 = 60000 ms in total, ticking every 1000 ms.
                        countDownTimer = new CodeCountDownTimer(tagInfo, 60 * 1000, 1000);
                    }
                    // Blocks re-requests while counting. onFinish re-enables the view.
                    codeTimeText.setClickable(false);
                    // Calling start again on the reused timer begins a fresh 60-second count.
                    countDownTimer.start();
                    CommonUtils.showToast("验证码已语音发送，注意接收");
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void initViews() {
        Window window = getWindow();
        // With no window, every view field stays null. setTitle and setCloseListener check for
        // this, and onClick is never wired.
        if (window != null) {
            window.setContentView(R.layout.dialog_verify);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);

            titleText = (TextView) findViewById(R.id.dialog_verify_title);
            codeInput = (EditText) findViewById(R.id.dialog_verify_code);
            codeTipsText = (TextView) findViewById(R.id.dialog_verify_code_tips);
            codeTimeText = (TextView) findViewById(R.id.dialog_verify_code_tips_time);
            confirmButton = findViewById(R.id.dialog_verify_btn);
            closeButton = findViewById(R.id.dialog_verify_close);

            codeTipsText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            codeTimeText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            confirmButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
    }

    /**
     * A null or empty title keeps the layout's title.
     */
    public void setTitle(String title) {
        if (titleText != null && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * The close button has no listener until this runs, and a null listener is ignored.
     */
    public void setCloseListener(View.OnClickListener listener) {
        if (closeButton != null && listener != null) {
            closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
        }
    }

    private void verifyCode() {
        String code = codeInput.getText().toString();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("code", code);
        // The code is sent to a different endpoint from the one that delivered it. Only the typed
        // text and auth parameters are posted.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/passport/checkVoiceVerify"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    dismiss();
                }
                // Shown after dismiss as well, so the success message still appears.
                CommonUtils.showToast(response.getMsg());
            }
        });
    }

    /**
     * Inner class, so each tick writes straight to the outer dialog's timer text.
     */
    class CodeCountDownTimer extends CountDownTimer {
        private String idleText;

        public CodeCountDownTimer(String tagInfo, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            idleText = tagInfo;
        }

        @Override
        public void onFinish() {
            codeTimeText.setClickable(true);
            codeTimeText.setText(idleText);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated. For example, 42800 ms gives 42800 / 1000 = 42.
            codeTimeText.setText((millisUntilFinished / 1000) + "");
        }
    }
}
