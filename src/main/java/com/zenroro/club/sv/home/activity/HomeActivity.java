/*
 * Main screen activity. It builds HomeTabs, then reads each incoming intent for a tab key, a jump
 * key and a notification bundle, handling whichever are present in that order. On creation it also
 * posts an update check and a sign-in config request. When sign-in is still open it shows
 * SignInDialog, whose confirm calls the sign-in endpoint and refreshes the video show fragment on
 * success.
 */
package com.zenroro.club.sv.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.CheckUpdateResponse;
import com.zenroro.club.sv.bean.http.GetSignedCfgResponse;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.home.ui.HomeTabs;
import com.zenroro.club.sv.home.ui.SignInDialog;
import com.zenroro.club.sv.home.ui.UpdateDialog;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Main screen: hosts the five tabs HomeTabs builds and routes what its callers send, the ad's
 * "jump_key"/"jump_value", JumpHelper's "tab" and the tapped notification's
 * "notification_extra_bundle". It also checks for an app update and offers the daily sign-in.
 */
public class HomeActivity extends BaseActivity {
    /**
     * The "tab" values JumpHelper sends, by tab index. The user center ("usercenter") is sent as "".
     */
    private static final String[] TAB_KEYS = {"recommend", "live", "video_show", "msg", ""};

    /**
     * Created in onCreate before the first intent is handled, because handleIntent and the network
     * callbacks all go through it.
     */
    private HomeTabs homeTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeTabs = new HomeTabs(this);
        handleIntent(getIntent());
        // Both requests are asynchronous, and their callbacks check isFinishing before showing
        // dialogs because the activity may have closed by then.
        checkUpdate();
        requestSignedCfg();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one, not the intent that
        // first launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Lets HomeTabs release before the activity's own teardown.
        homeTabs.release();
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        // A missing extra gives null, which is not in TAB_KEYS, so no tab changes; "msg" gives 3
        // and "" gives 4.
        int tab = Arrays.asList(TAB_KEYS).indexOf(intent.getStringExtra("tab"));
        if (tab >= 0) {
            homeTabs.selectTab(tab);
        }
        String jumpKey = intent.getStringExtra("jump_key");
        if (!TextUtils.isEmpty(jumpKey)) {
            // A jump is attempted only for a non-empty key, and jump_value may be null.
            JumpHelper.handleJump(new WeakReference<Context>(this), jumpKey, intent.getStringExtra("jump_value"));
        }
        Bundle bundle = intent.getBundleExtra("notification_extra_bundle");
        if (bundle != null) {
            openNotification(bundle);
        }
    }

    /**
     * Type 2 opens the chat with notification_target (or only the message tab), type 4 the web
     * page, type 5 the stranger list, as NotificationHandlerActivity packs them.
     */
    private void openNotification(Bundle bundle) {
        // getInt yields 0 when the key is missing, which matches no branch, so such a bundle does
        // nothing.
        int type = bundle.getInt("notification_type");
        if (type == 2) {
            if (bundle.getBoolean("notification_show_home_msg")) {
                // Index 3 is the "msg" tab in TAB_KEYS.
                homeTabs.selectTab(3);
            } else {
                SessionHelper.startChatting(this, bundle.getString("notification_target"), null,
                        bundle.getString("notification_im_nickname"));
            }
        } else if (type == 4) {
            Intent intent = new Intent(this, H5WebViewActivity.class);
            intent.putExtra("hall_master_data", bundle.getString("notification_target"));
            intent.putExtra("title", bundle.getString("notification_webview_title"));
            startActivity(intent);
        } else if (type == 5) {
            // The target is read as an int and turned into a string for the stranger intent.
            startActivity(JumpHelper.buildStrangerIntent(new WeakReference<Context>(this),
                    String.valueOf(bundle.getInt("notification_target"))));
        }
    }

    /**
     * Same check as the settings screen: only updateType above 1 shows the dialog.
     */
    private void checkUpdate() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // The channel id is added to the shared auth parameters as a string.
        params.put("channel", "" + LoginManager.getInstance().getChannelId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/check/update_version"), new RequestParams(params),
                new ApiResponseHandler(CheckUpdateResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                CheckUpdateResponse.CheckUpdateData data = ((CheckUpdateResponse) response).getData();
                // For example, updateType 1 gives no dialog and 2 does. The dialog is also skipped
                // if the activity is finishing.
                if (response.getResult() == 1 && data != null && data.getUpdateType() > 1 && !isFinishing()) {
                    Dialog dialog = new UpdateDialog(HomeActivity.this, "V" + data.getNewestVersion(),
                            data.getUpdateMessage(), data.getUpdateType(), data.getUpdateUrl());
                    // The dialog is not cancelable and is not closed by outside taps, so the user
                    // must answer through its own controls.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Result 1 means today's sign-in is still open: the Meet tab shows its sign-in icon and the
     * dialog opens. Any other result means it is done for today and the icon goes.
     */
    public void requestSignedCfg() {
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/task/get_signed_cfg"),
                new RequestParams(CommonUtils.getAuthParams()), new ApiResponseHandler(GetSignedCfgResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                boolean open = response.getResult() == 1 && ((GetSignedCfgResponse) response).getData() != null;
                // UserManager's hidden flag gets true while sign-in is open, and signIn sets it
                // back to false after a successful sign-in.
                UserManager.getInstance().setHidden(open);
                if (!open) {
                    homeTabs.getVideoShowFragment().refresh();
                    return;
                }
                // The icon is shown even when the activity is finishing; only the dialog is
                // skipped then.
                homeTabs.getVideoShowFragment().showSigninIcon();
                if (isFinishing()) {
                    return;
                }
                SignInDialog dialog = new SignInDialog(HomeActivity.this);
                dialog.bindData(((GetSignedCfgResponse) response).getData());
                dialog.setOnSignInListener(new SignInDialog.OnSignInListener() {
                    @Override
                    public void onSignIn() {
                        signIn();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Called from the dialog's confirm. On a network failure only a toast appears and nothing else
     * changes.
     */
    private void signIn() {
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/task/signed"),
                new RequestParams(CommonUtils.getAuthParams()), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    UserManager.getInstance().setHidden(false);
                    homeTabs.getVideoShowFragment().refresh();
                }
                // The server's message is shown for every response, success or not.
                CommonUtils.showToast(response.getMsg());
            }
        });
    }
}
