/*
 * Handles the stop button of the dialog that ApplyLianMaiCallback shows for result 6. It closes
 * the dialog, asks the fragment's presenter to refresh its layout when one is set, and then calls
 * sendLianmaiRequest for the callback's userId.
 */
package com.zenroro.club.sv.live;

import android.view.View;

import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;

class StopLianMaiListener implements View.OnClickListener {

    private final ApplyLianMaiCallback callback;
    private final LianMaiConfirmDialog dialog;

    StopLianMaiListener(ApplyLianMaiCallback callback, LianMaiConfirmDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // The presenter may be null if none was set on the fragment. The refresh is then skipped,
        // but the request is still sent.
        if (callback.fragment.presenter != null) {
            callback.fragment.presenter.refreshLayout();
        }

        callback.fragment.sendLianmaiRequest(callback.userId);
    }
}
