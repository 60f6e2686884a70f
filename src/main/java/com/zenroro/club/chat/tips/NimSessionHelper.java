/*
 * Process-wide static holder for the current chat account and the application context. setAccount
 * also hands the account to NimUIKit, while clearAccount only nulls the local copy.
 */
package com.zenroro.club.chat.tips;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class NimSessionHelper {

    private static String account;
    private static Context appContext;

    public static void clearAccount() {
        NimSessionHelper.account = null;
    }

    public static String getAccount(){
        return account;
    }

    public static Context getAppContext(){
        return appContext;
    }

    public static void setAccount(String account) {
        NimSessionHelper.account = account;
        NimUIKit.setAccount(account);
    }

    public static void initContext(Context context){
        // Stores the application context, not the argument; getAppContext returns null until this
        // has run.
        appContext =context.getApplicationContext();

    }
    public static void setNotificationConfig(StatusBarNotificationConfig config) {
        // Intentionally empty.
    }
}
