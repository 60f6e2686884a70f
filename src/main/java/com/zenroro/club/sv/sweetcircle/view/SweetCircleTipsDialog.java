/*
 * Builds a dialog that shows a fixed tips layout and closes when its one button is tapped. All
 * setup runs in the constructor, so a new instance is ready to show.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;

/**
 * 如何上精选: the tips on getting a dynamic featured; its button closes it.
 */
public class SweetCircleTipsDialog extends Dialog {

    public SweetCircleTipsDialog(Context context) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        // Content, size and the button listener are all set only when a window exists;
        // findViewById needs the content view set first.
        if (window != null) {
            window.setContentView(R.layout.dialog_sweet_circle_tips);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Wrap-content on both sides sizes the window to the layout rather than to the theme's
            // default width.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            findViewById(R.id.dialog_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
