/*
 * Prompt that can't be cancelled and sends the user to system settings. OK opens this app's
 * details page on API 23 and above, or the general settings screen below that. Both buttons
 * dismiss the dialog.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

public class PositionDialog extends Dialog implements View.OnClickListener {

    /**
     * Context used to read the package name and start the settings activity.
     */
    private Context context;

    public PositionDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        final Window window = getWindow();
        if(null != window) {
            window.setContentView(R.layout.dialog_position);

            WindowManager.LayoutParams params = window.getAttributes();
            // Wrap-content width leaves sizing to the layout.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            View okView = findViewById(R.id.dialog_position_ok_btn);
            View closeView = findViewById(R.id.dialog_position_close_btn);
            okView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            closeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_position_ok_btn:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The package: URI points the details screen at this app's package name.
                    Uri uri = Uri.parse("package:" + context.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    context.startActivity(intent);
                } else {
                    // Below API 23 only the top-level settings screen is opened.
                    Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                    context.startActivity(mIntent);
                }
                dismiss();
                break;
            case R.id.dialog_position_close_btn:
                dismiss();
                break;
        }

    }

    /**
     * Cancel flags are applied right after showing, so from then on only the two buttons close the
     * dialog.
     */
    @Override
    public void show() {
        super.show();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
