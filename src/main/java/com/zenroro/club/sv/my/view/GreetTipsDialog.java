/*
 * Shows a server-provided title with cancel and OK buttons; both close the dialog, and OK then
 * opens an in-app web page at the /event/jump/incomeDouble API path. The constructor sets the
 * layout and wires the buttons, so the dialog is ready to show as soon as it is built.
 */
package com.zenroro.club.sv.my.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.tendcloud.dot.DotOnclickListener;

public class GreetTipsDialog extends Dialog {

    private Context context;
    private String title;

    public GreetTipsDialog(Context context, String title) {
        super(context, R.style.msDialogTheme);

        this.context = context;
        this.title = title;

        // Views are set up here so the title and button handlers are in place before show() is
        // called.
        setupWindow();
    }

    private void setupWindow() {
        Window window = this.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_greet_tips);

            // Wrap-content width and height let the layout decide the dialog's size.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            initViews();
        }
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.dialog_greet_tips_title);
        tvTitle.setText(title);

        findViewById(R.id.dialog_greet_tips_cancel).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

        findViewById(R.id.dialog_greet_tips_ok).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed first, so it is already gone when the web page opens;
                // the empty string is passed as the page title argument.
                JumpHelper.openH5Simple(context, "", DomainConfig.getApiUrl("/event/jump/incomeDouble"));
            }
        }));
    }

}
