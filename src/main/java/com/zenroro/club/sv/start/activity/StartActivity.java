/*
 * Launch screen that runs a fixed startup chain. onCreate shows the privacy dialog until it has
 * been accepted once, then runs checkPermission, then initPushAndFetchConfig (optionally after a
 * domain check), then proceedAfterConfig. That last step sends runs with no recorded version to
 * the guide, logged-out users to login, and logged-in users to the init-config request.
 * InitConfigCallback and the ad listeners then set the exit time, sharing handler, jumpRunnable,
 * splashDurationMs and both views with this class. Every jump to home passes through
 * checkMinorLockAndJump, which may detour to the minor-lock screen before jumpToTarget runs.
 */
package com.zenroro.club.sv.start.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.GuideActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.login.view.ProtocolDialog;
import com.zenroro.club.sv.push.util.PushNotifier;
import com.zenroro.club.sv.permission.dialog.PermissionTipsDialog;
import com.zenroro.club.sv.push.activity.NotificationHandlerActivity;
import com.zenroro.club.sv.push.getui.GetuiIntentService;
import com.zenroro.club.sv.push.getui.GetuiPushService;
import com.zenroro.club.sv.settings.activity.MinorLockStartActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.DeviceUtils;
import com.zenroro.club.sv.util.stats.ActionLogger;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;

import java.util.HashMap;
import java.util.List;

public class StartActivity extends BaseActivity {
    /**
     * Package-visible so AdImageTarget can set the ad image and attach the ad click listener.
     */
    ImageView splashImage;
    TextView skipButton;

    private ProtocolDialog privacyDialog;
    /**
     * Guards proceedAfterConfig so the routing runs at most once, even if the method is called
     * again.
     */
    private boolean startPending = true;

    /**
     * Delay in milliseconds before the timed jump: with 2000, the splash stays two seconds unless
     * it is skipped or clicked.
     */
    int splashDurationMs = 2000;
    /**
     * Created during activity construction, so jumpRunnable runs on the main thread. The click
     * listeners cancel the jump through this same instance.
     */
    Handler handler = new Handler();
    /**
     * Shared by the timer, skip and failure paths; it always jumps with no key, so it lands on the
     * default home route.
     */
    Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            checkMinorLockAndJump(null, null);
        }
    };

    // Stores the current version; when no earlier version was recorded, opens the intro guide.
    private boolean checkVersionUpgrade() {
        SpUtil sp = SpUtil.of(this, "version_sp");
        int curVersion = LoginManager.getInstance().getVersionCode();
        // A missing entry reads as 0, and that value is what marks a first run below.
        int lastVersion = (Integer) sp.get("versioncode", 0);
        LogUtil.getInstance().info("curVersionCode:" + curVersion + ", lastVersionCode:" + lastVersion);
        sp.put("version", LoginManager.getInstance().getChannel());
        // The version is written before the check, so the guide opens only on the first launch;
        // later launches find the stored code.
        sp.put("versioncode", LoginManager.getInstance().getVersionCode());
        if (lastVersion == 0) {
            Intent intent = new Intent();
            intent.setClass(this, GuideActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    private void requestInitConfig() {
        LoginManager.getInstance().fetchInitConfigSync("" + UserManager.getInstance().getUserId(), UserManager.getInstance().getRealName());
        HashMap<String, String> parameters = CommonUtils.getAuthParams();
        // The reply is parsed as InitCfgResponse and handled by InitConfigCallback, which owns
        // every exit from here on.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/cfg/initCfg"),
                new RequestParams(parameters), new InitConfigCallback(this, InitCfgResponse.class));
    }

    private void initPushAndFetchConfig() {
        PushManager.getInstance().initialize(NimSessionHelper.getAppContext(), GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(NimSessionHelper.getAppContext(),
                GetuiIntentService.class);
        ActionLogger.init();
        // A stored 0, or no entry, makes proceedAfterConfig wait for the domain check's callback;
        // any other value continues straight away.
        int checkDomain = (Integer) SpUtil.of(NimSessionHelper.getAppContext(), "version_sp").get("domain_local_save", 0);
        if (checkDomain == 0) {
            HttpApiClient.checkDomain(new Runnable() {
                @Override
                public void run() {
                    proceedAfterConfig();
                }
            });
        } else {
            proceedAfterConfig();
        }
    }

    private void proceedAfterConfig() {
        // Runs on every call, before the startPending guard.
        saveInviteCode();
        if (startPending) {
            startPending = false;
            // On a first install this opens the guide and finishes, so nothing below runs.
            if (checkVersionUpgrade()) {
                return;
            }
            if (UserManager.getInstance().isLoggedIn()) {
                requestInitConfig();
            } else {
                // Logged-out users skip the ad and config request and go straight to login.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    private void saveInviteCode() {
        SpUtil.of(NimSessionHelper.getAppContext(), "file_settings").put("msg_invite_code",
                DeviceUtils.getInviteCode(StartActivity.this));
    }

    private void checkPermission() {
        // From API 23, the flow continues at once only if phone state, storage and location are
        // all held. Otherwise a tips dialog is shown, given which of the three are missing and the
        // continuation to run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPhonePermission = !AndPermissionCheck.lacksPermission(this, "android.permission.READ_PHONE_STATE");
            boolean hasStoragePermission = !AndPermissionCheck.lacksPermissions(this, AndPermissionCheck.permissionsReadWrite);
            boolean hasLocationPermission = !AndPermissionCheck.lacksPermissions(this, AndPermissionCheck.permissionsLocation);
            if (hasStoragePermission && hasPhonePermission && hasLocationPermission) {
                initPushAndFetchConfig();
            } else {
                new PermissionTipsDialog(this, !hasPhonePermission, !hasStoragePermission, !hasLocationPermission, new Runnable() {
                    @Override
                    public void run() {
                        initPushAndFetchConfig();
                    }
                }).show();
            }
        } else {
            // Below API 23 the outcome does not change the flow, because both success and failure
            // continue the same way.
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    initPushAndFetchConfig();
                }

                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    initPushAndFetchConfig();
                }
            }).checkPermission(this, 200, "android.permission.READ_PHONE_STATE");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A launcher start on top of an existing task finishes at once, so the startup chain does
        // not run a second time.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(action)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_start);
        splashImage = (ImageView) findViewById(R.id.startimg);
        skipButton = (TextView) findViewById(R.id.jump_start);
        HttpApiClient.initBuvid();

        // Acceptance is stored once, so later launches skip the dialog and go straight to the
        // permission check.
        if ((Boolean) SpUtil.of(this, "version_sp").get("start_protocol_permission", false)) {
            checkPermission();
        } else {
            // Saves the acceptance before continuing, then dismisses the dialog.
            privacyDialog = new ProtocolDialog(this, view -> {
                SpUtil.of(this, "version_sp").put("start_protocol_permission", true);
                checkPermission();
                privacyDialog.dismiss();
            });
            privacyDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) ends the process; key repeats and other keys
        // get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Jump key and value pass through unchanged to jumpToTarget; null means the plain home route.
     */
    final void checkMinorLockAndJump(final String jumpKey, final String jumpValue) {
        // Without the stored flag, the lock check is skipped and the jump happens at once.
        if ((Boolean) UserManager.getInstance().getPrefs().get("minor_lock_start", false)) {
            HashMap<String, String> params = CommonUtils.getAuthParams();
            // Only a result of 1 clears the local flag and continues. Any other result or a
            // network failure opens MinorLockStartActivity instead, so a failing request never
            // skips the lock screen.
            HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/cklock"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
                @Override
                public void onFailure(Throwable throwable) {
                    JumpHelper.startAndFinish(StartActivity.this, PushNotifier.createHomeIntent(StartActivity.this, MinorLockStartActivity.class));
                }

                @Override
                public void onSuccess(HttpBaseResponse httpBaseResponse) {
                    if (httpBaseResponse.getResult() == 1) {
                        UserManager.getInstance().getPrefs().put("minor_lock_start", false);
                        jumpToTarget(jumpKey, jumpValue);
                    } else {
                        JumpHelper.startAndFinish(StartActivity.this, PushNotifier.createHomeIntent(StartActivity.this, MinorLockStartActivity.class));
                    }
                }
            });
        } else {
            jumpToTarget(jumpKey, jumpValue);
        }
    }

    private void jumpToTarget(String jumpKey, String jumpValue) {
        // A non-empty key, such as the ad's uri type, opens HomeActivity with key and value as
        // extras and the alpha_in/alpha_out transition. A null or empty key takes the
        // createHomeIntent route below.
        if (!TextUtils.isEmpty(jumpKey)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("jump_key", jumpKey);
            intent.putExtra("jump_value", jumpValue);
            startActivity(intent);
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            finish();
        } else {
            startActivity(PushNotifier.createHomeIntent(StartActivity.this, NotificationHandlerActivity.class));
            finish();
        }
    }
}
