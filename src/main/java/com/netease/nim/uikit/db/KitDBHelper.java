package com.netease.nim.uikit.db;

import android.content.Context;

import com.netease.nim.uikit.business.preference.UserPreferences;

/* Stand-in for the NetEase NIM UIKit's KitDBHelper (outside code). */
public class KitDBHelper {
    private final Context context;

    public KitDBHelper(Context context) {
        this.context = context;
    }

    /** Forgets what the kit keeps on this device for the user who leaves (the voice play mode). */
    public void deleteAll() {
        context.getSharedPreferences(UserPreferences.FILE, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
