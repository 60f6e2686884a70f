package com.zenroro.club.sv.live.phone;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchor's phone state while a room plays: 0 the anchor left the camera, 1 came back.
 */
public class ClosePhoneObservable {
    private static final ClosePhoneObservable INSTANCE = new ClosePhoneObservable();
    private final List<Observer<Integer>> observers = new ArrayList<>();

    public static ClosePhoneObservable getInstance() {
        return INSTANCE;
    }

    public synchronized void observe(Observer<Integer> observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }
}
