/*
 * Measures and empties the internal and external cache directories together, with recursive walks
 * that treat a missing directory as empty.
 */
package com.zenroro.club.sv.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * The size of the app's cache folders, and clearing them.
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        // Either directory may be null (the external one when storage is unavailable); sizeOf
        // counts that as 0 bytes.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A directory's own length is added along with its children's, so the total can exceed the
        // sum of file sizes.
        long size = file.length();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are emptied first because a directory can only be deleted once empty;
                // the two top cache directories themselves are kept.
                deleteContents(child);
                child.delete();
            }
        }
    }
}
