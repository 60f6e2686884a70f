/*
 * Formats a byte count as a short size string.
 */
package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

/* Stand-in for the NetEase NIM UIKit's FileUtil (outside code). */
public class FileUtil {

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Example: 1536 gives "1.5KB"; 5000000 gives "4.8MB"; GB is the largest unit.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
