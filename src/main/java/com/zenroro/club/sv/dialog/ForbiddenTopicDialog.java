/*
 * Shows a notice that cannot be cancelled, with an optional message and a button that closes it. A
 * null message hides the text view instead of leaving it empty. TopicSelectDialog opens this with
 * the server's message when a topic send comes back with result 4.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;

public class ForbiddenTopicDialog extends Dialog {
    public ForbiddenTopicDialog(Context context,String content) {
        super(context, R.style.msDialogTheme);

        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_huati_tips_forbidden);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            findViewById(R.id.dialog_huati_forbidden_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            TextView contentTextView = (TextView) findViewById(R.id.dialog_huati_forbidden_text);
            // Only null hides the view; an empty string keeps it visible but blank.
            if (content != null){
                contentTextView.setText(content);
            }else {
                contentTextView.setVisibility(View.GONE);
            }
            // Back press and outside touches are ignored, so only the button dismisses it.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

        }
    }
}
