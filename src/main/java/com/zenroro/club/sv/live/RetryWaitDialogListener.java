package com.zenroro.club.sv.live;

import android.view.View;

/**
 * Wait dialog action for a retry reply. It closes fragment.lianmaiDialog and resends the request
 * for the same userId.
 */
class RetryWaitDialogListener implements View.OnClickListener {

    private final RetryLianMaiCallback callback;

    RetryWaitDialogListener(RetryLianMaiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.lianmaiDialog.dismiss();

        callback.fragment.sendLianmaiRequest(callback.userId);
    }
}
