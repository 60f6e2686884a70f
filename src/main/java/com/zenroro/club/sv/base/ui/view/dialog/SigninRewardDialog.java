/*
 * Shows a sign-in reward dialog with an optional icon, message and tip, which only its confirm
 * button can close. Each argument replaces the layout's default content only when it is non-empty,
 * so null or "" keeps what the layout defines.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ImageLoader;

public class SigninRewardDialog extends Dialog {

    public SigninRewardDialog(final Context context, String iconUrl, String msg, String tips) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_signin_reword);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            ImageView iconImg = (ImageView) findViewById(R.id.dialog_signin_reword_icon);
            TextView contentTxt = (TextView) findViewById(R.id.dialog_signin_reword_content);
            TextView tipsTxt = (TextView) findViewById(R.id.dialog_signin_reword_tips);

            View confirmBtn = findViewById(R.id.dialog_signin_reword_btn);
            if (!TextUtils.isEmpty(iconUrl)) {
                // The icon is loaded from the URL through ImageLoader, which is also passed a
                // bundled drawable id.
                ImageLoader.loadImage(iconImg, iconUrl, R.drawable.dialog_share_reword_icon);
            }
            if (!TextUtils.isEmpty(msg)) {
                contentTxt.setText(msg);
            }
            if (!TextUtils.isEmpty(tips)){
                tipsTxt.setText(tips);
            }
            // Once the dialog is shown, this button is its only built-in way to close.
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        // Applied on each show, whether or not the constructor found a window, so the back key and
        // outside taps never close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }
}
