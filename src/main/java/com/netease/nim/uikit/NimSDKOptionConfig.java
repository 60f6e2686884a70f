package com.netease.nim.uikit;

import android.content.Context;

import java.io.File;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
public class NimSDKOptionConfig {

    /** The folder the app and the IM SDK keep their cached files in. */
    public static String getAppCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}
