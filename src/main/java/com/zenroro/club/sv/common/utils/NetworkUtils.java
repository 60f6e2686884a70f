/*
 * Static helpers that read network, telephony and package facts from Android system services. When
 * a service or value is unavailable they fall back to -1, an empty string, 0 or null. The
 * telephony and app-name helpers use the application context from NimSessionHelper, while the
 * others take a Context from the caller.
 */
package com.zenroro.club.sv.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenroro.club.chat.tips.NimSessionHelper;

/**
 * Network and device facts the requests carry. getNetworkType is the ConnectivityManager type of
 * the connected network, -1 when there is none.
 */
public class NetworkUtils {

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives -1, and so does a network that is active but not yet
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != -1;
    }

    public static String getOperatorName() {
        TelephonyManager tm = telephony();
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getAppName() {
        Context context = NimSessionHelper.getAppContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getImei() {
        try {
            return telephony().getDeviceId();
        } catch (RuntimeException e) {
            // no permission, or no phone on this device
            return "";
        }
    }

    public static String getImsi() {
        try {
            return telephony().getSubscriberId();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The manifest meta-data CHANNEL.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without a CHANNEL entry yields the four-character string "null" from
            // String.valueOf, not a null reference. A null return happens only when the package
            // lookup fails.
            return String.valueOf(info.metaData.get("CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * May return null when the device has no telephony service. getOperatorName checks for that,
     * while the IMEI and IMSI helpers rely on their catch instead.
     */
    private static TelephonyManager telephony() {
        return (TelephonyManager) NimSessionHelper.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
