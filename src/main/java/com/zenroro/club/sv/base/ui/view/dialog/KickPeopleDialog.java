/*
 * Single-button notice dialog that can't be closed by back or an outside touch; its confirm button
 * closes it and then runs the caller's listener.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class KickPeopleDialog extends Dialog {

    public KickPeopleDialog(Context context, String message, final View.OnClickListener confirmListener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_kick_people, null);
        final TextView tvMsg = (TextView) view.findViewById(R.id.dialog_kick_people_tv_msg);
        final Button btnConfirm = (Button) view.findViewById(R.id.dialog_kick_people_btn_confirm);
        tvMsg.setText(message);
        // Dismisses before calling confirmListener, so the callback always runs after the close is
        // requested.
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            confirmListener.onClick(v);
        });
        final Window window = getWindow();
        if (null != window) {
            // Padding is cleared and the background made transparent, so the inflated layout sets
            // the visible edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the screen width minus 90 dp: 1080 px at density 3 gives 1080 - 270 = 810
            // px.
            lp.width = (int) ScreenMetrics.screenWidth - ScreenUtil.dip2px(90);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Uses the platform's default dialog theme, which may have a title divider. If present, it is
        // found by name and made transparent.
        int DividerID = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(DividerID);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        // With both flags off, confirm is the only way to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The content view is set last, after the window sizing and the divider lookup.
        setContentView(view);
    }
}
