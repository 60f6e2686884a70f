/*
 * Shows a bottom sheet on the IM screen with buttons to clear unread marks, to clear the list, or
 * to close. A type argument picks which clear buttons appear: 1 hides the clear-list button and
 * its divider, 2 hides the clear-unread button and its divider, and any other value keeps both,
 * including the 0 passed by the one-argument constructor. The close button dismisses the sheet by
 * itself. The two clear buttons do nothing until setClickListeners is called after construction.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

/**
 * im页面清除未读消息或清空列表的dialog
 */

public class ClearMessageDialog extends Dialog {

    private Window window;
    private Button clearUnreadButton;
    private Button clearListButton;
    private Button closeButton;

    /**
     * Same as passing type 0, so both clear buttons stay visible.
     */
    public ClearMessageDialog(Context context) {
        super(context, R.style.DialogStyleBottom);
        setupView(context, 0);
    }

    public ClearMessageDialog(Context context, int type) {
        super(context, R.style.DialogStyleBottom);
        setupView(context, type);
    }

    private void setupView(Context context, int type) {
        window = getWindow();

        if (window != null) {
            window.setContentView(R.layout.dialog_im_clear_layout);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Together with the bottom gravity, this gives a full-width bottom sheet.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            clearUnreadButton = (Button) findViewById(R.id.dialog_clear_unread_btn);
            clearListButton = (Button) findViewById(R.id.dialog_clear_list_btn);
            // Each divider is hidden together with its button so no stray line is left. For
            // example, type 1 hides dialog_line2 along with the clear-list button.
            if (type == 1) {
                clearListButton.setVisibility(View.GONE);
                findViewById(R.id.dialog_line2).setVisibility(View.GONE);
            } else if (type == 2) {
                clearUnreadButton.setVisibility(View.GONE);
                findViewById(R.id.dialog_line1).setVisibility(View.GONE);
            }
            closeButton = (Button) findViewById(R.id.dialog_close_btn);
            closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            }));
        }
    }

    /**
     * Both clear buttons share one listener, so the caller tells them apart by the clicked view's
     * id. The button fields are only set when setupView found a window, and calling this again
     * replaces the earlier handlers.
     */
    public void setClickListeners(View.OnClickListener listener) {
        clearUnreadButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
        clearListButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
    }
}
