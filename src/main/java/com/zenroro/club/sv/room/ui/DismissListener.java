/*
 * Callback run when an overlay ends and hides itself, as PkStartView does when its countdown
 * finishes.
 */
package com.zenroro.club.sv.room.ui;

public interface DismissListener {
    void onDismiss();
}
