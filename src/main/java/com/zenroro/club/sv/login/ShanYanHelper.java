package com.zenroro.club.sv.login;

import android.app.Activity;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.view.LoadingDialog;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.CryptoUtil;

import java.util.HashMap;

import d.e.a.f.b_2;
import d.e.a.f.c_2;
import d.e.a.f.e_2;
import d.e.a.f.f_2;

/**
 * Runs a two-stage async start through d.e.a.a_2.g(), init and then prefetch, and on each login
 * call decides whether to wait, give up or go on. initState and preFetchState track the two
 * stages. In bind mode, a login that arrives before prefetch ends sets pendingDismiss, and the
 * prefetch callback then re-runs login(null) with the stored callback. To go on, login passes an
 * a_2 from LoginDialogFactory and registers two listeners. The first reports a code and sets
 * authFinished. The second routes to handleAuthResult, which either logs in through LoginManager
 * or posts the result to the bind endpoint.
 */
public class ShanYanHelper {
    /**
     * Tracks one async stage. In login, Being always counts as waiting for prefetch, and Not
     * counts as waiting unless init is Fail.
     */
    private enum AuthState {
        // 未开始
        Not,
        // 进行中
        Being,
        // 成功
        Success,
        // 失败
        Fail
    }

    private LoadingDialog loadingDialog;
    /**
     * Set only by a bind-mode login that arrived before prefetch finished. It is cleared at init
     * start, after the prefetch callback retries login, or after a failed init releases the
     * callback.
     */
    private boolean pendingDismiss;
    private AuthState initState = AuthState.Not;
    private AuthState preFetchState = AuthState.Not;
    private AuthCallback callback;
    /**
     * Fixed per instance. True selects the one-tap dialog and LoginManager; false selects the
     * bind-phone dialog and the flash_bdphone request.
     */
    private boolean oneTapMode;
    /**
     * Assigned only by a bind-mode login. The first listener writes to it only when oneTapMode is
     * false, so by then it has been assigned.
     */
    private SpUtil versionPrefs;
    /**
     * Static, so all instances share it. It is cleared at the start of each login and set once the
     * first listener reports, whatever the code. quitAuthPage acts only while it is true.
     */
    private static boolean authFinished;


    /**
     * Starting init here lets later login calls find the stages already under way or finished.
     */
    public ShanYanHelper(boolean oneTapMode) {
        this.oneTapMode = oneTapMode;
        initAuth();
    }

    private void initAuth() {
        pendingDismiss = false;
        if (initState == AuthState.Not) {
            initState = AuthState.Being;
            d.e.a.a_2.g().a(NimSessionHelper.getAppContext(), CryptoUtil.decrypt("7987FB8B08CB649531C525D41B9970C3"), new c_2() {

                @Override
                public void a(int code, String result) {
                    LogUtil.getInstance().debug("SyHelper", "初始化code=" + code + ",result==" + result);
                    // Any code other than 1022 counts as failure and prefetch is never started, so
                    // preFetchState stays Not. login then sees Not with a Fail init and releases
                    // the callback.
                    if (code != 1022) {
                        initState = AuthState.Fail;
                        // No prefetch will follow to retry a waiting bind-mode login, so it is
                        // released here.
                        if (pendingDismiss) {
                            releaseCallback();
                            pendingDismiss = false;
                        }
                        return;
                    }
                    initState = AuthState.Success;
                    // Marked Being before the request, so a login in between waits instead of
                    // failing.
                    preFetchState = AuthState.Being;
                    d.e.a.a_2.g().a(new b_2() {
                        @Override
                        public void a(int code, String result) {
                            LogUtil.getInstance().debug("SyHelper", "预取号code=" + code + ",result=" + result);
                            if (code != 1022) {
                                preFetchState = AuthState.Fail;
                            } else {
                                preFetchState = AuthState.Success;
                            }
                            // In one-tap mode, login released the callback instead of waiting, so
                            // there is nothing to retry.
                            if (oneTapMode) {
                                return;
                            }
                            if (pendingDismiss) {
                                // Passing null keeps the callback stored by the deferred call. The
                                // rerun now finds prefetch Success or Fail and proceeds or
                                // releases.
                                login(null);
                                pendingDismiss = false;
                            }
                        }
                    });
                }
            });
        }
    }

    public static void quitAuthPage() {
        if (authFinished) {
            d.e.a.a_2.g().a();
        }
    }


    public void login(AuthCallback authCallback) {
        // Cleared first, so quitAuthPage does nothing until this attempt's first listener reports.
        authFinished = false;
        // A null argument keeps the previously stored callback, which is how the prefetch retry
        // reuses it.
        if (authCallback != null) {
            callback = authCallback;
        }
        if (!oneTapMode) {
            versionPrefs = SpUtil.of(NimSessionHelper.getAppContext(), "version_sp");
            // Uses a per-user key: user id 42 gives "42shanyan_show". Once it is true, every later
            // bind-mode login for that user releases the callback at once.
            if ((Boolean) versionPrefs.get(UserManager.getInstance().getUserId() + "shanyan_show", false)) {
                releaseCallback();
                return;
            }
        }
        // For example, init Being with prefetch Not waits, while init Fail with prefetch Not falls
        // through to the release below.
        if (preFetchState == AuthState.Being || (preFetchState == AuthState.Not && initState != AuthState.Fail)) {
            // 预取号进行中或初始化未进行，等待初始化完毕直接执行预取号
            if (oneTapMode) {
                // 一键登录模式直接关闭
                releaseCallback();
            } else {
                // 绑定手机号等待预取号完毕
                pendingDismiss = true;
            }
            return;
        }
        // Reaching this point means init or prefetch failed.
        if (preFetchState != AuthState.Success) {
            // At this point preFetchState is Fail, or Not after a failed init.
            releaseCallback();
            return;
        }
        // 预取号成功
        if (oneTapMode) {
            d.e.a.a_2.g().a(LoginDialogFactory.buildLoginDialog(NimSessionHelper.getAppContext()));
        } else {
            d.e.a.a_2.g().a(LoginDialogFactory.buildBindPhoneDialog(NimSessionHelper.getAppContext()));
        }

        d.e.a.a_2.g().a(false, new f_2() {
            @Override
            public void a(int code, String result) {
                // Any code other than 1000 releases the callback. Code 1000 in bind mode records
                // the shown flag that the per-user check reads.
                if (code != 1000) {
                    releaseCallback();
                } else {
                    if (!oneTapMode) {
                        // 记录绑定手机页已展示
                        versionPrefs.put(UserManager.getInstance().getUserId() + "shanyan_show", true);
                    }
                }
                authFinished = true;
                LogUtil.getInstance().debug("SyHelper", "getAuthCode=" + code + ",result=" + result);
            }
        }, new e_2() {
            @Override
            public void a(int code, String result) {
                handleAuthResult(code, result);
            }
        });
    }

    private void handleAuthResult(int code, String result) {
        LogUtil.getInstance().debug("SyHelper", "点击一键登录code=" + code + ",result==" + result);
        // Only code 1000 proceeds. Code 1011 is ignored and keeps the stored callback; any other
        // code releases it.
        if (code == 1000) {
            if (oneTapMode) {
                //loading
                loadingDialog = new LoadingDialog(ActivityStack.getTopActivity());
                // The loading dialog on the top activity cannot be cancelled by the user.
                // dismissLoading and onLoginError both dismiss it and null the field, so it is
                // dismissed at most once.
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
                LoginManager.getInstance().loginWithPhoneAndCode(new LoginManager.LoginListener() {
                    @Override
                    public void showLoading() {

                    }

                    @Override
                    public void onLoginError() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // Drops the callback without calling onDismiss, unlike releaseCallback.
                        callback = null;
                    }

                    @Override
                    public void dismissLoading() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }

                    @Override
                    public void onNeedPerfectData() {

                    }

                    @Override
                    public Activity getActivity() {
                        // Prefers the caller's activity and falls back to the stack top when no
                        // callback is held.
                        if (callback != null) {
                            return callback.getActivity();
                        } else {
                            return ActivityStack.getTopActivity();
                        }
                    }
                }, result);
            } else {
                // 绑定手机号
                loginWithFlashToken(result);
            }
        } else if (code != 1011) {
            releaseCallback();
        }
    }

    private void loginWithFlashToken(String result) {
        // Sends the auth params from CommonUtils plus the result string under the key flash_str.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("flash_str", result);
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/flash_bdphone"), requestParams, new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // quitAuthPage acts only if the first listener has already set authFinished.
                quitAuthPage();
                CommonUtils.showToast(NimSessionHelper.getAppContext().getResources().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A result of 1 sets the user level to 1 and keeps the callback. Any other result
                // releases it. Either way, quitAuthPage runs and the server's message is shown.
                if (response.getResult() == 1) {
                    UserManager.getInstance().setLevel(1);
                } else {
                    releaseCallback();
                }
                quitAuthPage();

                CommonUtils.showToast(response.getMsg());
            }
        });
    }


    /**
     * This does nothing if no callback is stored. Clearing it afterwards means each
     * stored callback is notified once.
     */
    private void releaseCallback() {
        if (callback != null) {
            callback.onDismiss();
        }
        callback = null;
    }
}
