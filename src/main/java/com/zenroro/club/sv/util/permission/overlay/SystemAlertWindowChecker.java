package com.zenroro.club.sv.util.permission.overlay;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps (the floating player).
 */
public class SystemAlertWindowChecker {

    private static final SystemAlertWindowChecker instance = new SystemAlertWindowChecker();

    public static SystemAlertWindowChecker getInstance() {
        return instance;
    }

    public boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
