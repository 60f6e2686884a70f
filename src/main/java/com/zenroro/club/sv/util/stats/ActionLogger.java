/*
 * Records each account or payment action as one info entry through the shared LogUtil, under a
 * single tag, giving the action name and then its ids.
 */
package com.zenroro.club.sv.util.stats;

import com.zenroro.club.sv.common.utils.LogUtil;

/**
 * Account and payment actions, written to the log.
 */
public class ActionLogger {

    private static final String TAG = "ActionLogger";

    public static void init() {
        LogUtil.getInstance().info(TAG, "init");
    }

    public static void logRegister(String uid) {
        LogUtil.getInstance().info(TAG, "register", uid);
    }

    public static void logLogin(String uid) {
        LogUtil.getInstance().info(TAG, "login", uid);
    }

    public static void logPay(String uid, String chargeNo) {
        LogUtil.getInstance().info(TAG, "pay", uid, chargeNo);
    }
}
