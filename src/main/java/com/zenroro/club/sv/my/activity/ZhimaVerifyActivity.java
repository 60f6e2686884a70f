/*
 * Runs a two-step Alipay authorization before a Zhima verification, and the only entry point is
 * the verify button, which is visible only when the "zhima" intent extra is true. A tap calls
 * requestAlipayAuth, which posts to /account/aliLogin and passes the returned data to
 * startAlipayAuth. That method runs the Alipay AuthTask on a worker thread and hands the result
 * map back to the handler as message 2. On status "9000" with result code "200", the handler sends
 * the auth code to /account/zhimaVerify through verifyZhima and closes the screen.
 */
package com.zenroro.club.sv.my.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.AuthResult;
import com.zenroro.club.sv.bean.http.AlipayAuthoriResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.Map;

public class ZhimaVerifyActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout closeView;
    private RelativeLayout verifyButton;
    /**
     * Starts from the "zhima" intent extra and decides the verify button's visibility in onCreate;
     * verifyZhima sets it back to false when the server returns data.
     */
    private boolean zhimaEnabled;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 2 is the only what value startAlipayAuth sends; any other message is ignored.
            switch (msg.what) {
                case 2: {
                    // msg.obj is the Map<String, String> that AuthTask.authV2 returned, so this
                    // unchecked cast matches what the worker thread posts.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // finish() runs right after the request is queued without waiting for it,
                        // so the zhimaVerify response arrives after the screen has started
                        // closing.
                        verifyZhima(authResult.getAuthCode());
                        finish();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(ZhimaVerifyActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * First step: fetches the authorization parameters from the server; nothing happens unless
     * result is 1 and data is non-null.
     */
    public void requestAlipayAuth() {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/aliLogin"), new RequestParams(map), new ApiResponseHandler(AlipayAuthoriResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                if (baseResponse.getResult() == 1) {
                    AlipayAuthoriResponse response = (AlipayAuthoriResponse) baseResponse;
                    if (response.getData() != null)
                        startAlipayAuth(response.getData());
                }
            }
        });
    }

    /**
     * Second step: sends the Alipay auth code together with the common auth parameters; a failure
     * only shows the network-error toast.
     */
    public void verifyZhima(String code) {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("code", code);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/zhimaVerify"), new RequestParams(map), new ApiResponseHandler(ToUserRoomInfoResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                if (baseResponse.getResult() == 1) {
                    ToUserRoomInfoResponse response = (ToUserRoomInfoResponse) baseResponse;
                    if (response.getData() != null) {
                        // A non-null data payload is the only case treated as success; the flag is
                        // not re-read here, so the button's visibility does not change.
                        zhimaEnabled = false;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both views are registered through DotOnclickListener wrapping this activity, so their
        // clicks arrive here by id.
        switch (v.getId()) {
            case R.id.starVerfy_btn:
                requestAlipayAuth();
                break;
            case R.id.top_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhimaahcation_layout);

        closeView = (RelativeLayout) findViewById(R.id.top_close);
        verifyButton = findViewById(R.id.starVerfy_btn);

        verifyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // A missing extra defaults to false, which hides the verify button and leaves only the
        // close view active.
        zhimaEnabled = getIntent().getBooleanExtra("zhima", false);
        if (zhimaEnabled) {
            verifyButton.setVisibility(View.VISIBLE);
        } else {
            verifyButton.setVisibility(View.GONE);
        }
        closeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    /**
     * Builds the auth info string from the server's parameters, then runs authV2 on a new thread
     * so the main thread is never blocked while the Alipay flow runs.
     */
    public void startAlipayAuth(AlipayAuthoriResponse.AlipayAuthor author) {
        final String authInfo = CommonUtils.joinParams(CommonUtils.buildAlipayParams(author));

        final Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                AuthTask authTask = new AuthTask(ZhimaVerifyActivity.this);
                Map<String, String> result = authTask.authV2(authInfo, true);
                // Tagging the result with what = 2 is what routes it to the success/failure branch
                // in handler.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();

    }
}
