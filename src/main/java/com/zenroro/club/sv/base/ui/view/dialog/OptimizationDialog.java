/*
 * Full-width prompt with a close button and an action button; the action opens H5WebViewActivity
 * on an API page and closes the dialog.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class OptimizationDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so onClick can build and start the web view activity.
     */
    private Context context;
    private Window window;
    private TextView optimButton;

    public OptimizationDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        window = getWindow();
        window.setContentView(R.layout.dialog_optimization);
        WindowManager.LayoutParams lp = window.getAttributes();

        // Width comes from ScreenMetrics rather than wrap content, so the layout spans the screen.
        lp.width = (int) ScreenMetrics.screenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        optimButton = (TextView) findViewById(R.id.optim_btn);
        optimButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // The close control in this layout uses the id dialog_intimacy_close, which onClick
        // matches below.
        findViewById(R.id.dialog_intimacy_close).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialog_intimacy_close:
                dismiss();
                break;
            case R.id.optim_btn:
                Intent intent = new Intent(context, H5WebViewActivity.class);
                // The page address comes from DomainConfig.getApiUrl with the /h5/notice/avatar
                // path and travels in the hall_master_data extra.
                intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/h5/notice/avatar"));
                context.startActivity(intent);
                // Dismissed only after startActivity returns, so an exception there leaves the
                // dialog up.
                dismiss();
                break;
        }
    }
}
