package com.netease.nimlib.sdk;

/* Stand-in for the NetEase NIM SDK (not served): the status-bar settings the app keeps in NotifyPrefs. */
public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
    public String notificationSound;
    public int notificationSmallIconId;
    public boolean hideContent;
    public boolean titleOnlyShowAppName;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean downTimeToggle;
    public String downTimeBegin;
    public String downTimeEnd;
}
