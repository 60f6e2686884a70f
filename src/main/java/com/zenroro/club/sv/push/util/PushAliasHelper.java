/*
 * Binds the Getui alias to the logged-in user id. The last bound account is kept in the
 * "getui_bind_account" pref so that repeated calls do not bind again. Unbinding clears that pref,
 * and non-zero bind result codes are posted to the server.
 */
package com.zenroro.club.sv.push.util;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.HashMap;

/**
 * 推送别名绑定回收助手
 */
public class PushAliasHelper {

    /**
     * Delegates directly, so callers outside the push callbacks get the same skip-if-bound check.
     */
    public static void checkBindAlias(Context context) {
        bindAccountAlias(context);
    }

    public static void bindAccountAlias(Context context) {
        int uid = UserManager.getInstance().getUserId();
        String account = (String) UserManager.getInstance().getPrefs().get("getui_bind_account", "");

        LogUtil.getInstance().debug("PushMessageDispatcher", "--------------checkGetuiBindAlias->" + account + ",uid:" + uid + "----------------");
        // A uid of 0 means no logged-in user. For example, uid 42 with the stored value "42" skips
        // the bind, while a stored "" or "17" binds 42.
        if (uid != 0 && !String.valueOf(uid).equals(account)) {
            boolean result = PushManager.getInstance().bindAlias(context, "" + uid);
            if (result) {
                // The stored account is updated from this return value alone. The SDK's result
                // code is handled separately in GetuiIntentService.onReceiveCommandResult.
                UserManager.getInstance().getPrefs().put("getui_bind_account", String.valueOf(uid));
            }
        }

    }

    public static void unbindAlias(Context context, String accout) {
        boolean result = PushManager.getInstance().unBindAlias(context, accout, false);
        if (result) {
            // Clearing the stored account makes the next bindAccountAlias call bind again, even
            // for the same uid.
            UserManager.getInstance().getPrefs().put("getui_bind_account", "");
        }
    }

    public static void uploadGetuiLog(String code) {
        // Only failure codes are reported.
        if (code.equals("0")) {
            return;
        }

        // Sends the auth params plus type "1" and the code. Both callbacks are empty, so the
        // upload's outcome has no effect.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("type", "1");
        params.put("code", code);

        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/getui/upload_log"), requestParams, new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse responseData) {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });

    }
}
