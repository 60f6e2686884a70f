/*
 * Receives callbacks from the Getui push SDK. Pass-through payloads are turned into a string and
 * handed to PushNotifier. A new client id starts alias binding through PushAliasHelper. The bind
 * and unbind result codes that come back later in onReceiveCommandResult are saved in user prefs,
 * and a failed bind code is also uploaded. The remaining callbacks only log or do nothing.
 */
package com.zenroro.club.sv.push.getui;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.push.util.PushAliasHelper;
import com.zenroro.club.sv.push.util.PushNotifier;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtil.getInstance().debug("GTIntentService", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            LogUtil.getInstance().error("PushMessageDispatcher", "GT--receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String message = new String(payload);
            PushNotifier.handlePayload(context, message);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.getInstance().debug("PushMessageDispatcher", "GT--onReceiveClientId:" + clientid);

        // 获取到clientid之后绑定别名
        if (!TextUtils.isEmpty(clientid)) {
            // A client id is needed before an alias can be bound. bindAccountAlias itself skips
            // the call when the current uid is already stored as bound.
            PushAliasHelper.bindAccountAlias(context);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.getInstance().debug("PushMessageDispatcher", "GT--onReceiveOnlineState:" + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtil.getInstance().debug("PushMessageDispatcher", "GT--onReceiveCommandResult:" + cmdMessage.getAction());
        // The action tells which result this is. The cast below depends on it matching the message
        // subclass.
        int action = cmdMessage.getAction();
        // 10010: 绑定别名结果, 10011: 解绑别名结果
        if (action == 10010) {
            BindAliasCmdMessage bindAliasCmdMessage = (BindAliasCmdMessage) cmdMessage;
            String code = bindAliasCmdMessage.getCode();
            bindAliasCmdMessage.getSn();

            // An empty code leaves every status pref unchanged.
            if (!TextUtils.isEmpty(code)) {
                // "0" counts as success. Any other code sets the status to false, keeps the code
                // for later inspection, and reports it to the server.
                if (!code.equals("0")) {
                    UserManager.getInstance().getPrefs().put("getui_bind_status", false);
                    UserManager.getInstance().getPrefs().put("getui_bind_status_code", code);
                    // uploadGetuiLog would also return early on "0", but it is only reached here
                    // for non-zero codes.
                    PushAliasHelper.uploadGetuiLog(code);

                } else {
                    UserManager.getInstance().getPrefs().put("getui_bind_status", true);
                }
            }
        } else if (action == 10011) {
            // Unbind results are saved the same way under separate keys but are never uploaded.
            UnBindAliasCmdMessage unBindAliasCmdMessage = (UnBindAliasCmdMessage) cmdMessage;
            String code = unBindAliasCmdMessage.getCode();
            unBindAliasCmdMessage.getSn();

            if (!TextUtils.isEmpty(code)) {
                if (!code.equals("0")) {
                    UserManager.getInstance().getPrefs().put("getui_unbind_status", false);
                    UserManager.getInstance().getPrefs().put("getui_unbind_status_code", code);
                } else {
                    UserManager.getInstance().getPrefs().put("getui_unbind_status", true);
                }
            }
        }
    }

    /**
     * Arrived and clicked notification events are ignored here. Taps are handled by
     * NotificationHandlerActivity.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

}
