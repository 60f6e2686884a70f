/*
 * Shows a tip dialog that can only be closed through its own buttons, since both outside touches
 * and back cancellation are turned off. By default the bind button opens BindPhoneActivity and
 * then dismisses, and the close view only dismisses. setOnBindClickListener can replace the bind
 * behavior after construction.
 */
package com.zenroro.club.sv.login.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 绑定手机号的提示弹窗
 */
public class BindPhoneTipDialog extends Dialog {

    private Window window;
    /**
     * Kept so the default bind handler can launch BindPhoneActivity.
     */
    private Context context;

    private View closeView;
    private View bindButton;

    public BindPhoneTipDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setupViews();
    }

    private void setupViews() {
        window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_bind_phone_tips);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Wrap-content width and height make the window size follow the dialog_bind_phone_tips
            // layout instead of the theme default.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        TextView content = (TextView) findViewById(R.id.dialog_bind_phone_content);
        closeView = findViewById(R.id.dialog_bind_phone_close);
        bindButton = findViewById(R.id.dialog_bind_phone_btn);
        bindButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BindPhoneActivity.class);
                context.startActivity(intent);
                dismiss();
            }
        }));
        closeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

    }

    /**
     * Replaces the default bind handler entirely, so neither the dismiss nor the BindPhoneActivity
     * launch happens unless the given listener does them itself.
     */
    public void setOnBindClickListener(final View.OnClickListener listener)
    {
        if(bindButton!=null){
            bindButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
        }
    }
}
