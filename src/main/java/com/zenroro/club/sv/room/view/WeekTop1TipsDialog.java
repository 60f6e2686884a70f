/*
 * Shows a fixed-size, non-cancelable tips dialog whose title and body come from setData; a close
 * button dismisses it and, once a URL is supplied, an action button opens that URL in
 * H5WebViewActivity and then dismisses. Clicks go through DotOnclickListener wrappers.
 */
package com.zenroro.club.sv.room.view;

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
import com.tendcloud.dot.DotOnclickListener;

public class WeekTop1TipsDialog extends Dialog {

    private Window window;
    private Context context;

    private TextView titleView;
    private TextView contentView;
    private View btnView;

    /**
     * Back-press and outside taps are disabled, so the dialog can only be closed by the close
     * button or the action button.
     */
    public WeekTop1TipsDialog(Context context) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        window = getWindow();
        // Width and height are set to WRAP_CONTENT so the dialog takes its size from the inflated
        // layout rather than from the theme.
        if (window != null) {
            window.setContentView(R.layout.dialog_week_top1_tips);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        titleView = (TextView) findViewById(R.id.dialog_week_top1_title);
        contentView = (TextView) findViewById(R.id.dialog_week_top1_content);

        View btnClose = findViewById(R.id.dialog_week_top1_content_close);
        btnView = findViewById(R.id.dialog_week_top1_content_btn);
        btnClose.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        }));
    }

    /**
     * A null title or content is shown as empty text, so a repeated call clears text left from an
     * earlier call.
     */
    public void setData(String title, String content, final String url) {
        if (null != titleView) {
            if (null != title) {
                titleView.setText(title);
            }else{
                titleView.setText("");
            }
        }
        if (null != contentView) {
            if (null != content) {
                contentView.setText(content);
            }else{
                contentView.setText("");
            }
        }
        // A button listener is installed only when url is non-null; with a null url the button
        // keeps whatever listener it already had.
        if (null != btnView && null != url) {
            btnView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes a fixed page title and the URL under the "hall_master_data" extra,
                    // starts the activity from the stored context, and then dismisses the dialog.
                    Intent intent = new Intent(context, H5WebViewActivity.class);
                    intent.putExtra("title", "榜一奖励");
                    intent.putExtra("hall_master_data", url);
                    context.startActivity(intent);
                    dismiss();
                }
            }));
        }
    }
}
