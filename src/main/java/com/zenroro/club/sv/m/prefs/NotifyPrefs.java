/*
 * Saves notification settings per account in a SharedPreferences file named "Demo." followed by
 * the current account, so each account reads its own file. The file holds an on/off toggle (read
 * only here, default true), a subscribe time (default 0), and a StatusBarNotificationConfig stored
 * as a fastjson object under one key. readNotifyConfig and saveNotifyConfig must use the same JSON
 * keys.
 */
package com.zenroro.club.sv.m.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenroro.club.chat.tips.NimSessionHelper;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import com.alibaba.fastjson.JSONObject;

/**
 * 基于SharePreference的按账号存储的通知设置。<br>
 * 包括：通知开关, 订阅时间, 状态栏通知配置。
 */
public class NotifyPrefs {

    // notification
    private static final String KEY_SUBSCRIBE_TIME = "KEY_SUBSCRIBE_TIME";
    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";
    /**
     * Only read in this class. If the key is absent, notifications count as enabled.
     */
    private static final String KEY_NOTIFY = "sb_notify_toggle";


    /**
     * For account "abc" the file is "Demo.abc". A null account gives "Demo.null" by string
     * concatenation.
     */
    static SharedPreferences prefs() {
        return NimSessionHelper.getAppContext().getSharedPreferences("Demo." + NimSessionHelper.getAccount(), Context.MODE_PRIVATE);
    }
    private static boolean readBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private static long readLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    private static void saveLong(String key, long value) {
        SharedPreferences.Editor editor = prefs().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static boolean isNotifyEnabled() {
        return readBoolean(KEY_NOTIFY, true);
    }

    /**
     * Returns 0 when no subscribe time has been saved.
     */
    public static long getSubscribeTime() {
        return readLong(KEY_SUBSCRIBE_TIME, 0);
    }

    public static void setSubscribeTime(long value) {
        saveLong(KEY_SUBSCRIBE_TIME, value);
    }

    public static StatusBarNotificationConfig getNotifyConfig() {
        return readNotifyConfig(KEY_STATUS_BAR_NOTIFICATION_CONFIG);
    }

    public static void setNotifyConfig(StatusBarNotificationConfig value) {
        saveNotifyConfig(KEY_STATUS_BAR_NOTIFICATION_CONFIG, value);
    }


    /**
     * If parseObject returns null, this method returns null rather than a default config, so
     * callers must handle null. With fastjson, a missing boolean reads as false, a missing int as
     * 0 and a missing string as null. If parsing throws, the config filled so far is returned.
     */
    private static StatusBarNotificationConfig readNotifyConfig(String key) {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        SharedPreferences prefs = prefs();
        String jsonStr = prefs.getString(key, "");
        JSONObject json;
        try {
            json = com.alibaba.fastjson.JSON.parseObject(jsonStr);
            if(json == null){
                return null;
            }
            config.downTimeBegin = json.getString("downTimeBegin");
            config.downTimeEnd = json.getString("downTimeEnd");
            config.downTimeToggle = json.getBooleanValue("downTimeToggle");
            config.ring = json.getBooleanValue("ring");
            config.vibrate = json.getBooleanValue("vibrate");
            config.notificationSmallIconId = json.getIntValue("notificationSmallIconId");
            config.notificationSound = json.getString("notificationSound");
            config.hideContent = json.getBooleanValue("hideContent");
            // The lowercase keys "ledargb", "ledonms" and "ledoffms" must match the ones
            // saveNotifyConfig writes.
            config.ledARGB = json.getIntValue("ledargb");
            config.ledOnMs = json.getIntValue("ledonms");
            config.ledOffMs = json.getIntValue("ledoffms");
            config.titleOnlyShowAppName = json.getBooleanValue("titleOnlyShowAppName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * The config must not be null, because every field is read from it. The whole config is stored
     * as one JSON string under the given key, which replaces any earlier value.
     */
    private static void saveNotifyConfig(String key, StatusBarNotificationConfig config) {
        SharedPreferences.Editor editor = prefs().edit();
        JSONObject json = new JSONObject();
        try {
            json.put("downTimeBegin", config.downTimeBegin);
            json.put("downTimeEnd", config.downTimeEnd);
            json.put("downTimeToggle", config.downTimeToggle);
            json.put("ring", config.ring);
            json.put("vibrate", config.vibrate);
            json.put("notificationSmallIconId", config.notificationSmallIconId);
            json.put("notificationSound", config.notificationSound);
            json.put("hideContent", config.hideContent);
            json.put("ledargb", config.ledARGB);
            json.put("ledonms", config.ledOnMs);
            json.put("ledoffms", config.ledOffMs);
            json.put("titleOnlyShowAppName", config.titleOnlyShowAppName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString(key, json.toString());
        editor.commit();
    }
}
