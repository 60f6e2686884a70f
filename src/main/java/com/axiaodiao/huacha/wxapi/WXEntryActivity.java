package com.axiaodiao.huacha.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenroro.club.sv.login.session.AppConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.share.ShareReporter;

/**
 * WeChat calls back here after the login request LoginManager.startWechatLogin sent. The login
 * response goes on to LoginManager, a completed share to ShareReporter; any other response only closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.getAppKey(), false);
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The login screen reads a still-failed state on resume as a cancel.
            LoginManager.getInstance().clearLoginFailure();
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                LoginManager.getInstance().onWxAuthResponse(resp);
            } else {
                LoginManager.getInstance().onLoginCancelled(0);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // A share ShareHandler sent went through: reported under the platform it stored.
            ShareReporter.reportShare();
        }
        finish();
    }
}
