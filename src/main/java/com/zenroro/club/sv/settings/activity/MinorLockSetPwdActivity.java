/*
 * One screen class serves three steps of the minor lock password flow, chosen by the "type" intent
 * extra stored in mode. Type 0 takes a first entry and starts a new copy of itself with type 1 and
 * that entry as "firstPwd". Type 1 checks the new entry against the first one and calls
 * lockMinorLock. Any other type, such as the 2 sent by MinorLockStartActivity, calls
 * unlockMinorLock with the entry. Both requests post the code as "codes", write the
 * "minor_lock_start" pref on success and show the server message otherwise.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.codeview.SeparatedEditText;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.push.util.PushNotifier;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class MinorLockSetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 means first entry, 1 means confirmation and any other value means unlock. It is read once
     * in initView and checked again on every onChanged callback.
     */
    private int mode;
    /**
     * Set only in confirm mode; it stays null in the other modes.
     */
    private String firstPassword;
    /**
     * Set only in unlock mode. When it is non-empty, a successful unlock opens the push handler
     * intent built from it instead of HomeActivity.
     */
    private String targetData;

    public void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("设置密码");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        TextView activity_minor_lock_set_pwd_title = (TextView) findViewById(R.id.activity_minor_lock_set_pwd_title);
        TextView activity_minor_lock_set_pwd_tips = (TextView) findViewById(R.id.activity_minor_lock_set_pwd_tips);
        TextView activity_minor_lock_set_pwd_help = (TextView) findViewById(R.id.activity_minor_lock_set_pwd_help);

        Intent intent = getIntent();
        // A missing extra defaults to 0, so a plain launch such as the one from MinorLockActivity
        // starts at the first entry.
        mode = intent.getIntExtra("type", 0);
        if (mode == 0) {//第一次输入
            activity_minor_lock_set_pwd_title.setText("输入密码");
            activity_minor_lock_set_pwd_tips.setText("启动未成年人锁，需先设置独立密码");
            activity_minor_lock_set_pwd_help.setVisibility(View.GONE);
        } else if (mode == 1) {//再次确认输入
            activity_minor_lock_set_pwd_title.setText("确认密码");
            activity_minor_lock_set_pwd_tips.setText("请再次输入独立密码");
            activity_minor_lock_set_pwd_help.setVisibility(View.GONE);
            firstPassword = intent.getStringExtra("firstPwd");
        } else {
            activity_minor_lock_set_pwd_title.setText("输入密码");
            activity_minor_lock_set_pwd_tips.setText("关闭未成年人锁，请先验证开启时输入的独立密码");
            // Only unlock mode shows the customer-service link.
            activity_minor_lock_set_pwd_help.setVisibility(View.VISIBLE);
            targetData = intent.getStringExtra("data");
        }

        // The link text is set in every mode but is visible only in unlock mode; tapping it calls
        // JumpHelper.openCustomService.
        activity_minor_lock_set_pwd_help.setText(Html.fromHtml("忘记密码？请<font color='#5157f7'>联系客服</font>"));
        activity_minor_lock_set_pwd_help.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpHelper.openCustomService(MinorLockSetPwdActivity.this);
            }
        }));

        final SeparatedEditText codeLayout = (SeparatedEditText) findViewById(R.id.activity_minor_lock_set_pwd_codeLayout);
        codeLayout.setTextChangedListener(new SeparatedEditText.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text) {

            }

            @Override
            public void onChanged(CharSequence text) {
                // Each onChanged call is handled according to mode; onTextChanged does nothing.
                String pwd = text.toString();
                if (mode == 0) {
                    // The first-entry screen is not finished here, so it stays on the back stack
                    // beneath the confirm screen.
                    Intent intent = new Intent(MinorLockSetPwdActivity.this, MinorLockSetPwdActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("firstPwd", pwd);
                    startActivity(intent);
                } else if (mode == 1) {
                    // A null firstPassword skips the comparison, so the lock request is sent with
                    // the new entry alone.
                    if (firstPassword != null && !firstPassword.endsWith(pwd)) {
                        CommonUtils.showToast("密码不一致");
                    } else {
                        lockMinorLock(pwd);
                    }
                } else {
                    unlockMinorLock(pwd);
                }
            }
        });
        // Focus is requested at the end of setup so the code field is ready for input.
        codeLayout.requestFocus();//默认获取焦点
    }

    private void lockMinorLock(final String pwd) {
        // loading() is paired with dismissProgressDialog() in both callbacks, so the progress
        // dialog closes after a failure as well as a success.
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("codes", pwd);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/lock"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse resp) {
                dismissProgressDialog();
                if (resp.getResult() == 1) {
                    // The local flag is written only after the server accepts the code. A refusal
                    // leaves the flag and the screen unchanged apart from the toast.
                    UserManager.getInstance().getPrefs().put("minor_lock_start", true);
                    JumpHelper.openMinorLock(MinorLockSetPwdActivity.this);
                } else {
                    CommonUtils.showToast(resp.getMsg());
                }
            }
        });
    }

    private void unlockMinorLock(final String pwd) {
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("codes", pwd);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/unlock"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse resp) {
                dismissProgressDialog();
                if (resp.getResult() == 1) {
                    // A successful unlock clears the flag before choosing the next screen.
                    UserManager.getInstance().getPrefs().put("minor_lock_start", false);
                    if (!TextUtils.isEmpty(targetData)) {
                        startActivity(PushNotifier.createHandlerIntent(MinorLockSetPwdActivity.this, targetData));
                    } else {
                        startActivity(new Intent(MinorLockSetPwdActivity.this, HomeActivity.class));
                        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }
                    // finish() runs after either start, so this screen leaves the stack once the
                    // lock is off.
                    finish();
                } else {
                    CommonUtils.showToast(resp.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minor_lock_set_pwd);
        initView();
    }

}
