/*
 * Base activity that reports lifecycle events in two ways. Each callback first runs the
 * framework's own handling, then forwards the event to the DotActivityLifeCycleManager singleton.
 * For create, start, stop and destroy it then calls every registered LifecycleListener in the
 * order they were added. Pause and resume reach only the manager. Subclasses get this behaviour by
 * extending the class and calling super in their own overrides.
 */
package com.zenroro.club.sv.my.activity;

import android.app.Activity;
import android.os.Bundle;

import com.tendcloud.dot.DotActivityLifeCycleManager;

import java.util.ArrayList;

public abstract class MonitoredActivity extends Activity {

    /**
     * Registration order is notification order; the list holds each listener at most once,
     * compared with equals.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public interface LifecycleListener {
        public void onActivityCreated(MonitoredActivity activity);

        public void onActivityDestroyed(MonitoredActivity activity);

        public void onActivityStarted(MonitoredActivity activity);

        public void onActivityStopped(MonitoredActivity activity);

    }

    /**
     * A listener that is already registered is ignored, so one event never reaches the same
     * listener twice.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   	
    	DotActivityLifeCycleManager.getInstance().dispatchActivityCreated(this, savedInstanceState);
    	
        // Listeners run after the manager dispatch and inside super.onCreate of any subclass, so
        // they fire before the subclass's own setup. A listener must not add or remove listeners
        // from inside a callback, since the for-each iterator would then throw
        // ConcurrentModificationException.
        for (LifecycleListener listener : listeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		
    	DotActivityLifeCycleManager.getInstance().dispatchActivityDestroyed(this);
    	
        for (LifecycleListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
       	
    	DotActivityLifeCycleManager.getInstance().dispatchActivityStarted(this);
    	
        for (LifecycleListener listener : listeners) {
            listener.onActivityStarted(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
   	
    	DotActivityLifeCycleManager.getInstance().dispatchActivityStopped(this);
    	
        for (LifecycleListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }

    /**
     * Pause and resume go only to the manager; LifecycleListener has no methods for them.
     */
    @Override
    protected void onPause() {
        super.onPause();
       	
    	DotActivityLifeCycleManager.getInstance().dispatchActivityPaused(this);
    }
 
    @Override
    protected void onResume() {
        super.onResume();
       	
    	DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(this);
    }


    /**
     * No-op implementation, so a caller can subclass it and override only the callbacks it needs.
     */
    public static class EmptyLifecycleListener implements LifecycleListener {
        public void onActivityCreated(MonitoredActivity activity) {
        }

        public void onActivityDestroyed(MonitoredActivity activity) {
        }

        public void onActivityStarted(MonitoredActivity activity) {
        }

        public void onActivityStopped(MonitoredActivity activity) {
        }

    }

   
}
