package com.zenroro.club.sv.live;

import android.view.View;

/**
 * Cancel button of the Wait dialog shown for result 1 or 4 of a retry: like
 * WaitDialogCancelListener, it closes fragment.lianmaiDialog and withdraws the request for
 * callback.userId.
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
