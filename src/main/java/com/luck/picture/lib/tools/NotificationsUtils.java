/*
 * Reports whether the app may post notifications, and opens the system screen where the user can
 * change that. isNotificationEnabled combines the app-wide switch with the importance of one fixed
 * channel, and on Android O and later it creates that channel the first time it checks.
 * isNotificationAllEnabled reads only the app-wide switch. toNotificationSetting picks an intent
 * by API level and falls back to the general settings screen if launching throws.
 */
package com.luck.picture.lib.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class NotificationsUtils {

    /**
     * Fixed id of the channel that isNotificationEnabled reads and, when it is absent, creates.
     */
    public final static String GETUI_MESSAGE_CHANNEL_ID = "getui_message_channel_001";
    /**
     * User-visible name given to the channel when isNotificationEnabled creates it.
     */
    public final static String GETUI_MESSAGE_CHANNEL_NAME = "应用消息通知";

    /**
     * 是否打开了通知权限(含应用通知管理开关和通知渠道权限设置)
     */
    public static boolean isNotificationEnabled(Context context) {
        // Below KitKat nothing is queried and the method reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean switchEnable = NotificationManagerCompat.from(context).areNotificationsEnabled();
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from O, so before that, or when the service is unavailable, the
            // app-wide switch alone decides.
            if (mNM != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mNotificationChannel = mNM.getNotificationChannel(GETUI_MESSAGE_CHANNEL_ID);
                // The check has a side effect: the first call registers the channel with high
                // importance, then reads it back so the importance test below has a channel to
                // inspect.
                if (mNotificationChannel == null) {
                    mNM.createNotificationChannel(new NotificationChannel(GETUI_MESSAGE_CHANNEL_ID, GETUI_MESSAGE_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
                    mNotificationChannel = mNM.getNotificationChannel(GETUI_MESSAGE_CHANNEL_ID);
                }
                // A channel the user set to IMPORTANCE_NONE counts as disabled even when the app
                // switch is on. For example, switch true with importance NONE gives false, and
                // switch true with importance HIGH gives true.
                if (switchEnable == false || mNotificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                } else {
                    return true;
                }
            }
            return switchEnable;
        } else {
            return true;
        }
    }

    /**
     * 是否打开了通知权限(只通知应用通知管理开关)
     */
    public static boolean isNotificationAllEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            return true;
        }
    }

    /**
     * 跳转到通知权限设置页面
     */
    public static void toNotificationSetting(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String packageName = context.getPackageName();
        int uid = appInfo.uid;
        try {
            // From Lollipop the app notification settings action is used. The app_package and
            // app_uid extras are added on every such level, and the O-specific extras are added on
            // top of them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
                }
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", uid);
                context.startActivity(intent);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                //Android 4.4 这种方案适用于 API 19, 即4.4
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent);
            } else {
                // Before KitKat only the general settings screen is opened.
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        } catch (Exception e) {
            // Any exception from building or starting the chosen intent lands here; this second
            // launch is not itself guarded.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS)); //直接转到设置选单
        }
    }
}
