/*
 * Modal dialog that shows two tip lines about posting short videos and can be closed only with its
 * button. Tapping the second line calls VideoShowRecordLauncher.fetchRecommendTopic, which
 * requests a recommended example and opens its playback while this dialog stays open.
 */
package com.zenroro.club.sv.videoshow.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.shortvideo.launcher.VideoShowRecordLauncher;

public class VideoShowTipsDialog extends Dialog {

    public VideoShowTipsDialog(final Activity activity) {
        super(activity, R.style.msDialogTheme);
        Window window = getWindow();
        // Content and listeners are attached only when a window exists.
        if (window != null) {
            window.setContentView(R.layout.dialog_video_show_tips);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            TextView tipsTxt1 = (TextView) findViewById(R.id.dialog_video_show_tips1);
            TextView tipsTxt2 = (TextView) findViewById(R.id.dialog_video_show_tips2);
            // Html.fromHtml turns the font tag into a colored span, so only the bracketed part is
            // colored.
            tipsTxt1.setText(Html.fromHtml("1.上传美美的视频自拍，秀自己！<font color='#ff3473'>（非本人自拍一律驳回）</font>"));
            tipsTxt2.setText(Html.fromHtml("2.小视频上精选，最高奖励100元，<font color='#ff3473'>查看精选范例 ></font>"));
            findViewById(R.id.dialog_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The dialog is not dismissed on this tap. A second tap while the request is pending
            // is ignored by the launcher's requesting flag.
            tipsTxt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //查看精选范例
                    VideoShowRecordLauncher.fetchRecommendTopic(activity);
                }
            });
        }
    }
}
