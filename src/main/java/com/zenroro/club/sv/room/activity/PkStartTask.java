/*
 * RoomBaseActivity.onPKStart posts this task to the activity's handler. It checks the PK start
 * data and asks the room view to play a countdown that ends in PkStartDismissListener.
 */
package com.zenroro.club.sv.room.activity;

import com.zenroro.club.sv.bean.http.RoomPKStartResponse;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomEventListener;

/**
 * 开始pk任务
 */
class PkStartTask implements Runnable {
    final RoomPKStartResponse.RoomPKStartData pkData;
    final RoomBaseActivity activity;

    PkStartTask(RoomBaseActivity activity, RoomPKStartResponse.RoomPKStartData pkData) {
        this.activity = activity;
        this.pkData = pkData;
    }

    @Override
    public void run() {
        // Gives up silently unless a room is current, both sides are present and both the PK time
        // and the ready time are positive. For example, a ready_time of 0 shows nothing.
        if (RoomManager.getInstance().getRoomId() == null
                || pkData == null
                || pkData.getFuser() == null
                || pkData.getTuser() == null
                || pkData.getPk_time() <= 0
                || pkData.getReady_time() <= 0) {
            return;
        }
        RoomEventListener eventListener = activity.roomView;
        if (eventListener != null) {
            eventListener.showPkStartAndDismiss(pkData, new PkStartDismissListener(this));
        }
    }
}
