/*
 * Audio-call variant of AgoraCallViewHolder. It binds the audio layout's views into the fields the
 * base class expects and adds speaker and microphone toggles. Clicks first pass through the base
 * onClick for the shared buttons; then the toggles flip state held in AgoraAVChatManager and
 * redraw the matching icon from that state. The base class calls refresh when the call reaches
 * AUDIO or VIDEO, and refresh re-syncs both icons with the manager.
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;

public class AgoraAudioViewHolder extends AgoraCallViewHolder {
    private View ysqButton, micButton;
    private ImageView ysqIcon, micIcon;

    public AgoraAudioViewHolder(View view) {
        // super(view) has already run bindViews, so ysqButton and micButton are set here. The base
        // constructor wired the shared buttons; this adds the two toggles.
        super(view);
        ysqButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
    }

    @Override
    protected void bindViews(View view) {
        // Runs from the base constructor before this subclass's own initialization. Giving
        // ysqButton or the other subclass fields an initializer such as = null would overwrite
        // these assignments once super() returns.
        audioLayout = (ViewGroup) view.findViewById(R.id.agora_avchat_audio_layout);
        audioWaitLayout = (ViewGroup) view.findViewById(R.id.agora_avchat_audio_wait_layout);
        waitNicknameText = (TextView)view.findViewById(R.id.agora_avchat_audio_wait_nickname); // 通话呼叫中的昵称
        waitAppfaceImage = (ImageView)view.findViewById(R.id.agora_avchat_audio_wait_appface); // 通话呼叫中的头像
        waitTipText = (TextView) view.findViewById(R.id.agora_avchat_audio_wait_tip);
        chattingLayout = (ViewGroup) view.findViewById(R.id.agora_avchat_audio_chatting);
        smallerButton = view.findViewById(R.id.agora_chat_audio_smaller); // 悬浮窗按钮
        ysqButton = view.findViewById(R.id.agora_chat_audio_ysq); // 扬声器按钮
        micButton = view.findViewById(R.id.agora_chat_audio_mic); // 麦克风按钮
        huatiButton = view.findViewById(R.id.agora_chat_audio_huati); // 话题按钮
        sendGiftButton = view.findViewById(R.id.agora_avchat_audio_send_gift); // 赠送礼物按钮
        hangupButton = view.findViewById(R.id.agora_chat_audio_hangup); // 挂断按钮
        ysqIcon = (ImageView) view.findViewById(R.id.agora_chat_audio_ysq_icon);
        micIcon = (ImageView) view.findViewById(R.id.agora_chat_audio_mic_icon);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.agora_chat_audio_ysq:
                // Reads the current value from the manager and inverts it, then redraws from the
                // manager's state rather than from a local flag.
                AgoraAVChatManager.getInstance().setSpeakerOn(!AgoraAVChatManager.getInstance().isSpeakerOn());
                updateYsqIcon();
                break;
            case R.id.agora_chat_audio_mic:
                AgoraAVChatManager.getInstance().setMuted(!AgoraAVChatManager.getInstance().isMicMuted());
                updateMicIcon();
                break;
        }
    }

    private void updateYsqIcon() {
        if (AgoraAVChatManager.getInstance().isSpeakerOn()) {
            ysqIcon.setImageResource(R.drawable.chatting_ysq);
        } else {
            ysqIcon.setImageResource(R.drawable.chatting_ysq_mute);
        }
    }

    private void updateMicIcon() {
        // Icons follow the manager's state, so calling this after any outside change keeps them
        // correct.
        if (AgoraAVChatManager.getInstance().isMicMuted()) {
            micIcon.setImageResource(R.drawable.chatting_mkf_mute);
        } else {
            micIcon.setImageResource(R.drawable.chatting_mkf);
        }
    }

    @Override
    void refresh() {
        super.refresh();
        updateYsqIcon();
        updateMicIcon();
    }
}
