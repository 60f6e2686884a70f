/*
 * Builds a confirmation dialog that shows a gift's name in curly quotes and its count with a "×"
 * prefix. An optional checkbox can be shown. The confirm button closes the dialog and passes the
 * checkbox's current state to GiftConfirmListener.
 */
package com.zenroro.club.sv.room.view.gift;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

public class GiftTipsDialog extends Dialog {

    private Window window;

    private TextView nameView;
    private TextView numView;
    private CheckBox checkBox;
    private LinearLayout btnLayout;

    public interface GiftConfirmListener {
        void onGiftClick(boolean checked);
    }

    public GiftTipsDialog(Context context, final boolean hasCheckBox, final String name, final int num, final GiftConfirmListener listener) {
        super(context, R.style.msDialogTheme);
        initView(hasCheckBox, name, num, listener);
    }

    /**
     * The window is used without a null check; its size is set to WRAP_CONTENT so the dialog fits
     * the layout.
     */
    private void initView(final boolean hasCheckBox, final String name, final int num, final GiftConfirmListener listener) {
        window = getWindow();
        window.setContentView(R.layout.dialog_gift_tips);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        nameView = (TextView) findViewById(R.id.dialog_gift_tips_name);
        // For example, name "Rose" and num 10 are shown as “Rose” and ×10.
        nameView.setText("“" + name + "”");
        numView = (TextView) findViewById(R.id.dialog_gift_tips_num);
        numView.setText("×" + num);
        checkBox = (CheckBox) findViewById(R.id.dialog_gift_tips_checkbox);
        btnLayout = (LinearLayout) findViewById(R.id.dialog_gift_tips_btn);
        btnLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs; the checkbox state is read at
                // click time, so it reflects whatever the user toggled.
                dismiss();
                listener.onGiftClick(checkBox.isChecked());
            }
        }));

        // A visible checkbox always starts unchecked; a hidden one is GONE and takes no space.
        if (hasCheckBox) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
        }else {
            checkBox.setVisibility(View.GONE);
        }
    }
}
