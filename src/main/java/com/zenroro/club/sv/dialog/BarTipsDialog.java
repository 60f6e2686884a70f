/*
 * Message dialog sized to its content that explains the self-destructing message feature (阅后即焚).
 * The tipType given to the constructor picks the text. Type 1 says the feature needs friendship
 * level 1, and type 2 introduces it. Any other value keeps the text from the layout. Its single
 * button dismisses it.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 阅后即焚提示弹窗
 */
public class BarTipsDialog extends Dialog implements View.OnClickListener {
    private Window window;
    private LinearLayout button;
    /**
     * Only the values 1 and 2 change the text. Any other value leaves both TextViews as the layout
     * defines them.
     */
    private int tipType;
    private TextView titleView;
    private TextView messageView;
    public BarTipsDialog(Context context,int tipType) {
        super(context, R.style.msDialogTheme);
        this.tipType = tipType;
        setupViews();
    }

    private void setupViews() {
        window = getWindow();
        window.setContentView(R.layout.dialog_bar_tips);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        button = (LinearLayout) findViewById(R.id.bar_tips_dialog_btn);
        titleView = (TextView) findViewById(R.id.bar_tips_dialog_text1);
        messageView = (TextView) findViewById(R.id.bar_tips_dialog_text2);
        // The dialog is its own click handler. The button is the only view in this file registered
        // with it.
        button.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        if (tipType==1){
            titleView.setText("暂时不能使用“阅后即焚”功能");
            messageView.setText("你俩需要达到密友1级，才能体验。");
        }else if (tipType==2){
            titleView.setText("阅后即焚");
            messageView.setText("你可自由设定发送内容的销毁时间");
        }
    }
    @Override
    public void onClick(View v) {
        // The id check routes the button's click to dismiss. Clicks from any other id do nothing.
        if (v.getId() == R.id.bar_tips_dialog_btn){
            dismiss();
        }
    }
}
