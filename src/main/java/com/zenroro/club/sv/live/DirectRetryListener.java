package com.zenroro.club.sv.live;

import android.view.View;

import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;

/**
 * Stop button of the dialog shown for result 6 of a retry: like StopLianMaiListener, it closes the
 * dialog and withdraws the link for callback.userId.
 */
class DirectRetryListener implements View.OnClickListener {

    private final RetryLianMaiCallback callback;
    private final LianMaiConfirmDialog dialog;

    DirectRetryListener(RetryLianMaiCallback callback, LianMaiConfirmDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        if (callback.fragment.presenter != null) {
            callback.fragment.presenter.refreshLayout();
        }

        callback.fragment.sendLianmaiRequest(callback.userId);
    }
}
