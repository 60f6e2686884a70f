/*
 * Cancel button of the same tips dialog: it closes the dialog only and sends no request, so the
 * invitation stays open.
 */
package com.zenroro.club.sv.mission.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final AcceptClickListener acceptListener;

    CancelClickListener(AcceptClickListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    @Override
    public void onClick(View v) {
        acceptListener.dialog.tipsDialog.dismiss();
    }
}
