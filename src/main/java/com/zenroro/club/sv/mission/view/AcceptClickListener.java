/*
 * Handles the accept button of MissionInviteDialog. When UserManager reports status 1, it first
 * shows the dialog's shared tipsDialog for confirmation. Otherwise it posts the apply request at
 * once.
 */
package com.zenroro.club.sv.mission.view;

import android.view.View;

import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.MissionGetResponse;
import com.zenroro.club.sv.user.UserManager;

class AcceptClickListener implements View.OnClickListener {
    final MissionInviteDialog dialog;
    final MissionGetResponse.MissionUserInfo info;

    AcceptClickListener(MissionInviteDialog dialog, MissionGetResponse.MissionUserInfo info) {
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Only status 1 goes through the confirmation step. ApplyClickListener then makes the same
        // respondInvite call as the else branch.
        if (UserManager.getInstance().getStatus() == 1) {
            // tipsDialog is created once and reused. Its message and both buttons are reset on
            // every click, so they always hold this listener's info.
            if (dialog.tipsDialog == null) {
                dialog.tipsDialog = new DefaultDialog(dialog.contextRef.get());
                dialog.tipsDialog.setCanceledOnTouchOutside(false);
            }
            dialog.tipsDialog.setMessage(info.getTips());
            dialog.tipsDialog.setPositiveButton("", new ApplyClickListener(this));
            dialog.tipsDialog.setNegativeButton("", new CancelClickListener(this));
            dialog.tipsDialog.show();
        } else {
            dialog.respondInvite(true, info, 0);
        }
    }
}
