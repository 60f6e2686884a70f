/*
 * Stand-in for the MNUpdateAPK library's path helper (obfuscated name as JumpHelper calls it): where
 * a downloaded file is kept.
 */
package com.maning.updatelibrary.c;

import android.content.Context;

import java.io.File;

public class c_2 {

    public static String a(Context context, String fileName) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, fileName).getAbsolutePath();
    }
}
