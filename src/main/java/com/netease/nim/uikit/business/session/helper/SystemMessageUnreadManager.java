/*
 * Holds one process-wide count of unread system messages in a shared instance; it is whatever
 * setSysMsgUnreadCount last stored, and zero until the first call.
 */
package com.netease.nim.uikit.business.session.helper;

/* Stand-in for the NetEase NIM UIKit's SystemMessageUnreadManager (outside code). */
public class SystemMessageUnreadManager {
    private static final SystemMessageUnreadManager instance = new SystemMessageUnreadManager();
    private int sysMsgUnreadCount;

    public static SystemMessageUnreadManager getInstance() {
        return instance;
    }

    public int getSysMsgUnreadCount() {
        return sysMsgUnreadCount;
    }

    public void setSysMsgUnreadCount(int count) {
        sysMsgUnreadCount = count;
    }
}
