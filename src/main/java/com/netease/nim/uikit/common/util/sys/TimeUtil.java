/*
 * Time helpers for showing timestamps: countdown strings, the local midnight of today, compact
 * date and time stamps, and the list label that picks the hour, yesterday, a short date or a full
 * date by how far back a time lies. Every pattern is formatted with the China locale in the
 * device's default time zone, through a new SimpleDateFormat on each call.
 */
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/* Stand-in for the NetEase NIM UIKit's TimeUtil (outside code). */
public class TimeUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getSecondsByMilliseconds(long milliseconds) {
        // Rounds to the nearest second rather than truncating: 1499 ms gives 1, 1500 ms gives 2.
        return Math.round(milliseconds / 1000.0);
    }

    /** A countdown as minutes and seconds, "05:09". */
    public static String formatTime(long milliseconds) {
        // Negative input clamps to zero, and partial seconds are dropped, so 309999 ms shows
        // "05:09".
        long seconds = Math.max(0, milliseconds / 1000);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A countdown with hours, "01:05:09". */
    public static String formatTime2(long milliseconds) {
        long seconds = Math.max(0, milliseconds / 1000);
        // Minutes wrap at 60 but hours do not: 3909000 ms is 3909 s, giving 1 h, 65 % 60 = 5 min
        // and 9 s.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getDateString(long milliseconds) {
        return format("yyyyMMdd", milliseconds);
    }

    public static String getTimeString(long milliseconds) {
        return format("HHmmss", milliseconds);
    }

    /** When a message or item was made, as a list shows it: the hour today, "昨天" yesterday, else the date. */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        long todayStart = getTodayStartTime();
        String time = format("HH:mm", milliseconds);
        String day;
        if (milliseconds >= todayStart) {
            return time;
        } else if (milliseconds >= todayStart - 24 * 3600 * 1000L) {
            day = "昨天";
        } else if (format("yyyy", milliseconds).equals(format("yyyy", todayStart))) {
            day = format("M月d日", milliseconds);
        } else {
            day = format("yyyy年M月d日", milliseconds);
        }
        // With abbreviate set, only the day label is returned; a time from today returns the bare
        // hour either way.
        return abbreviate ? day : day + " " + time;
    }

    private static String format(String pattern, long milliseconds) {
        // A formatter is made per call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(milliseconds));
    }
}
