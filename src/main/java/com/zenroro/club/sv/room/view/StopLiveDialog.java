/*
 * Builds a screen-wide, wrap-height confirmation dialog with one message and one confirm button,
 * and the caller fills in both through setContent.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class StopLiveDialog extends Dialog {

    private Window window;
    private TextView contentText;
    private TextView confirmButton;

    public StopLiveDialog(Context context) {
        super(context, R.style.msDialogTheme);
        initViews();
    }

    private void initViews(){
        window = getWindow();
        window.setContentView(R.layout.dialog_stop_live);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) ScreenMetrics.screenWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        contentText = (TextView)findViewById(R.id.dialog_stop_live_content);
        confirmButton = (TextView)findViewById(R.id.dialog_stop_live_btn);
    }

    public void setContent(String content,View.OnClickListener listener){
        // Null or empty content leaves the layout's default message in place.
        if (!TextUtils.isEmpty(content)){
            contentText.setText(content);
        }

        // The listener is only attached to the button; this class never dismisses the dialog
        // itself, so the listener must do it if needed.
        confirmButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
    }
}
