/*
 * Handles the confirm button of the Apply-state dialog that ApplyLianMaiCallback shows for result
 * 1. It closes that dialog, then calls applyLianmai on the callback's fragment with the callback's
 * userId.
 */
package com.zenroro.club.sv.live;

import android.view.View;

import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.view.lianmai.LianMaiApplyDialog;

class ApplyDialogConfirmListener implements View.OnClickListener {

    private final ApplyLianMaiCallback callback;
    private final LianMaiApplyDialog dialog;

    ApplyDialogConfirmListener(ApplyLianMaiCallback callback, LianMaiApplyDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        callback.fragment.applyLianmai(callback.userId);

    }
}
