/*
 * Runs the app's login flow through a single shared instance. An entry method binds a listener and
 * sets loginType; requestLogin then posts to the endpoint that type selects. A 'reg' or 'login'
 * reply leads to fetchInitConfig, which stores the server configuration and calls loginIm, and
 * ImLoginCallback then persists the session and navigates. init must run first with a context and
 * a non-zero channel id, because most paths call ensureInit, which throws otherwise. The listener,
 * loginType, minorLock and retry fields are shared with the callback and the retry runnables, so a
 * second login started before the first ends overwrites them.
 */
package com.zenroro.club.sv.login.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.axiaodiao.huacha.R;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.login.LoginResponse;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.zenroro.club.sv.bean.http.pay.InitCfgSyncResponse;
import com.zenroro.club.sv.bean.pay.PayMode;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.ChatBackgroundManager;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.login.ShanYanHelper;
import com.zenroro.club.sv.gift.util.GiftResources;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.push.util.PushAliasHelper;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.zenroro.club.sv.room.view.gift.GiftTipsState;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.IdUtil;
import com.zenroro.club.sv.util.stats.ActionLogger;
import com.zenroro.club.sv.util.stats.EventLogger;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.db.KitDBHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LoginManager {
    private static LoginManager instance;
    /**
     * Screen-side hooks. showLoading is called at each requestLogin, and dismissLoading before any
     * navigation or error. onNeedPerfectData is called for registrations, and getActivity hosts
     * the cancelled-account dialog.
     */
    public interface LoginListener{
        void showLoading();
        void dismissLoading();
        void onLoginError();
        void onNeedPerfectData();
        Activity getActivity();
    }
    int minorLock;//为1时进行未成年模式验证
     /**
      * Selects the endpoint in requestLogin: 1 is phone, 3 is WeChat, 4 is flash, and anything
      * else is guest. The entry methods set it; requestLogin only reads it.
      */
     int loginType=0;
    LoginListener listener;
    Context context;
     /**
      * Retry settings read by ImLoginCallback. retryCount is reset to 1 per requestLogin and
      * raised by each retry runnable, and attempts stop once it reaches maxRetries.
      */
     int maxRetries = 3;
     int retryDelay = 1000;
     int retryCount = 0;
    /**
     * 0=初始状态
     * -1=登录失败
     */
    private int loginState=0;
    private int channelId;
    private IWXAPI wxApi;

    /**
     * Holds UserManager sessions keyed by the openId string; saveLoginSession writes them and init
     * reads them.
     */
    private PrefsManager sessionStore;
    private SpUtil prefStore;
    private String channel;
    /**
     * Set by setLastLoginTime. It stays zero until then, which makes isLastLoginBeforeToday return
     * true.
     */
    private long lastLoginTime;
    private String imei;
    private String imsi;
    private int versionCode;
    private String deviceModel;
    private String uuid;
    private String deviceId;
    /**
     * Guards logout against a nested call while its steps run.
     */
    private boolean logoutInProgress;

    private LoginManager() {
    }

    /**
     * Precondition check for every flow that touches storage. context and channelId come from init
     * and must be set, and a channelId of 0 counts as unset. The two stores are created lazily on
     * the first passing check.
     */
    private void ensureInit() {
        if (this.context == null) {
            throw new RuntimeException("context not init");
        }
        if (channelId == 0) {
            throw new RuntimeException("mChannel not init");
        }
        if (this.prefStore == null) {
            this.prefStore = SpUtil.of(this.context, "login_params");
        }
        if (this.sessionStore == null) {
            this.sessionStore = PrefsManager.getInstance(this.context);
        }
    }

    /**
     * Checks again inside the class lock before constructing, so concurrent first calls end up
     * with one instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cached after the first non-empty result; an empty value is looked up again on the next call.
     * getImsi, getVersionCode (with 0) and getDeviceModel follow the same rule.
     */
    public String getImei() {
        if (TextUtils.isEmpty(this.imei)) {
            this.imei = NetworkUtils.getImei();
        }
        return this.imei;
    }

    public String getImsi() {
        if (TextUtils.isEmpty(this.imsi)) {
            this.imsi = NetworkUtils.getImsi();
        }
        return this.imsi;
    }

    public int getVersionCode() {
        if (this.versionCode == 0) {
            this.versionCode = NetworkUtils.getVersionCode(this.context);
        }
        return this.versionCode;
    }

    /**
     * Unlike the other getters, only null triggers a lookup, so an empty channel stays cached.
     */
    public String getChannel() {
        if (this.channel == null) {
            this.channel = NetworkUtils.getChannel(this.context);
        }
        return this.channel;
    }

    /**
     * Compares the running package name, lower-cased, against a fixed value; any exception yields
     * false.
     */
    public boolean isHuachaBuild() {
        try {
            String pkg = NimSessionHelper.getAppContext().getPackageName();
            return pkg.toLowerCase().equals("com.axiaodiao.huacha");
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
            return false;
        }
    }

    /**
     * Same check against a second fixed package name.
     */
    public boolean isMiXiongBuild() {
        try {
            String pkg = NimSessionHelper.getAppContext().getPackageName();
            return pkg.toLowerCase().equals("com.mi.xiong");
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
            return false;
        }
    }

    /**
     * Builds local midnight of today and compares against it. For example, a lastLoginTime of
     * 23:00 yesterday is before midnight and returns true, while 00:05 today returns false.
     */
    public boolean isLastLoginBeforeToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return this.lastLoginTime < c.getTimeInMillis();
    }

    public void markLoginFailed() {
        loginState=-1;
    }
    /**
     * Only channels containing "debug" can qualify. Among those, a device model containing
     * "netease", or a huawei model with one fixed device id, counts. Any error yields false.
     */
    public boolean isDebugDevice() {
        try {
            String channel = getChannel();
            if (channel != null && channel.contains("debug")) {
                return (getDeviceModel().toLowerCase().contains("huawei") && getDeviceId() != null && getDeviceId().equals("867667033367838")) || getDeviceModel().toLowerCase().contains("netease");
            }
            return false;
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
            return false;
        }
    }

    /**
     * Throttled by a timestamp in the user prefs. The post goes out only when more than 86,400,000
     * ms (24 hours) have passed since the last one. The stamp is written before the request, so a
     * failed post still uses up the day. On a fresh install last is 0, so the first call sends at
     * once.
     */
    public void reportNeteaseFailDaily() {
        if (this.context == null) {
            return;
        }
        long last = ((Long) UserManager.getInstance().getPrefs().get("trace_index_netease_fail_time", 0L)).longValue();
        long now = System.currentTimeMillis();
        if (now - last > 86400000) {
            UserManager.getInstance().getPrefs().put("trace_index_netease_fail_time", now);
            HashMap<String, String> logParams = CommonUtils.getAuthParams();
            HttpApiClient.postRequest(DomainConfig.getApiUrl("/trace/index/netease_fail"), new RequestParams(logParams), new ApiResponseHandler(HttpBaseResponse.class) {
                public void onFailure(Throwable error) {
                }

                public void onSuccess(HttpBaseResponse response) {
                }
            });
        }
    }


    /**
     * Every public login entry passes through here, so ensureInit throws before any request when
     * init was not called.
     */
    private void bindListener(LoginListener listener) {
        ensureInit();
        this.listener = listener;
    }

    /**
     * The API object is created and registered once, then reused. If WeChat is installed and its
     * supported API level is at least the fixed threshold, loginType becomes 3 and an auth request
     * goes out; the code arrives later through onWxAuthResponse. Otherwise a dialog offers the
     * download page.
     */
    public void startWechatLogin(LoginListener listener) {
        bindListener(listener);
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this.context, null);
            wxApi.registerApp(AppConfig.getAppKey());
        }
        boolean wxSupported = this.wxApi.isWXAppInstalled() && this.wxApi.getWXAppSupportAPI() >= 553779201;
        if (wxSupported) {
            loginType = 3;
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "sym";
            this.wxApi.sendReq(req);
            return;
        }

        final DefaultDialog dialog = new DefaultDialog(ActivityStack.getTopActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("未安装微信,是否马上下载");
        dialog.setPositiveButton(this.context.getString(R.string.btn_ok), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://weixin.qq.com"));
                // The catch covers a device with no activity able to open the link; the toast
                // replaces the crash.
                try {
                    listener.dismissLoading();
                    ActivityStack.getTopActivity().startActivity(intent);
                } catch (Exception e) {
                    CommonUtils.showToast("您未安装任何浏览器！");
                }
            }
        });
        dialog.setNegativeButton(this.context.getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    public int getChannelId() {
        return this.channelId;
    }

    /**
     * The token part comes from getRealName, which buildUserSession fills with the login token.
     * For example, uid 42 and token abc give uid=42&token=abc&_app=huacha.
     */
    public String getAuthQuery() {
        String result = ("uid=" + UserManager.getInstance().getUserId()) + "&token=" + UserManager.getInstance().getRealName();
        result = result + "&_app=huacha";
        return result;
    }

    /**
     * Cached in the field. When empty, it tries UserManager.getSignature, then TCAgent's device
     * id, which is handed to setRoomId.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = UserManager.getInstance().getSignature();
            if (TextUtils.isEmpty(this.deviceId)) {
                this.deviceId = TCAgent.getDeviceId(this.context);
                UserManager.getInstance().setRoomId(this.deviceId);
            }
        }
        return this.deviceId;
    }

    /**
     * Falls back to a generated id, written with setCity so that later getCity calls return it.
     */
    public String getUuid() {
        if (TextUtils.isEmpty(this.uuid)) {
            this.uuid = UserManager.getInstance().getCity();
            if (TextUtils.isEmpty(this.uuid)) {
                this.uuid = IdUtil.generateUuid(this.context);
                UserManager.getInstance().setCity(this.uuid);
            }
        }
        return this.uuid;
    }

    public String getDeviceModel() {
        if (TextUtils.isEmpty(this.deviceModel)) {
            this.deviceModel = NetworkUtils.getDeviceModel();
        }
        return this.deviceModel;
    }

    private void startLogin(String openId, String code) {
        requestLogin(openId, code, null);
    }
    public int getLoginState(){
       return loginState;
   }
    /**
     * Must run before any other flow. It reads the uid that saveOpenId stored under openid and
     * looks up the saved session for it. A missing session, or a user id of 0, marks the user
     * logged out.
     */
    public void init(Context context, int channelId) {
        this.context = context;
        this.channelId = channelId;
        ensureInit();
        String uid =(String)  this.prefStore.get("openid", "");
       UserManager session = this.sessionStore.get(uid);
        if (session == null || session.getUserId() == 0) {
            UserManager.getInstance().setLoggedIn(false);
        } else {
            session.setLoggedIn(true);
        }
    }


    /**
     * The parameter shadows the field: the toast shows only when the caller passes 0, while the
     * loading view is dismissed whenever a listener is bound.
     */
    public void onLoginCancelled(int loginType) {
        if (loginType == 0) {
            CommonUtils.showToast("用户取消");
        }
        if (this.listener != null) {
            this.listener.dismissLoading();
        }
    }


    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the phone path (loginType 1) and passes its three arguments on as phone, password and
     * msg_code, so a non-empty latitude selects the registration endpoint in requestLogin.
     */
    public void loginWithFlash(LoginListener listener, String signature, String longitude, String latitude) {
        bindListener(listener);
        this.loginType=1;
        requestLogin(signature, longitude, latitude);
    }

    public void exitApp() {
        UserManager.getInstance().setLoggedIn(false);
        ActivityStack.finishAll();
    }

    /**
     * Shown for an account the server reports as cancelled. Escaped backslash-n sequences in the
     * message become line breaks, and the positive button posts the revoke request through the
     * overload below. Nothing shows without a listener.
     */
    private void cancelAccount(String msg, final String uid, final String token) {
        if(this.listener!=null) {
            final DefaultDialog dialog = new DefaultDialog(this.listener.getActivity());
            dialog.setMessage(msg.replace("\\n", "\n"));
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("撤销注销申请", new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    LoginManager.this.cancelAccount(uid, token);
                }
            });
            dialog.show();
        }
    }

    /**
     * Passes no msg code, so requestLogin uses /passport/phone_login.
     */
    public void loginWithPhone(LoginListener listener, String phoneNum, String code) {
        bindListener(listener);
        this.loginType=1;
        startLogin(phoneNum, code);
    }

    /**
     * loginType 4 sends the token as flash_str to /passport/flash.
     */
    public void loginWithPhoneAndCode(LoginListener listener, String token) {
        bindListener(listener);
        this.loginType=4;
        startLogin(token, null);
    }

    /**
     * Posts the revoke request, then shows the server message on success or a network toast on
     * failure.
     */
    private void cancelAccount(String uid, String token) {
        HashMap<String, String> cancerMap = CommonUtils.getAuthParams();
        cancerMap.put("uid", uid);
        cancerMap.put("token", token);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/cancer_quit"), new RequestParams(cancerMap), new ApiResponseHandler(InitCfgResponse.class) {
            public void onFailure(Throwable error) {
                CommonUtils.showToast(LoginManager.this.context.getString(R.string.fail_to_net));
            }

            public void onSuccess(HttpBaseResponse response) {
                CommonUtils.showToast(response.getMsg());
            }
        });
    }

    /**
     * A null response ends with a toast. Otherwise the response is cast to SendAuth.Resp, and its
     * code goes through requestLogin under the current loginType, which startWechatLogin set to 3.
     * The listener bound there receives showLoading.
     */
    public void onWxAuthResponse(BaseResp resp) {
        if (resp == null) {
            CommonUtils.showToast("授权失败");
            return;
        }
        startLogin(((SendAuth.Resp) resp).code, null);
    }

    /**
     * Resets the retry and minor-lock state for the new attempt. The listener must be non-null,
     * since showLoading is called without a check; bindListener provides it.
     */
    private void requestLogin(final String openId, String code, String msgcode) {
        this.retryCount = 1;
        this.minorLock = 0;
        listener.showLoading();
        HashMap<String, String> params = new HashMap();
        params.put("channel", this.channelId + "");
        String apiPath = "";
        // Endpoint choice: loginType 1 registers a phone when a msgcode is given and logs in by
        // phone when not. 4 is flash, 3 is WeChat, and anything else is a guest login carrying
        // only the channel.
        if (this.loginType== 1) {
            apiPath = "/passport/phone_login";
            if (!TextUtils.isEmpty(msgcode)) {
                apiPath = "/passport/new_phone_reg";
                params.put("phone", openId);
                params.put("password", code);
                params.put("msg_code", msgcode);
            } else {
                params.put("phone", openId);
                params.put("password", code);
            }
        } else if (this.loginType==4) {
            params.put("flash_str", openId);
            apiPath = "/passport/flash";
        } else if (this.loginType== 3) {
            apiPath = "/passport/login_wechat";
            params.put("code", openId);
        } else {
            apiPath = "/passport/guest_login";
        }

        HttpApiClient.postRequest(DomainConfig.getApiUrl(apiPath), new RequestParams(params), new ApiResponseHandler(LoginResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                LogUtil.getInstance().error(error);
                if (LoginManager.this.listener != null) {
                    LoginManager.this.listener.dismissLoading();
                    LoginManager.this.listener.onLoginError();
                }
                CommonUtils.showToast(LoginManager.this.context.getString(R.string.fail_to_net));
                ShanYanHelper.quitAuthPage();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                final LoginResponse loginResponse = (LoginResponse) response;
                // Only result 1 with a typed payload continues. 'reg' leads to mode 1, with
                // profile completion after the IM login. 'login' leads to mode 0 and copies the
                // server's lock flag into minorLock.
                if (response.getResult() == 1 && loginResponse.getData() != null && loginResponse.getData().getType() != null) {
                    if ("reg".equals(loginResponse.getData().getType())) {
                        ActionLogger.logRegister(loginResponse.getData().getUid() + "");
                        UserManager.getInstance().getPrefs().put("reg_position_permission", true);
                        LoginManager.this.fetchInitConfig(1, loginResponse.getData(), loginResponse.getData().getUid() + "");
                        return;
                    } else if ("login".equals(loginResponse.getData().getType())) {
                        minorLock = loginResponse.getData().getLock();
                        ActionLogger.logLogin(loginResponse.getData().getUid() + "");
                        LoginManager.this.fetchInitConfig(0, loginResponse.getData(), loginResponse.getData().getUid() + "");
                        return;
                    }
                }
                // Any other reply ends the attempt here. Result 400010 with data opens the revoke
                // dialog rather than reporting a login error.
                if (LoginManager.this.listener != null) {
                    LoginManager.this.listener.dismissLoading();
                }
                ShanYanHelper.quitAuthPage();
                //判断是否是被注销的账户
                if (response.getResult() == 400010 && loginResponse.getData() != null) {
                    LoginManager.this.cancelAccount(loginResponse.getMsg(), loginResponse.getData().getUid() + "", loginResponse.getData().getToken());
                } else {
                    if (LoginManager.this.listener != null) {
                        LoginManager.this.listener.onLoginError();
                    }
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }


    /**
     * Starts initCfgSync and initCfg in parallel, and only initCfg gates the flow. On success its
     * config is stored, then a LoginInfo built from the uid string and the IM token starts
     * loginIm. The uid argument becomes the key under which ImLoginCallback saves the session.
     */
    private void fetchInitConfig(final int mode, final LoginResponse.LoginData loginData, final String uid) {
        fetchInitConfigSync(loginData.getUid() + "", loginData.getToken());
        HashMap<String, String> validMap = CommonUtils.getAuthParams();
        validMap.put("uid", loginData.getUid() + "");
        validMap.put("token", loginData.getToken());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/cfg/initCfg"), new RequestParams(validMap), new ApiResponseHandler(InitCfgResponse.class) {
            public void onFailure(Throwable error) {
                if (LoginManager.this.listener != null) {
                    LoginManager.this.listener.dismissLoading();
                    LoginManager.this.listener.onLoginError();
                }
                CommonUtils.showToast(LoginManager.this.context.getString(R.string.fail_to_net));
                ShanYanHelper.quitAuthPage();
            }

            public void onSuccess(HttpBaseResponse response) {
                InitCfgResponse initCfgResponse = (InitCfgResponse) response;
                if (response.getResult() == 1 && initCfgResponse.getData() != null) {
                    LoginManager.this.applyInitConfig(initCfgResponse.getData());
                    LoginInfo loginInfo = new LoginInfo(loginData.getUid() + "", loginData.getNetease_token());
                    loginIm(mode, loginInfo, loginData,uid);
                } else if (LoginManager.this.listener != null) {
                    LoginManager.this.listener.dismissLoading();
                    LoginManager.this.listener.onLoginError();
                    CommonUtils.showToast(initCfgResponse.getMsg());
                    ShanYanHelper.quitAuthPage();
                }
            }
        });
    }


    /**
     * Applied only on result 1 with data. Because this races the initCfg request, whichever of
     * applySyncConfig and applyInitConfig runs last sets the shared background and greet-button
     * values.
     */
    public void fetchInitConfigSync(String uid, String token) {
        HashMap<String, String> validMap = CommonUtils.getAuthParams();
        validMap.put("uid", uid);
        validMap.put("token", token);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/cfg/initCfgSync"), new RequestParams(validMap), new ApiResponseHandler(InitCfgSyncResponse.class) {
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    InitCfgSyncResponse initCfgResponse = (InitCfgSyncResponse) response;
                    if (initCfgResponse.getData() != null) {
                        LoginManager.this.applySyncConfig(initCfgResponse.getData());
                    }
                }
            }
        });
    }

    /**
     * @param mode        1=注册，IM 登录成功后跳去完善资料
     */
    void loginIm(int mode, LoginInfo loginInfo, LoginResponse.LoginData loginData, String md5OpenuId) {
        // A new callback per attempt carries the arguments, so a retry runnable can call this
        // again unchanged.
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new ImLoginCallback(this,loginData,md5OpenuId,mode,loginInfo));
    }


    /**
     * imToken is added as _imtoken only when non-empty. The response is ignored.
     */
    void reportNeteaseLoginFail(String uid, String token, String imToken, String reason) {
        HashMap<String, String> failLog = new HashMap();
        failLog.put("uid", uid + "");
        failLog.put("token", token);
        failLog.put("msg", reason);
        if (!TextUtils.isEmpty(imToken)) {
            failLog.put("_imtoken", imToken);
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/trace/log/netease_login_fail"), new RequestParams(failLog), new ApiResponseHandler(HttpBaseResponse.class) {
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }
    /**
     * The value init reads back under openid to find the saved session.
     */
    void saveOpenId(String openId) {
        this.prefStore.put("openid", openId);
    }

    /**
     * buildUserSession fills the shared UserManager instance. The openId becomes its phone and its
     * key in sessionStore, which updateGender and updateGenderAndName reuse through getPhone.
     */
    void saveLoginSession(LoginResponse.LoginData loginData, String openId) {
        UserManager session = buildUserSession(loginData);
        session.setLoggedIn(true);
        session.setPhone(openId);
        session.setLegacyType(loginType);
        this.sessionStore.put(session, openId);
    }

    /**
     * Writes into the UserManager singleton rather than a new object, so the current session
     * changes at once. The token goes to setRealName and the nickname to setAvatarUrl;
     * getAuthQuery and updateGenderAndName read and write those same slots.
     */
    private UserManager buildUserSession(LoginResponse.LoginData loginData) {
        UserManager session = UserManager.getInstance();
        session.setLoggedIn(false);
        session.setUserId(loginData.getUid());
        session.setLegacyMode(loginData.getNumid());
        session.setGender(loginData.getSex());
        session.setRealName(loginData.getToken());
        session.setUid(loginData.getAppface());
        session.setAvatarUrl(loginData.getNickname());
        session.setRoomId(getDeviceId());
        session.setCity(getUuid());
        session.setLegacyType(loginType);
        return session;
    }

    /**
     * Re-saves the whole current UserManager under the key that saveLoginSession used.
     */
    public void updateGenderAndName(int gender, String name) {
        UserManager.getInstance().setGender(gender);
        UserManager.getInstance().setAvatarUrl(name);
        this.sessionStore.put(UserManager.getInstance(), UserManager.getInstance().getPhone());
    }

    public void updateGender(int seaGender) {
        UserManager.getInstance().setGender(seaGender);
        this.sessionStore.put(UserManager.getInstance(), UserManager.getInstance().getPhone());
    }

    /**
     * Clears EventLogger, then copies initCfg into the user prefs and UserManager. Missing strings
     * are stored as empty strings, and ads and icons as JSON text or empty.
     */
    public void applyInitConfig(InitCfgResponse.InitCfg config) {
        EventLogger.clear();
        SpUtil prefs = UserManager.getInstance().getPrefs();
        //客服uid
        prefs.put("Customer_uid", config.getXiaona());
        prefs.put("invite_url", TextUtils.isEmpty(config.getInvite_url()) ? "" : config.getInvite_url());
        prefs.put("invite_tips", TextUtils.isEmpty(config.getInvite_tips()) ? "" : config.getInvite_tips());
        prefs.put("make_url", TextUtils.isEmpty(config.getMake_url()) ? "" : config.getMake_url());
        prefs.put(" week_top1_url", TextUtils.isEmpty(config.getWeek_top1_url()) ? "" : config.getWeek_top1_url());
        prefs.put(" boy_make_url", TextUtils.isEmpty(config.getBoy_make_url()) ? "" : config.getBoy_make_url());
        prefs.put("my_ad", config.getAds() == null ? "" : new Gson().toJson(config.getAds()));
        prefs.put("my_icon", config.getMyicon() == null ? "" : new Gson().toJson(config.getMyicon()));
        prefs.put("live_soft_encode", config.getIs_live_soft_device() == 1);
        GiftResources.startDownloads(this.context, config.getBiggift());
        // Hidden tabs are joined with a trailing comma, so [2, 5] gives "2,5,"; null stores an
        // empty string.
        if (config.getNotabs() != null) {
            StringBuilder hidden = new StringBuilder();
            for (int append : config.getNotabs()) {
                hidden.append(append);
                hidden.append(",");
            }
            UserManager.getInstance().getPrefs().put("in_home_hidden_tabs", hidden.toString());
        } else {
            UserManager.getInstance().getPrefs().put("in_home_hidden_tabs", "");
        }
        UserManager.getInstance().getPrefs().put("in_home_focus_tab", config.getFocus_tabs());
        // Integer flags become booleans by comparing with 1; any other value, 0 included, gives
        // false.
        UserManager.getInstance().setMuted(config.getNovideo() == 1);
        UserManager.getInstance().setLegacyFlag(config.getNobar() == 1);
        UserManager.getInstance().setNoticeEnabled(config.getNoimvideo() == 1);
        UserManager.getInstance().setCertified(config.getNoyueliao() == 1);
        // Payment codes map 1 to WechatPay and 2 to AliPay, in server order, and other codes are
        // ignored. For example, [2, 1, 3] gives AliPay then WechatPay. A null or empty array
        // stores an empty list.
        List<PayMode> payModes = new ArrayList();
        int[] czpt = config.getCzpt();
        if (czpt != null && czpt.length > 0) {
            for (int p : czpt) {
                if (p == 1) {
                    payModes.add(PayMode.WechatPay);
                } else if (p == 2) {
                    payModes.add(PayMode.AliPay);
                }
            }
        }
        UserManager.getInstance().setPayModes(payModes);
        UserManager.getInstance().getSessionStore().setCdLocation(config.getCdlocation());
        UserManager.getInstance().setRankH5Url(config.getNewrank_url());
        ChatBackgroundManager.applyBackground(config.getGlobal_bg());
        UserManager.getInstance().setSortType(config.getGreet_button());
        UserManager.getInstance().setLiveTabs(config.getLive_tabs());
    }

    /**
     * Besides the two values applyInitConfig also sets, this sets the reply type through setRank.
     */
    private void applySyncConfig(InitCfgSyncResponse.InitCfgSync config) {
        ChatBackgroundManager.applyBackground(config.getGlobal_bg());
        UserManager.getInstance().setSortType(config.getGreet_button());
        UserManager.getInstance().setRank(config.getReply_type());
    }



    /**
     * The steps run in order. The push alias is unbound with the user id before reset clears it,
     * and ensureInit then requires init to have run. Room playback, the stores, the chat DB and
     * the IM kit are then cleared. When an activity is passed, every other activity is finished
     * and the login screen opens.
     */
    public void logout(Activity startActivity) {
        if (!this.logoutInProgress) {
            this.logoutInProgress = true;
            PushAliasHelper.unbindAlias(this.context, UserManager.getInstance().getUserId() + "");
            UserManager.getInstance().reset();
            ensureInit();
            KSYFloatingPlayer.getInstance().releasePlayer();
            if (RoomManager.getInstance().isInRoom()) {
                RoomManager.getInstance().leaveRoom(this.context);
            }
            this.prefStore.clear();
            new KitDBHelper(this.context).deleteAll();
            UserManager.getInstance().getPrefs().clear();
            GiftTipsState.reset();
            NimUIKit.logout();
            EventLogger.flush();
            if (startActivity != null) {
                ActivityStack.finishAllExcept(startActivity);
                startActivity.startActivity(new Intent(startActivity, LoginActivity.class));
                startActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
                startActivity.finish();
            }
            this.logoutInProgress = false;
        }
    }


    /**
     * Read by isLastLoginBeforeToday.
     */
    public void setLastLoginTime(long startTime) {
        this.lastLoginTime = startTime;
    }

    public void clearLoginFailure() {
        loginState = 0;
    }
}
