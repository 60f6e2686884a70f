/*
 * Shows a loading spinner. The public constructor always applies the ProgressDialog style, sets
 * the loading_item layout and centers a wrap-content window.
 */
package com.zenroro.club.sv.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.axiaodiao.huacha.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, R.style.ProgressDialog);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.loading_item);
        Window window = getWindow();
        if (null != window) {
            // On a focusable window, FLAG_ALT_FOCUSABLE_IM keeps it from interacting with the
            // input method, so the dialog can take focus without raising the soft keyboard.
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        }
    }

}
