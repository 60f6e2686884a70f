/*
 * Listens to global layout changes on an activity's decor view and compares the visible frame with
 * the root height to guess whether the soft keyboard is up. Only changes of state are passed on,
 * so repeated layouts with the keyboard in the same state are ignored. create registers the
 * listener; setListener(null) unregisters it, and a later non-null listener does not register it
 * again.
 */
package com.zenroro.club.sv.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the soft keyboard over an activity: onEvent when it closes, onEventEnd when it opens,
 * each with the keyboard's height in pixels (0 once closed).
 */
public class LiveEventManager implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface RoomEventListener {
        void onEvent(int event);

        void onEventEnd(int event);
    }

    private final View root;
    private RoomEventListener listener;
    /**
     * Starts false, so a first layout with the keyboard closed reports nothing.
     */
    private boolean keyboardShown;

    private LiveEventManager(View root, RoomEventListener listener) {
        this.root = root;
        this.listener = listener;
    }

    public static LiveEventManager create(Activity activity, RoomEventListener listener) {
        View root = activity.getWindow().getDecorView();
        LiveEventManager manager = new LiveEventManager(root, listener);
        root.getViewTreeObserver().addOnGlobalLayoutListener(manager);
        return manager;
    }

    /**
     * A null listener stops the watching.
     */
    public void setListener(RoomEventListener listener) {
        this.listener = listener;
        if (listener == null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Whatever the visible frame leaves below it counts as keyboard height, including any bar
        // at the bottom of the screen.
        int keyboardHeight = root.getRootView().getHeight() - visible.bottom;
        // A quarter of the root height is the threshold: with a 2000 px root and visible.bottom at
        // 1200, 800 > 500 means shown, while a 100 px bar alone stays below it.
        boolean shown = keyboardHeight > root.getRootView().getHeight() / 4;
        // With no listener, the state is not updated either, so a change is detected against the
        // last state that was reported.
        if (shown == keyboardShown || listener == null) {
            return;
        }
        keyboardShown = shown;
        if (shown) {
            listener.onEventEnd(keyboardHeight);
        } else {
            listener.onEvent(0);
        }
    }
}
