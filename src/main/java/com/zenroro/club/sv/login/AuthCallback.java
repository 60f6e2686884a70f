/*
 * Receives the dismissal notice from ShanYanHelper and supplies an Activity when asked.
 */
package com.zenroro.club.sv.login;

import android.app.Activity;

public interface AuthCallback {
    void onDismiss();
    Activity getActivity();
}
