/*
 * Full-width bottom dialog that asks before it clears the chat history for one chatId. The clear
 * button dismisses the dialog, calls SessionHelper.clearHistory and shows the "操作成功" toast. Cancel
 * only dismisses.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 清除记录
 */
public class ClearRecordDialog extends Dialog implements View.OnClickListener {
    private Window window;
    /**
     * The conversation id passed to SessionHelper.clearHistory.
     */
    private String chatId;
    private Button cancelButton;
    private TextView clearButton;
    public ClearRecordDialog(Context context, String chatId) {
        super(context, R.style.DialogStyleBottom);
        this.chatId = chatId;
        setupViews();
    }

    /**
     * No result from clearHistory is read. The toast follows the call, and then dismiss is called
     * again.
     */
    private void clearRecord() {
        SessionHelper.clearHistory(chatId);
        CommonUtils.showToast("操作成功");
        dismiss();
    }

    private void setupViews() {
        window = getWindow();
        // With no window, neither the layout nor the listeners are set up, and the dialog has no
        // content.
        if (window!=null){
            window.setContentView(R.layout.dialog_chat_clear_record);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) ScreenMetrics.screenWidth;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            cancelButton = (Button) findViewById(R.id.dialog_chat_clear_record_cancel);
            clearButton = (TextView) findViewById(R.id.dialog_chat_clear_record);
            cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            clearButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_chat_clear_record_cancel){
            dismiss();
        }else if (v.getId() == R.id.dialog_chat_clear_record){
            // The dialog is dismissed before the history is cleared. clearRecord then calls
            // dismiss a second time.
            dismiss();
            clearRecord();
        }
    }
}
