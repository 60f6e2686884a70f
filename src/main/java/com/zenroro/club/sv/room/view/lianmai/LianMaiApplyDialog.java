/*
 * A non-cancelable dialog that shows one of four link-mic application stages, chosen by the
 * LianMaiApplyState passed to the constructor. The constructor sets the content view on the
 * window, sizes it to wrap content, and then binds the icon, title, action label and close-button
 * visibility for that state. Both buttons dismiss the dialog by default. setActionListener
 * replaces the action button's handler, and it only works after construction because the button is
 * looked up during binding.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

public class LianMaiApplyDialog extends Dialog {

    /**
     * Assigned only when getWindow returned a window, which setActionListener relies on.
     */
    private TextView actionButton;

    public LianMaiApplyDialog(@NonNull Context context, LianMaiApplyState state) {
        super(context, R.style.msDialogTheme);
        setup(state);
    }

    private void setup(LianMaiApplyState state) {
        Window window = getWindow();
        // Without a window no content view is set, so binding, sizing and the non-cancelable flags
        // are all skipped.
        if (window != null) {
            window.setContentView(R.layout.dialog_lianmai_apply);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            bindState(state);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void bindState(LianMaiApplyState state) {
        ImageView imageView = findViewById(R.id.dialog_lianmai_apply_img);
        TextView titleView = findViewById(R.id.dialog_lianmai_apply_title);
        actionButton = findViewById(R.id.dialog_lianmai_apply_btn);
        actionButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        View closeButton = findViewById(R.id.dialog_lianmai_apply_close);
        closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        // Only Apply shows the close button. A state not listed here, or null, leaves the layout's
        // default icon, text and visibility.
        if (state == LianMaiApplyState.Apply) {
            imageView.setImageResource(R.drawable.dialog_lianmai_apply_icon);
            titleView.setText("确定申请语音连麦吗？");
            actionButton.setText("申请连麦");
            closeButton.setVisibility(View.VISIBLE);
        } else if (state == LianMaiApplyState.Wait) {
            imageView.setImageResource(R.drawable.dialog_lianmai_apply_icon);
            titleView.setText("正在等待主播同意...");
            actionButton.setText("取消连麦");
            closeButton.setVisibility(View.GONE);
        } else if (state == LianMaiApplyState.Refuse) {
            imageView.setImageResource(R.drawable.dialog_she_huang);
            titleView.setText("主播未同意你的连麦");
            actionButton.setText("知道了");
            closeButton.setVisibility(View.GONE);
        } else if (state == LianMaiApplyState.Accept) {
            imageView.setImageResource(R.drawable.dialog_lianmai_apply_icon);
            titleView.setText("主播已同意！和她聊点有趣\n的吧～");
            actionButton.setText("知道了");
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the default dismiss handler, so the new listener must dismiss the dialog itself if
     * that is wanted. A null listener keeps the default.
     */
    public void setActionListener(View.OnClickListener listener) {
        if (listener != null) {
            actionButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
        }
    }
}
