/*
 * Full-width prompt for real-name verification that can't be cancelled: OK closes it and opens
 * RealnameActivity, and close just dismisses it.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class RealnameAuthDialog extends Dialog {

    public RealnameAuthDialog(Context context) {
        super(context, R.style.msDialogTheme);
        initView(context);
    }

    /**
     * Views are wired only when the dialog has a window; the passed context is used later to start
     * the activity.
     */
    private void initView(final Context context) {
        final Window window = getWindow();
        if (null != window) {
            window.setContentView(R.layout.dialog_realname_auth);

            WindowManager.LayoutParams params = window.getAttributes();
            // Width is the full screen width from ScreenMetrics; height follows the layout.
            params.width = (int)ScreenMetrics.screenWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            View okView = findViewById(R.id.dialog_ok);
            View closeView = findViewById(R.id.dialog_close);
            okView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissal comes before startActivity, so the dialog is already closing when
                    // the new screen opens.
                    RealnameAuthDialog.this.dismiss();
                    Intent intent = new Intent(context, RealnameActivity.class);
                    context.startActivity(intent);
                }
            }));

            closeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RealnameAuthDialog.this.dismiss();
                }
            }));
        }
    }

    /**
     * Flags are set before super.show(), so back presses and outside taps are ignored from the
     * moment it appears; only the two buttons close it.
     */
    @Override
    public void show() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }
}
