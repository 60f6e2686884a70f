package com.netease.nim.uikit.business.session.helper;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
public class TeamNotificationHelper {

    /** The line a conversation list shows for a notification message. */
    public static String getTeamNotificationText(String sessionId, String fromAccount, NotificationAttachment attachment) {
        return UserInfoHelper.getUserDisplayName(fromAccount) + "：[通知消息]";
    }
}
