/*
 * Shows a guide dialog that sizes to its content, shows one HTML-styled tip and cannot be
 * cancelled. The constructor calls initView once, which sets the layout and window size and then
 * wires the close button and tip text.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

public class BoyGuideDialog extends Dialog {
    public BoyGuideDialog(Context context) {
        super(context, R.style.msDialogTheme);

        initView();
    }

    private void initView() {
        Window window = getWindow();
        // With no window there are no views to find, so the whole setup is skipped.
        if (window != null) {
            window.setContentView(R.layout.dialog_guide_boy);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            View dialogBtn = findViewById(R.id.guide_im_boy_dialog_btn);
            TextView tipsText = (TextView) findViewById(R.id.guide_im_boy_tips);
            dialogBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }));
            // Html.fromHtml turns the font tag into a coloured span, so only the wrapped phrase is
            // drawn in #ff156a.
            String content = "和女生聊天，花币与能量将<font color='#ff156a'>自动打赏给女生</font>。女生收到打赏，将对你更热情！";
            tipsText.setText(Html.fromHtml(content));
            // Back press and outside touches are both ignored, leaving the button as the way to
            // close it.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
