/*
 * Confirms a reply deletion: the dialog's positive button asks the activity held by the long-click
 * listener's adapter to delete that listener's reply by id, then dismisses the dialog.
 */
package com.zenroro.club.sv.settings.activity;

import android.view.View;

import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;

class ConfirmDeleteClickListener implements View.OnClickListener {

    final DeleteLongClickListener longClickListener;
    final DefaultDialog dialog;

    ConfirmDeleteClickListener(DeleteLongClickListener longClickListener, DefaultDialog dialog) {
        this.longClickListener = longClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        longClickListener.adapter.activity.deleteReply(longClickListener.reply.getId());
        dialog.dismiss();
    }
}
