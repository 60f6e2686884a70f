/*
 * Shows a popup sized to its content, holding a single server-provided image and a close button.
 * Tapping the image follows the alert's jump target when it has a uri type, and closes the popup
 * either way; the close button only closes it. show() makes the popup non-cancelable every time it
 * is shown.
 */
package com.zenroro.club.sv.mission.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.DialogAlertResponse;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.ImageLoader;

import java.lang.ref.WeakReference;

public class MissionNightTipsDialog extends Dialog {
    public MissionNightTipsDialog(Context context, DialogAlertResponse.Alert alert) {
        super(context, R.style.msDialogTheme);

        final Window window = this.getWindow();
        // Without a window the dialog is left empty and no click handlers are set.
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_mission_night_tips);

        // 获取Window的LayoutParams
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        ImageView contentImage = window.findViewById(R.id.dialog_mission_night_tips_img);
        View closeButton = window.findViewById(R.id.dialog_mission_night_tips_close);

        // An empty image URL loads nothing, so the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(alert.getImg())) {
            ImageLoader.loadImage(contentImage, alert.getImg(), R.color.transparent);
        }

        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump gets a new weak reference to the constructor's context. It is skipped
                // when uri_type is empty, but the popup closes in both cases.
                if (!TextUtils.isEmpty(alert.getUri_type())) {
                    JumpHelper.handleJump(new WeakReference<Context>(context), alert.getUri_type(), alert.getUri_param());
                }
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Set here rather than in the constructor, so any cancelable setting a caller made earlier
        // is overridden on every show.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }
}
