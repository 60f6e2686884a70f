/*
 * Keeps a static list of live activities in the order they were pushed, so the last entry is the
 * top one. Lookups scan from the newest end, and finishing walks a copy of the list. Entries are
 * held until remove is called for them.
 */
package com.zenroro.club.sv;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first; BaseActivity adds itself on create and leaves on
 * destroy.
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void push(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static Activity getTopActivity() {
        // Returns null when no activity is registered.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * The newest open activity whose class.toString() is key.
     */
    public static Activity findActivity(String key) {
        // Scans from the end so the newest match wins when several instances of one class are
        // open; key is compared with Class.toString(), which has the form "class " plus the fully
        // qualified name.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().toString().equals(key)) {
                return activities.get(i);
            }
        }
        return null;
    }

    public static void finishAll() {
        finishAllExcept(null);
    }

    public static void finishAllExcept(Activity except) {
        // Walks a copy so a remove during the loop cannot disturb the iteration; except is matched
        // by identity, and the null from finishAll matches nothing.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity != except) {
                activity.finish();
            }
        }
    }
}
