/*
 * Bottom sheet with a save button whose action the caller supplies through setSaveListener, plus a
 * cancel button and a background view that both close it. The views are found in the constructor,
 * so setSaveListener can be called any time after construction.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class SavePictureDialog extends Dialog {

    private Button saveButton;
    public SavePictureDialog(@NonNull Context context) {
        super(context, R.style.DialogStyleBottom);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_save_picture_layout);
            WindowManager.LayoutParams params = window.getAttributes();
            // Spans the screen width from ScreenMetrics, truncated to int; the height follows the
            // content.
            params.width = ((int) ScreenMetrics.screenWidth);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        Button cancelButton = findViewById(R.id.dialog_save_picture_cancel);
        saveButton = findViewById(R.id.dialog_save_picture_btn);

        findViewById(R.id.dialog_save_picture_view).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

        cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
    }

    /**
     * The caller's listener replaces any earlier one, and the dialog does not close itself on
     * save, so the listener must call dismiss if it should close. Does nothing when the save
     * button was not found.
     */
    public void setSaveListener(View.OnClickListener listener) {
        if (saveButton != null) {
            saveButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(listener));
        }
    }
}
