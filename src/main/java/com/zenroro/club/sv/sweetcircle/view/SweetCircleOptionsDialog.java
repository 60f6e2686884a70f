/*
 * Bottom sheet dialog of actions for one post: it shows the delete action only to the post's
 * owner, and mute and report to everyone else. The constructor sets the layout, makes the window
 * full width at the bottom and picks which buttons are visible. The caller then passes one click
 * listener to setOptionClickListener.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.user.UserManager;
import com.tendcloud.dot.DotOnclickListener;

public class SweetCircleOptionsDialog extends Dialog {

    private View nounButton;
    private View reportButton;
    private View deleteButton;

    public SweetCircleOptionsDialog(Context context, String uid) {
        super(context, R.style.DialogStyleBottom);
        Window w = getWindow();
        // With no window the constructor returns before the buttons are looked up, leaving them
        // null.
        if (w == null) return;
        w.setContentView(R.layout.dialog_sweet_circle_item_options_layout);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setGravity(Gravity.BOTTOM);
        w.setAttributes(lp);

        nounButton = findViewById(R.id.dialog_sweet_circle_item_options_noun);
        reportButton = findViewById(R.id.dialog_sweet_circle_item_options_report);
        deleteButton = findViewById(R.id.dialog_sweet_circle_item_options_delete);
        View closeButton = findViewById(R.id.dialog_close_btn);
        // the owner may only delete, everyone else may only mute or report
        if (uid.equals("" + UserManager.getInstance().getUid())) {
            nounButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            nounButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * One listener serves all three buttons, so it must tell them apart by view id; each button
     * gets its own DotOnclickListener wrapper.
     */
    public void setOptionClickListener(View.OnClickListener onClickListener) {
        nounButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(onClickListener));
        reportButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(onClickListener));
        deleteButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(onClickListener));
    }
}
