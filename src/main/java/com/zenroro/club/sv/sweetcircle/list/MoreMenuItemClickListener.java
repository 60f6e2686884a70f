/*
 * Routes a tap inside the options dialog to the matching adapter action by view id. Block goes to
 * the block confirmation, report opens the report dialog, and delete goes to the delete
 * confirmation. Each action uses the dynamic and position held by the originating
 * MoreMenuClickListener.
 */
package com.zenroro.club.sv.sweetcircle.list;

import android.view.View;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleOptionsDialog;

class MoreMenuItemClickListener implements View.OnClickListener {

    MoreMenuClickListener menuListener;
    SweetCircleOptionsDialog dialog;

    MoreMenuItemClickListener(MoreMenuClickListener menuListener, SweetCircleOptionsDialog dialog) {
        this.menuListener = menuListener;

        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The options dialog is dismissed before dispatching, so the confirmation or report dialog
        // that follows is shown on its own; an unmatched id just closes the menu.
        dialog.dismiss();
        if (v.getId() == R.id.dialog_sweet_circle_item_options_noun) {
            menuListener.adapter.confirmBlockUser(menuListener.dynamic.getUid());
        } else if (v.getId() == R.id.dialog_sweet_circle_item_options_report) {
            menuListener.adapter.showCommentDialog(menuListener.dynamic.getDynamic_id());
                } else if (v.getId() == R.id.dialog_sweet_circle_item_options_delete) {
            // The position is the one captured when the card was bound, and DeleteResponseHandler
            // later removes that index.
            menuListener.adapter.confirmDeleteDynamic(menuListener.position, menuListener.dynamic.getDynamic_id());
        }
    }
}
