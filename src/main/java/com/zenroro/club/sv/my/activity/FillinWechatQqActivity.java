/*
 * Collects a WeChat id and a QQ number and posts both with the auth params. submit requires at
 * least one of the two fields. The server's message is shown whatever the result, and the screen
 * closes only on result 1.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

/**
 * The WeChat / QQ contact step of the anchor application. LiveApplyActivity checks the step again
 * when it resumes.
 */
public class FillinWechatQqActivity extends BaseActivity {

    private EditText wechatEdit;
    private EditText qqEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillin_wechat_qq);
        ((TextView) findViewById(R.id.top_title)).setText("填写微信/QQ");
        // Back just closes; nothing is sent.
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> finish()));
        wechatEdit = (EditText) findViewById(R.id.fillin_wechat_edit);
        qqEdit = (EditText) findViewById(R.id.fillin_qq_edit);
        findViewById(R.id.fillin_wechat_qq_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> submit()));
    }

    private void submit() {
        String wechat = wechatEdit.getText().toString();
        String qq = qqEdit.getText().toString();
        // Either field alone is enough, e.g. an empty WeChat field with QQ "12345" passes. Text
        // made only of spaces counts as filled.
        if (TextUtils.isEmpty(wechat) && TextUtils.isEmpty(qq)) {
            CommonUtils.showToast("请填写微信或QQ");
            return;
        }
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // Both keys are always sent, and an empty field goes as an empty string.
        params.put("wechat", wechat);
        params.put("qq", qq);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/anchor/contact"), new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The server message is toasted on success as well as on a refused request.
                CommonUtils.showToast(response.getMsg());
                // On any other result the screen stays open with the fields as typed, so the user
                // can correct them and resend.
                if (response.getResult() == 1) {
                    finish();
                }
            }
        });
    }
}
