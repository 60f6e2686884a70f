/*
 * Holds the observers told which accounts' user info changed; registerObserver with false removes
 * one added earlier.
 */
package com.netease.nim.uikit.api.model.user;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the NetEase NIM UIKit's UserInfoObservable (outside code). */
public class UserInfoObservable {
    private final List<UserInfoObserver> observers = new ArrayList<>();

    public void registerObserver(UserInfoObserver observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public void notifyObservers(List<String> accounts) {
        // A copy is walked so an observer can unregister itself from inside its callback.
        for (UserInfoObserver observer : new ArrayList<>(observers)) {
            observer.onUserInfoChanged(accounts);
        }
    }
}
