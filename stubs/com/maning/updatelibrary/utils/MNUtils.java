// Stand-in for MNUpdateAPK's path helper (not served): where a downloaded APK is kept.
package com.maning.updatelibrary.utils;

import android.content.Context;

import java.io.File;

public class MNUtils {
    public static String getCachePath(Context context, String fileName) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, fileName).getAbsolutePath();
    }
}
