/*
 * Registers one connectivity broadcast receiver at a time and keeps it in a static field. On each
 * connectivity broadcast it reads the current network type through NetworkUtils and passes the
 * listener a code. Calling register again replaces the previous receiver and listener.
 */
package com.zenroro.club.sv.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells one listener of connectivity changes: 997 no network, 998 Wi-Fi, 999 mobile data.
 */
public class NetStateUtil {

    public interface NetStateListener {
        void onStateChanged(int state);
    }

    private static BroadcastReceiver receiver;

    public static void register(Context context, final NetStateListener listener) {
        // Drops any earlier receiver first, so a second register does not leave two receivers
        // delivering to two listeners.
        unregister(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = NetworkUtils.getNetworkType(context);
                // Every connected type other than Wi-Fi maps to 999, not only mobile data.
                listener.onStateChanged(type == -1 ? 997 : type == ConnectivityManager.TYPE_WIFI ? 998 : 999);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
