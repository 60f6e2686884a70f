/*
 * Shows the account security screen: an account row whose right-hand tip shows whether a phone is
 * bound, and a row that opens HelpActivity with account_logout set. A UserManager level of 1
 * counts as bound. When unbound, tapping the account row starts BindPhoneActivity with request
 * code 100; a RESULT_OK return reloads /account/userinfo, and if an account id comes back it is
 * stored in UserManager and the row is marked bound.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class AccountSafetyActivity extends BaseActivity implements View.OnClickListener {

    private MyItemLayout accountItem;
    /**
     * Decides whether tapping the account row opens phone binding; initView sets it and a
     * successful reload sets it true.
     */
    private boolean phoneBound;
    private MyItemLayout logoutItem;

    private void initView() {
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        RelativeLayout topBack = (RelativeLayout) findViewById(R.id.top_back);
        topBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        topTitle.setText("账号安全");

        accountItem = (MyItemLayout) findViewById(R.id.activity_account);
        // Bound users get the room id as the tip text, with a different first argument when the id
        // is empty; unbound users see a fixed "not bound" tip.
        if (UserManager.getInstance().getLevel() == 1) {
            phoneBound = true;
            if (!TextUtils.isEmpty(UserManager.getInstance().getRoomId())) {
                accountItem.setRightTips(4,
                        UserManager.getInstance().getRoomId());
            } else {
                accountItem.setRightTips(0,
                        UserManager.getInstance().getRoomId());
            }
        } else {
            phoneBound = false;
            accountItem.setRightTips(2, "未绑定");
        }
        accountItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        logoutItem = (MyItemLayout) findViewById(R.id.activity_account_logout);
        logoutItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    /**
     * The handler is built with ToUserRoomInfoResponse.class, which the cast below relies on. The
     * state is updated only when result is 1 and appuser is non-empty.
     */
    public void loadUserInfo() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/userinfo"), new RequestParams(params), new ApiResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse roomInfoResponse = (ToUserRoomInfoResponse) response;
                    if (roomInfoResponse.getData() != null && !TextUtils.isEmpty(roomInfoResponse.getData().getAppuser())) {
                        // The bindphone value is stored as the level, the field initView checks
                        // against 1 the next time the screen is built.
                        UserManager.getInstance().setLevel(roomInfoResponse.getData().getBindphone());
                        UserManager.getInstance().setRoomId(roomInfoResponse.getData().getAppuser());

                        phoneBound = true;
                        accountItem.setRightTips(4,
                                UserManager.getInstance().getRoomId());
                    }
                }
            }

            // Failure is silent: the row stays unbound, and the user can tap it to bind again.
            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful return from the binding screen, started with request code 100,
            // triggers the reload.
            if (requestCode == 100) {
                loadUserInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_account:
                // Taps on an already bound account do nothing.
                if (!phoneBound) {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.activity_account_logout:
                // A fast repeat tap returns early so HelpActivity is not opened twice.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                // Cancellation starts at HelpActivity rather than at AccountLogoutActivity
                // directly.
                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("account_logout", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_safety);
        initView();
    }
}
