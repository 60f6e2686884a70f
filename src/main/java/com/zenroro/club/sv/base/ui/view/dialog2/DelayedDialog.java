/*
 * Dialog that can be shown after a fixed 1000 ms delay. Once dismissed it can't be used again:
 * dismiss cancels any pending show and drops the handler, and after that both show and
 * showWithDelay do nothing.
 */
package com.zenroro.club.sv.base.ui.view.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.zenroro.club.sv.common.utils.LogUtil;

public class DelayedDialog extends Dialog {
    public DelayedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    private int delayMillis = 1000;
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the dialog.
     */
    private Handler handler=new Handler();
    public void showWithDelay() {
        if (handler != null) {
            handler.postDelayed(showRunnable, delayMillis);
        }
    }

    @Override
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacks(showRunnable);
        }
        handler =null;
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (handler != null) {
            try {
                super.show();
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
        }
    }
}
