/*
 * Bottom dialog that lets the user choose an audio or a video chat, each with an optional price
 * shown in parentheses. The constructor builds the views straight away. A pick passes
 * MediaType.AUDIO or MediaType.VIDEO to the listener and then dismisses the dialog. Cancel clears
 * the listener before it dismisses, so no pick is reported. The video option is hidden when
 * UserManager's isNoticeEnabled returns true.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class AvChatDialog extends Dialog {

    /**
     * Receives the chosen media type. It can be null from the constructor, and the cancel handler
     * sets it to null.
     */
    private OnChatSelectedListener listener;

    public AvChatDialog(Context context, OnChatSelectedListener listener, String audioMoney, String videoMoney) {
        super(context, R.style.DialogStyleBottom);
        this.listener = listener;
        setupViews(audioMoney,videoMoney);
    }

    private void setupViews(String audioMoney,String videoMoney) {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_avchat_layout);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The screen width is cast to int so the dialog spans the full width. The height wraps
            // its content.
            layoutParams.width = (int) ScreenMetrics.screenWidth;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        final Button cancel = (Button) findViewById(R.id.dialog_avchat_cancel);
        final View audioChat = findViewById(R.id.dialog_avchat_audio);
        TextView audioField = (TextView) findViewById(R.id.dialog_avchat_audio_price);

        // TextUtils.isEmpty treats null and "" alike. For example, "20" shows as " (20)", and null
        // shows a blank label.
        if (!TextUtils.isEmpty(audioMoney)) {
            audioField.setText(String.valueOf(" (" + audioMoney + ")"));
        } else {
            audioField.setText("");
        }

        final View videoChat = findViewById(R.id.dialog_avchat_video);

        // The video option keeps its click listener but has no size and cannot be tapped while
        // GONE.
        if(UserManager.getInstance().isNoticeEnabled()){
            videoChat.setVisibility(View.GONE);
        }

        TextView videoField = (TextView) findViewById(R.id.dialog_avchat_video_price);

        if (!TextUtils.isEmpty(videoMoney)) {
            videoField.setText(String.valueOf(" (" + videoMoney + ")"));
        } else {
            videoField.setText("");
        }


        cancel.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the listener first means any later click can no longer call selectChat
                // on this dialog.
                listener = null;
                dismiss();
            }
        }));

        audioChat.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This null check covers both a listener passed in as null and one cleared by
                // cancel.
                if (listener != null) {
                    listener.selectChat(MediaType.AUDIO);
                }
                dismiss();
            }
        }));
        videoChat.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.selectChat(MediaType.VIDEO);
                }
                dismiss();
            }
        }));
    }


    /**
     * Callback with the user's choice. It runs before the dialog is dismissed.
     */
    public interface OnChatSelectedListener {
        void selectChat(MediaType s);
    }
}
