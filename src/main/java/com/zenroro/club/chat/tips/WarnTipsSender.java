/*
 * Builds a warning tip message for a given action through the UIKit content helper, and keeps
 * static state shared by all callers: a message list and an enabled flag set by setEnabled.
 */
package com.zenroro.club.chat.tips;

import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class WarnTipsSender {

    public static List<IMMessage> messages = new ArrayList<>();
    /**
     * Starts false, and setEnabled is the only code shown that changes it.
     */
    public static boolean enabled = false;

    public static void sendWarnTips(String actionName){
    // 派发tips, timestamp set 5 seconds back
      MessageContentHelper.createWarnTipsMessage(actionName, 3,
                true,"平台提倡绿色交友，严禁低俗色情等违规行为",System.currentTimeMillis() - 5000,
                null,null);
    }

    public static void setEnabled(boolean status){
        enabled = status;
    }
}
