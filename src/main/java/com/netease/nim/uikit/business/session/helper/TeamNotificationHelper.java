package com.netease.nim.uikit.business.session.helper;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

/* Stand-in for the NetEase NIM UIKit's TeamNotificationHelper (outside code). */
public class TeamNotificationHelper {

    /** The line a conversation list shows for a notification message. */
    public static String getTeamNotificationText(String sessionId, String fromAccount, NotificationAttachment attachment) {
        return UserInfoHelper.getUserDisplayName(fromAccount) + "：[通知消息]";
    }
}
