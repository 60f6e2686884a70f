package com.zenroro.club.sv;

/**
 * Whether one of the app's activities is started; BaseActivity counts them.
 */
public class AppState {

    private static int startedActivities;

    public static void onActivityStarted() {
        startedActivities++;
    }

    public static void onActivityStopped() {
        startedActivities--;
    }

    public static boolean isForeground() {
        return startedActivities > 0;
    }
}
