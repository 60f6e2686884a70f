/*
 * On a long press on a reply row, opens a confirmation dialog. Its positive button is a
 * ConfirmDeleteClickListener that reads the adapter and reply back from this instance, and its
 * negative button only dismisses the dialog.
 */
package com.zenroro.club.sv.settings.activity;

import android.view.View;

import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.AutoReply;

class DeleteLongClickListener implements View.OnLongClickListener {
    final GreetActivity.ReplyAdapter adapter;
    final AutoReply reply;

    DeleteLongClickListener(GreetActivity.ReplyAdapter adapter, AutoReply reply) {
        this.adapter = adapter;
        this.reply = reply;
    }

    @Override
    public boolean onLongClick(View v) {
        // A new dialog is built on every long press, tied to the activity that the adapter
        // exposes.
        final DefaultDialog dialog = new DefaultDialog(adapter.activity);
        dialog.setMessage("确定删除？");
        dialog.enablePositive(new ConfirmDeleteClickListener(this, dialog));
        dialog.enableNegative(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return false;
    }
}
