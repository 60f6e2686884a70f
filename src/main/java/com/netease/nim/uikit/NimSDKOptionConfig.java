package com.netease.nim.uikit;

import android.content.Context;

import java.io.File;

/* Stand-in for the NetEase NIM UIKit's NimSDKOptionConfig (outside code). */
public class NimSDKOptionConfig {

    /** The folder the app and the IM SDK keep their cached files in. */
    public static String getAppCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
