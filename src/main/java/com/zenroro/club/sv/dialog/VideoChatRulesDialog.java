/*
 * Shows the video chat content rules with a check box and an OK button, and cannot be closed by
 * back or an outside touch. Tapping OK always dismisses; if the box is ticked, it first stores
 * false under video_she_huang in the user's preferences.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.user.UserManager;
import com.tendcloud.dot.DotOnclickListener;

public class VideoChatRulesDialog extends Dialog {
    public VideoChatRulesDialog(Context context) {
        super(context, R.style.msDialogTheme);
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_she_huang);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            setupContent(context);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void setupContent(Context context) {
        TextView contentView = findViewById(R.id.dialog_she_huang_content);
        TextView okButton = findViewById(R.id.dialog_she_huang_btn);
        CheckBox checkBox = findViewById(R.id.dialog_she_huang_checkbox);
        // The box starts unticked for each new dialog, so the preference is written only after an
        // explicit tick.
        checkBox.setChecked(false);
        okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    // Only false is ever written; leaving the box unticked keeps whatever value
                    // was stored before.
                    UserManager.getInstance().getPrefs().put("video_she_huang", false);
                }
                dismiss();
            }
        }));
        // Html.fromHtml renders the font tags, so the two warning phrases appear in the given
        // color.
        contentView.setText(Html.fromHtml("为了保护个人隐私及维护平台绿色环境，视频聊天<font color='#ff156a'>严禁涉黄</font>。一旦平台收到用户举报，核实后，一律<font color='#ff156a'>封号处理</font>。"));
    }
}
