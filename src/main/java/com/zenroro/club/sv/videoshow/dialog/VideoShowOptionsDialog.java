/*
 * Bottom sheet with a share action, a second action and a close button. The second action becomes
 * delete for the video's own author and report for anyone else. The constructor lays out the
 * full-width window and looks up the buttons, and bindActions must then be called to wire them
 * before the dialog is shown.
 */
package com.zenroro.club.sv.videoshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

public class VideoShowOptionsDialog extends Dialog {

    /**
     * These are found in initViews and stay null if the dialog has no window, so bindActions
     * depends on that lookup having run.
     */
    private Button shareButton, reportButton;

    public VideoShowOptionsDialog(Context context) {
        super(context, R.style.DialogStyleBottom);
        initViews(context);
    }

    private void initViews(Context context) {
        // All setup, including the close button listener, happens only when a window exists.
        if (getWindow() != null) {
            Window window = getWindow();
            window.setContentView(R.layout.dialog_video_show_options_layout);
            WindowManager.LayoutParams wl = window.getAttributes();
            // Full width and content height, anchored to the bottom edge.
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(wl);
            shareButton = (Button) findViewById(R.id.dialog_video_show_options_share_btn);
            reportButton = (Button) findViewById(R.id.dialog_video_show_options_report_btn);
            findViewById(R.id.dialog_close_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            }));
        }
    }

    /**
     * If UserManager reports videoSinger as the current user, the second button reads "删除".
     * Otherwise it reads "举报". Call this before the dialog is shown.
     */
    public void bindActions(View.OnClickListener shareBtnClickListener, final String videoSinger) {
        shareButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(shareBtnClickListener));
        if (UserManager.getInstance().isSelf(videoSinger)) {
            reportButton.setText("删除");
            // The delete button gets the same listener as share, so that listener receives clicks
            // from both buttons and must tell them apart by the clicked view.
            reportButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(shareBtnClickListener));
        } else {
            reportButton.setText("举报");
            // For other users, report only closes the dialog and shows a success toast; nothing is
            // sent from here.
            reportButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    CommonUtils.showToast("举报成功");
                }
            }));
        }
    }
}
