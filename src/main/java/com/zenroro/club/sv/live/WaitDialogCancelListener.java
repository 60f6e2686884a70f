package com.zenroro.club.sv.live;

import android.view.View;

/**
 * Cancel button of the Wait dialog from result 4. It closes fragment.lianmaiDialog and withdraws
 * the request for the same userId.
 */
class WaitDialogCancelListener implements View.OnClickListener {

    private final ApplyLianMaiCallback callback;

    WaitDialogCancelListener(ApplyLianMaiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.lianmaiDialog.dismiss();

        callback.fragment.sendLianmaiRequest(callback.userId);
    }
}
