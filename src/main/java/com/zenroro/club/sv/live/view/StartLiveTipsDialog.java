/*
 * Builds a dialog from the going-live tips layout that spans the full screen width, is as tall as
 * its content, and dismisses itself when its button is tapped.
 */
package com.zenroro.club.sv.live.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

/**
 * The rules of going live, shown on the start screen; the button closes it.
 */
public class StartLiveTipsDialog extends Dialog {

    public StartLiveTipsDialog(Context context) {
        super(context, R.style.msDialogTheme);
        // The layout, size and button listener are set only when the dialog has a window; without
        // one, the dialog is left empty.
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_start_live_tips);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = (int) ScreenMetrics.screenWidth;
            attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attrs);
            // The dismiss listener goes through DotOnclickListener.getDotOnclickListener before it
            // is attached.
            findViewById(R.id.dialog_start_live_tips_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }));
        }
    }
}
