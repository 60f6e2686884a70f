/*
 * A dialog in the msDialogTheme style that shows the dialog_mystery_user layout, sized to its
 * content, and closes itself when its button is tapped.
 */
package com.zenroro.club.sv.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;

/**
 * Shown instead of a user's page when the user is a mystery (anonymous) user; the button closes it.
 */
public class MysteryUserDialog extends Dialog {

    public MysteryUserDialog(Context context) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        // Without a window, the layout, the sizing and the button listener are all skipped.
        if (window != null) {
            window.setContentView(R.layout.dialog_mystery_user);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // WRAP_CONTENT in both directions lets the layout's own size set the dialog's size.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            findViewById(R.id.dialog_mystery_user_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
