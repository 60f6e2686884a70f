/*
 * Each dispatch method here is empty, so no page visit is sent, unlike TalkingData's tracker.
 */
package com.tendcloud.dot;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for TalkingData's page tracker (an analytics service, not served): records nothing. */
public class DotActivityLifeCycleManager {
    private static final DotActivityLifeCycleManager instance = new DotActivityLifeCycleManager();

    public static DotActivityLifeCycleManager getInstance() {
        return instance;
    }

    public void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void dispatchActivityStarted(Activity activity) {
    }

    public void dispatchActivityResumed(Activity activity) {
    }

    public void dispatchActivityPaused(Activity activity) {
    }

    public void dispatchActivityStopped(Activity activity) {
    }

    public void dispatchActivityDestroyed(Activity activity) {
    }
}
