/*
 * Receives the outcome of one IM login attempt started by LoginManager.loginIm and decides what
 * follows. On success it persists the account and session through LoginManager, binds push, and
 * routes the user to profile completion, the minor lock screen or the home screen. On failure or
 * exception it reports to the server and then either schedules a retry runnable or gives up with
 * an error. The retry counters live on the shared LoginManager, not here, so each new attempt's
 * callback sees the updated count.
 */
package com.zenroro.club.sv.login.session;

import android.app.Activity;
import android.content.Intent;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.bean.http.login.LoginResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.login.ShanYanHelper;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.PerfectDataActivity;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.m.prefs.LoginPrefs;
import com.zenroro.club.sv.push.util.PushAliasHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

 class ImLoginCallback implements RequestCallback<LoginInfo> {
    /**
     * Arguments of this attempt, kept so the retry runnables can call loginIm again with exactly
     * the same values.
     */
    final  LoginManager loginManager;
    final LoginResponse.LoginData loginData;
    final String uid;
    final int mode;
    final LoginInfo loginInfo;

    ImLoginCallback(LoginManager l, LoginResponse.LoginData ld, String u, int m, LoginInfo li){
        loginManager=l;
        loginData=ld;
        uid=u;
        mode=m;
        loginInfo=li;
    }

    @Override
    public void onSuccess(LoginInfo loginInfo) {
        LogUtil.getInstance().info("IM登录成功");
        // The account, token and session are stored before any routing, so the screen started
        // below already finds them.
        LoginPrefs.setAccount(loginData.getUid() + "");
        LoginPrefs.setToken(loginData.getNetease_token());
        // saveOpenId and saveLoginSession both use the uid string as the key, which is what
        // LoginManager.init reads back on a later launch.
        loginManager.saveOpenId(loginData.getUid() + "");
        loginManager.saveLoginSession(loginData, uid);
        NimSessionHelper.setAccount(loginData.getUid() + "");
        PushAliasHelper.checkBindAlias(loginManager.context);
        // Mode 1 comes from a 'reg' server reply and leads to profile completion; with no listener
        // bound, no screen is opened on this path.
        if (mode == 1) {
            if (loginManager.listener != null) {
                loginManager.listener.dismissLoading();
                loginManager.listener.onNeedPerfectData();
                Intent intent = new Intent(loginManager.context, PerfectDataActivity.class);
                // reg_model 1 prefills the profile form with the server's avatar and nickname;
                // fromThird is added only when the login went through WeChat (loginType 3).
                if(loginData.getReg_model()==1){
                    intent.putExtra("appface",loginData.getAppface());
                    intent.putExtra("nickname",loginData.getNickname());
                    if(loginManager.loginType==3)
                        intent.putExtra("fromThird",true);
                }
                ActivityStack.getTopActivity().startActivity(intent);
            }
        }else{
            // The lock flag is consumed here: it is cleared to 0 before the lock screen opens, and
            // minor_lock_start is set in the prefs for that screen.
            if(loginManager.minorLock==1){
                loginManager.minorLock=0;
                if(loginManager.listener!=null) {
                    loginManager.listener.dismissLoading();
                    Activity activity = ActivityStack.getTopActivity();
                    UserManager.getInstance().getPrefs().put("minor_lock_start",true);
                    JumpHelper.openMinorLock(activity);
                    activity.finish();
                }
            }else {
                // Ordinary login: opens HomeActivity with a fade and finishes whatever activity is
                // on top.
                Intent intent = new Intent(loginManager.context, HomeActivity.class);
                if (loginManager.listener != null) {
                    loginManager.listener.dismissLoading();
                    Activity activity = ActivityStack.getTopActivity();
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    activity.finish();
                }
            }
        }
        // Runs after each success branch, including when no listener is bound.
        ShanYanHelper.quitAuthPage();
    }

    /**
     * Each failure is reported first. requestLogin sets retryCount to 1 and maxRetries is 3, so
     * attempt 1 and attempt 2 schedule a retry after retryDelay, and attempt 3 ends the login. At
     * most three IM attempts run per request. quitAuthPage runs after each failure, whether or not
     * a retry follows.
     */
    @Override
    public void onFailed(int code) {
        loginManager.reportNeteaseLoginFail(loginData.getUid() + "", loginData.getToken(), loginData.getNetease_token(), "onFailed:" + code);
        if (loginManager.retryCount < loginManager.maxRetries) {
            ThreadUtils.postMainDelayed(new ImLoginFailedRetry(this), (long) loginManager.retryDelay);
        } else {
            if (loginManager.listener != null) {
                loginManager.listener.dismissLoading();
                loginManager.listener.onLoginError();
            }
            CommonUtils.showToast("IM登录失败" + code);
        }
        ShanYanHelper.quitAuthPage();
    }

    /**
     * Same retry rule as onFailed; only the report text, the toast and the error log differ.
     */
    @Override
    public void onException(Throwable exception) {
        loginManager.reportNeteaseLoginFail(loginData.getUid() + "", loginData.getToken(), loginData.getNetease_token(), "onException:" + exception.toString());
        if (loginManager.retryCount < loginManager.maxRetries) {
            ThreadUtils.postMainDelayed(new ImLoginExceptionRetry(this), (long) loginManager.retryDelay);
        } else {
            if (loginManager.listener != null) {
                loginManager.listener.dismissLoading();
                loginManager.listener.onLoginError();
            }
            CommonUtils.showToast("IM登录异常");
            LogUtil.getInstance().error(exception.toString());
        }
        ShanYanHelper.quitAuthPage();
    }
}
