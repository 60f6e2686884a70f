/*
 * Tells the user that an audio or video chat cannot start yet, picking the title, explanation and
 * icon from the MediaType given to the constructor. Any other type, or null, leaves the layout's
 * own content. The only button closes the dialog through onClick.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.tendcloud.dot.DotOnclickListener;

public class NoChatDialog extends Dialog implements View.OnClickListener {

    private Window window;
    private MediaType chatType;

    private ImageView noChatImage;
    private TextView titleText;
    private TextView contentText;
    private TextView okButton;

    public NoChatDialog(Context context, MediaType chatType) {
        super(context, R.style.msDialogTheme);
        this.chatType = chatType;
        initViews();
    }

    private void initViews() {
        window = getWindow();
        window.setContentView(R.layout.dialog_no_chat_tips);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        noChatImage = (ImageView) findViewById(R.id.no_chat_img);
        titleText = (TextView) findViewById(R.id.no_chat_title);
        contentText = (TextView)findViewById(R.id.no_chat_content);
        okButton = (TextView) findViewById(R.id.no_chat_btn);
        okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        // AUDIO and VIDEO each set all three views with their own text and drawable.
        if (chatType == MediaType.AUDIO) {

            titleText.setText("暂时无法语音聊天");
            contentText.setText("你们需要达到密友1级才能语音聊天。赶快换个角度试试吧！");
            noChatImage.setImageResource(R.drawable.no_chat_voice);
        } else if (chatType == MediaType.VIDEO) {
            titleText.setText("暂时无法视频聊天");
            contentText.setText("你们需要达到密友2级才能视频聊天。赶快换个角度试试吧！");
            noChatImage.setImageResource(R.drawable.no_chat_video);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the button is registered with this listener, so no other id reaches this switch.
        switch (view.getId()) {
            case R.id.no_chat_btn:
                dismiss();
                break;
        }
    }
}
