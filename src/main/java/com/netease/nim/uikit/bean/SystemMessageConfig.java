/*
 * Picks the system and customer-service ids from DomainConfig.currentDomainIndex and tests whether
 * a uid is one of a fixed set of special ids. Both official checks read that index at call time.
 */
package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;

public class SystemMessageConfig {
    private final static String CUSTOM_UID_ONLINE = "300000035";
    public final static String          SYSTEM_TIPS = "911";
    /**在线地址*/
    private final static String SYSTEM_MESSAGE_UID_ONLINE = "10000";
    /**离线地址*/
    private final static String SYSTEM_MESSAGE_UID_OFFLINE = "10000";

    /*官方*/
    public static String getSystemMessageUid() {
        // Only index 0 takes the online branch, yet both constants hold the same value, so every
        // index returns the same id.
        int index = DomainConfig.currentDomainIndex;
        if(index == 1) {
            return SYSTEM_MESSAGE_UID_OFFLINE;
        } else if(index == 0) {
            return SYSTEM_MESSAGE_UID_ONLINE;
        } else {
            return SYSTEM_MESSAGE_UID_OFFLINE;
        }
    }

    //客服id
    private static final String CUSTOM_UID_OFFLINE  = "10000207";
    public static String getCustomUid() {
        // Here the two ids differ, so index 0 returns CUSTOM_UID_ONLINE while 1 or any other index
        // returns CUSTOM_UID_OFFLINE.
        int index = DomainConfig.currentDomainIndex;
        if(index == 1) {
            return CUSTOM_UID_OFFLINE;
        } else if(index == 0) {
            return CUSTOM_UID_ONLINE;
        } else {
            return CUSTOM_UID_OFFLINE;
        }
    }

    public final static String STRANGER_UID             = "123460";
    /**甜蜜圈小秘书*/
    public final static String SWEET_CIRCLE_MSG_UID     = "10011";

    /**甜蜜圈官方助手*/
    public final static String  SWEET_CIRCLE_UID        = "10012";

    public static boolean isMsgTitleUI(String uid) {
        // uid must not be null, since equals is called on it.
        if(uid.equals(SWEET_CIRCLE_UID) || uid.equals(SWEET_CIRCLE_MSG_UID) || uid.equals(STRANGER_UID)) {
            return true;
        }  else {
            return false;
        }
    }

    public static boolean isOfficialId(String selfId) {
        // Also matches the signed-in user's own id, turned into a string by concatenation, so user
        // id 42 matches "42"; selfId must not be null.
        return (selfId.equals(SystemMessageConfig.getSystemMessageUid())) || selfId.equals(SystemMessageConfig.SYSTEM_TIPS) || selfId.equals(STRANGER_UID) || selfId.equals(SWEET_CIRCLE_MSG_UID) || selfId.equals(SWEET_CIRCLE_UID) ||selfId.equals(""+UserManager.getInstance().getUserId());
    }

    public static boolean isOfficialIdShow(String selfId) {
        // Unlike isOfficialId, leaves out SYSTEM_TIPS and the current user's own id.
        return (selfId.equals(SystemMessageConfig.getSystemMessageUid())) || selfId.equals(STRANGER_UID) || selfId.equals(SWEET_CIRCLE_MSG_UID) || selfId.equals(SWEET_CIRCLE_UID);
    }
}
