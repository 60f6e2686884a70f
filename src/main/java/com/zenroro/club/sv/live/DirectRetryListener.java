package com.zenroro.club.sv.live;

import android.view.View;

/**
 * Resends the mic-link request for callback.userId and touches no dialog.
 */
class DirectRetryListener implements View.OnClickListener {

    private final RetryLianMaiCallback callback;

    DirectRetryListener(RetryLianMaiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.sendLianmaiRequest(callback.userId);
    }
}
