/*
 * Opens the options dialog for one dynamic's "more" button, passing the author uid. The adapter,
 * dynamic and position kept here are later read by MoreMenuItemClickListener to act on whichever
 * option is tapped.
 */
package com.zenroro.club.sv.sweetcircle.list;

import android.view.View;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleOptionsDialog;

class MoreMenuClickListener implements View.OnClickListener {

    final SweetCircleAdapter adapter;
    final SweetCircleDynamic dynamic;
    /**
     * This is the adapter index at bind time, passed on to the delete confirmation.
     */
    final int position;

    MoreMenuClickListener(SweetCircleAdapter adapter, SweetCircleDynamic dynamic, int position) {
        this.adapter = adapter;
        this.dynamic = dynamic;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on every tap, and the item listener receives it so it can dismiss
        // this exact instance.
        SweetCircleOptionsDialog moreDialog = new SweetCircleOptionsDialog(adapter.activityRef.get(), dynamic.getUid());
        moreDialog.setOptionClickListener(new MoreMenuItemClickListener(this, moreDialog));
        moreDialog.show();
    }
}
