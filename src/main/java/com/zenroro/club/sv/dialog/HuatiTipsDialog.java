/*
 * Shows a topic tip dialog sized to its content, with a close control and a confirm button. The
 * close control dismisses the dialog by itself. The confirm button has no action until
 * setConfirmListener supplies one.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 话题提示
 */
public class HuatiTipsDialog extends Dialog {


    public HuatiTipsDialog(Context context) {
        super(context, R.style.msDialogTheme);

        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_huati_tips);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            findViewById(R.id.dialog_huati_tips_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

    }

    /**
     * Call this after construction, once the constructor has set the content. The dialog adds no
     * dismiss of its own to the confirm button.
     */
    public void setConfirmListener(View.OnClickListener listener){
        findViewById(R.id.dialog_huati_tips_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
    }


}
