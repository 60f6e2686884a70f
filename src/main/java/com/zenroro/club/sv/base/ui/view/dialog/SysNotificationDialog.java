/*
 * Asks the user to turn on notifications and, if they agree, opens the system settings screen
 * before closing itself. The constructor builds a layout as wide as the screen with a fixed title
 * and body text. Both buttons feed the shared onClick through DotOnclickListener wrappers, and
 * onClick routes by view id.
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
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class SysNotificationDialog extends Dialog implements View.OnClickListener{

    private Window window;
    private TextView titleText;
    private TextView contentText;

    private TextView openNotifyButton;
    private TextView cancelButton;

    private Context context;

    public SysNotificationDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initViews();
    }

    private void initViews(){
        window = this.getWindow();
        if (window != null){
            window.setContentView(R.layout.dialog_sysnotification);
            WindowManager.LayoutParams params = window.getAttributes();
            // The width follows ScreenMetrics.screenWidth, so the dialog spans the screen width
            // that ScreenMetrics reports, while the height wraps the content.
            params.width = (int) ScreenMetrics.screenWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        titleText = (TextView) findViewById(R.id.dialog_sysn_title);
        contentText = (TextView) findViewById(R.id.dialog_sysn_content);

        titleText.setText("开启通知，不错过重要消息!");
        contentText.setText("开启消息通知后，你就可以及时和心仪的Ta互动啦～");

        openNotifyButton = (TextView) findViewById(R.id.dialog_sysn_btn_on);
        cancelButton = (TextView) findViewById(R.id.dialog_sysn_btn_cancel);


        // The dialog itself handles the clicks; each listener is wrapped by DotOnclickListener
        // before it is set.
        openNotifyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_sysn_btn_on:
                // From API 23 on, the intent opens this app's own details page, addressed by a
                // "package:" URI built from the context's package name; older versions open the
                // general settings screen instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }
                // The dialog is dismissed right after the settings activity starts, so the prompt
                // is gone when the user returns from settings.
                dismiss();
                break;
            case R.id.dialog_sysn_btn_cancel:
                dismiss();
                break;
        }
    }
}
