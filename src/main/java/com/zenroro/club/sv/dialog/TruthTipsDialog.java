/*
 * Shows a fixed notice with one button that closes it; the constructor sets the layout and binds
 * the button, and onClick dismisses only for that button's id.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

public class TruthTipsDialog extends Dialog implements View.OnClickListener {


    private Window window = null;
    private LinearLayout forbiddenButton;

    public TruthTipsDialog(Context context) {
        super(context, R.style.msDialogTheme);
        initViews();
    }

    private void initViews() {
        window = getWindow();
        window.setContentView(R.layout.dialog_truth_forbidden_tips);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        forbiddenButton = (LinearLayout) findViewById(R.id.dialog_truth_tips_forbidden_btn);
        // The dialog itself is the click listener, wrapped by DotOnclickListener like the other
        // dialogs' buttons.
        forbiddenButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_truth_tips_forbidden_btn:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
