/*
 * Shows a bottom-anchored, full-width dialog with a user's avatar, nickname and follow button;
 * tapping the button runs the caller's listener and then dismisses the dialog.
 */
package com.zenroro.club.sv.live.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ImageLoader;

/**
 * 关注提醒对话框
 */
public class AttentionTipsDialog extends Dialog {

    public AttentionTipsDialog(Context context, String appface, String nick, View.OnClickListener onClickListener) {
        super(context, R.style.DialogStyleBottomTranslucent);
        Window window = getWindow();
        // With no window nothing is inflated, and the dialog has no content and no button handler.
        if (window != null) {
            window.setContentView(R.layout.dialog_attention_tips);
            WindowManager.LayoutParams lp= window.getAttributes();
            lp.gravity= Gravity.BOTTOM;
            lp.width= WindowManager.LayoutParams.MATCH_PARENT;
            lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            ImageLoader.loadImage((ImageView) findViewById(R.id.dialog_attention_tips_iv_headers), appface);
            ((TextView) findViewById(R.id.dialog_attention_tips_tv_name)).setText(nick);
            // The caller's listener runs before dismiss; a null listener throws on the first tap.
            findViewById(R.id.dialog_attention_tips_btn_attention).setOnClickListener(view -> {
                onClickListener.onClick(view);
                dismiss();
            });
        }
    }
}
