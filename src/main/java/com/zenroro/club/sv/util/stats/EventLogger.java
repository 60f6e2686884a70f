package com.zenroro.club.sv.util.stats;

import com.zenroro.club.sv.common.utils.LogUtil;

import java.util.Map;

/**
 * Usage events and page views, written to the log as they come.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";

    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public static void onEvent(String eventId, Map<String, Object> params) {
        LogUtil.getInstance().info(TAG, eventId, params == null ? "" : params);
    }

    public static void logEvent(String eventId, String label) {
        LogUtil.getInstance().info(TAG, eventId, label);
    }

    public static void onPageStart(String page) {
        LogUtil.getInstance().info(TAG, "page start", page);
    }

    public static void onPageEnd(String page) {
        LogUtil.getInstance().info(TAG, "page end", page);
    }

    /**
     * Events are not held back, so there is nothing to drop or send.
     */
    public static void clear() {
    }

    public static void flush() {
    }
}
