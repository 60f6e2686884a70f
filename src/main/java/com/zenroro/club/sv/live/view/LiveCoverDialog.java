/*
 * Shows a dialog built from dialog_livecover, stretched to the screen width and only as tall as
 * its content, with a close control and a checkbox. Toggling the checkbox stores its state at once
 * under the "live_cover" key of the current user's preferences. All wiring happens in the
 * constructor, so no extra setup call is needed.
 */
package com.zenroro.club.sv.live.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnCheckedChangeListener;
import com.tendcloud.dot.DotOnclickListener;

public class LiveCoverDialog extends Dialog {

    public LiveCoverDialog(Context context) {
        super(context, R.style.msDialogTheme);
        initViews();
    }

    private void initViews() {
        Window window = getWindow();
        // Layout, size and listeners are applied only when the dialog has a window; if getWindow
        // returns null, the dialog stays empty.
        if(window != null) {
            window.setContentView(R.layout.dialog_livecover);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int)(ScreenMetrics.screenWidth);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            CheckBox cb = ((CheckBox)findViewById(R.id.dialog_cover_checkbox));
            findViewById(R.id.method_colse).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }));
            cb.setOnCheckedChangeListener(DotOnCheckedChangeListener.getOnCheckChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each toggle is saved immediately, so the stored value is the last
                            // state chosen, even if the dialog is then closed.
                            UserManager.getInstance().getPrefs().put("live_cover",isChecked);
                        }
                    }));
        }
    }
}
