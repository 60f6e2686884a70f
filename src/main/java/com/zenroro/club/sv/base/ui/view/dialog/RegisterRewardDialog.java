/*
 * Builds a modal reward dialog that shows the coin amount it is given and, when its button is
 * tapped, closes itself and shows a success toast.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.CommonUtils;

public class RegisterRewardDialog extends Dialog {
    public RegisterRewardDialog(final Context context, int coins) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_register_reword);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            findViewById(R.id.dialog_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    CommonUtils.showToast("礼包领取成功");
                }
            });
            TextView giftText = findViewById(R.id.dialog_register_reword_gold);
            // The amount is shown exactly as given, so coins 50 gives "50花币礼包"; zero or negative
            // values are not filtered out.
            giftText.setText(coins + "花币礼包");
            // The back key and taps outside cannot close the dialog, so only the button dismisses
            // it; these settings are applied only when a window exists.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
