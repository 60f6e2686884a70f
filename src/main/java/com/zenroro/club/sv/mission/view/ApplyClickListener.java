/*
 * Confirm button of the tips dialog shown by AcceptClickListener: it closes that dialog, then
 * posts the apply request with the stored invitation info.
 */
package com.zenroro.club.sv.mission.view;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final AcceptClickListener acceptListener;

    ApplyClickListener(AcceptClickListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    @Override
    public void onClick(View v) {
        acceptListener.dialog.tipsDialog.dismiss();
        acceptListener.dialog.respondInvite(true, acceptListener.info, 0);
    }
}
