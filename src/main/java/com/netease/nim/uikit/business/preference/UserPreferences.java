package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;

/* Stand-in for the NetEase NIM UIKit's UserPreferences (outside code). */
public class UserPreferences {
    public static final String FILE = "nim_kit";
    private static final String EARPHONE_MODE = "earphone_mode";

    /** Voice messages play through the earpiece instead of the speaker. */
    public static boolean isEarPhoneModeEnable() {
        return prefs().getBoolean(EARPHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean enable) {
        prefs().edit().putBoolean(EARPHONE_MODE, enable).apply();
    }

    static SharedPreferences prefs() {
        return NimUIKit.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
