/*
 * Runs after the PK start countdown from PkStartTask is dismissed: when roomType is 2 it passes
 * the opponent's uid and room token to onPkStartAccepted, then shows the PK start panel if a view
 * is attached.
 */
package com.zenroro.club.sv.room.activity;

import com.zenroro.club.sv.room.ui.DismissListener;
import com.zenroro.club.sv.room.ui.RoomEventListener;

class PkStartDismissListener implements DismissListener {
    final PkStartTask task;

    PkStartDismissListener(PkStartTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss() {
        if (task.activity.roomType == 2) {
            task.activity.onPkStartAccepted(task.pkData.getTuser().getUid(), task.pkData.getRoomtoken());
        }
        RoomEventListener eventListener = task.activity.roomView;
        if (eventListener != null) {
            eventListener.showPkStart(task.pkData);
        }
    }
}
