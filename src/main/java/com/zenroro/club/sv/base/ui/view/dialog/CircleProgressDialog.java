/*
 * Circular progress dialog for an upload that can't be cancelled by back or an outside touch.
 * showWithText sets the label and shows the dialog. updateProgress moves the bar forward until
 * 100, and then the label changes to the publishing text.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.view.CustomCircleProgressBar;
import com.zenroro.club.sv.common.utils.LogUtil;

public class CircleProgressDialog extends Dialog {

    private CustomCircleProgressBar progressBar;

    private TextView progressText;

    public CircleProgressDialog(Context context) {
        super(context, R.style.msDialogTheme);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Each show starts the bar from 0, so a reused dialog does not show the previous run's value.
     */
    @Override
    public void show() {
        super.show();
        progressBar.setProgress(0);
    }

    private void initView() {
        Window window = getWindow();
        if(null != window) {
            window.setContentView(R.layout.dialog_circle_progress);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            progressBar = (CustomCircleProgressBar)findViewById(R.id.dialog_circle_progressbar);
            progressText = (TextView)findViewById(R.id.dialog_circle_progressbar_text);
            progressBar.setProgress(0);
        }
    }

    public void showWithText(String text) {
        progressText.setText(text);
        // Any exception from show is logged and swallowed, so callers keep running.
        try {
            show();
        }
        catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    public void updateProgress(int progressValue) {
        // Progress only moves forward: at 40, a call with 30 or 40 is ignored and a call with 55
        // is applied.
        if(progressValue > progressBar.getProgress()) {
            progressBar.setProgress(progressValue);

            if(progressValue == 100) {

                // The label swap is posted to the text view's queue and happens only if the label
                // still reads the uploading text, so any other label set by a caller stays.
                progressText.post(new Runnable() {
                    @Override
                    public void run() {
                        if(progressText.getText().equals("正在上传...")) {
                            progressText.setText("发布中...");
                        }
                    }
                });
            }
        }
    }
}
