package com.netease.nim.uikit;

import android.app.Activity;

import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.login.session.LoginManager;

/* Stand-in for the NetEase NIM UIKit's NIMInitManager (outside code). */
public class NIMInitManager {
    private static final NIMInitManager instance = new NIMInitManager();

    public static NIMInitManager getInstance() {
        return instance;
    }

    /** Tells the user the session is over and, on their tap, logs out to the login screen. */
    public void showKickOutDialog(String message) {
        final Activity activity = ActivityStack.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final DefaultDialog dialog = new DefaultDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", v -> {
            dialog.dismiss();
            LoginManager.getInstance().logout(activity);
        });
        dialog.show();
    }
}
