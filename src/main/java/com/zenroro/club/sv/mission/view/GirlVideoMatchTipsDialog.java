/*
 * Shows a dialog with three numbered tips about matching, with key phrases coloured through HTML
 * font tags; the close button dismisses it.
 */
package com.zenroro.club.sv.mission.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;

public class GirlVideoMatchTipsDialog extends Dialog {

	public GirlVideoMatchTipsDialog(Context context) {
		super(context, R.style.msDialogTheme);
		Window window = getWindow();
        // Without a window the constructor returns early, leaving the dialog with no content and
        // no listeners.
        if (window == null) {
            return;
        }
        
        window.setContentView(R.layout.dialog_girl_video_match_tips);
        
        WindowManager.LayoutParams lp = window.getAttributes();
        // The size follows the layout.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView tipsView1 = findViewById(R.id.dialog_girl_video_match_tips1);
        TextView tipsView2 = findViewById(R.id.dialog_girl_video_match_tips2);
        TextView tipsView3 = findViewById(R.id.dialog_girl_video_match_tips3);
        
        // Html.fromHtml turns each font tag into a coloured span, so only the wrapped phrases
        // appear in the accent colour.
        tipsView1.setText(Html.fromHtml("1.开启配对后，<font color='#ff3473'>在线男生会看到你</font>，喜欢你的话，会邀请你语音/视频聊天啦！"));
        tipsView2.setText(Html.fromHtml("2.配对中保持<font color='#ff3473'>优雅坐姿</font>，可提高被男生邀请概率！"));
        tipsView3.setText(Html.fromHtml("3.禁止<font color='#ff3473'>涉黄/诱惑/不露脸/躺着趴着！</font>一旦被巡查到，将<font color='#ff3473'>关闭权限</font>并酌情<font color='#ff3473'>封号</font>处理。"));

        // This is the only explicit way to close the dialog. It does not call
        // setCancelable(false), so back presses keep Dialog's default behaviour.
        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}
}
