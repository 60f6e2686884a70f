/*
 * Permission callback for the video button: IntimacyDialog creates one per tap with the dialog,
 * the caller's listener and the tapped view, and AndPermissionCheck reports the result here.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.view.View;

import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

class VideoPermissionListener implements AndPermissionCheck.AndPermissionCheckListener {

    final IntimacyDialog dialog;

    final View.OnClickListener listener;

    final View view;

    VideoPermissionListener(IntimacyDialog intimacyDialog, View.OnClickListener clickListener, View clickView) {
        dialog = intimacyDialog;
        listener = clickListener;
        view = clickView;
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // On denial the click is not forwarded. The dialog's context goes to AndPermission instead.
        AndPermission.defaultSettingDialog(dialog.getContext()).show();
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // On grant, the caller's video handler receives the same view that was tapped, as if no
        // check had happened.
        listener.onClick(view);
    }
}
