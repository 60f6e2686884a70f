/*
 * Drives the bottom strip of the call screen: the hang-up and answer buttons, each with a
 * per-minute rate tip. AvchatCallView forwards every CallState to onCallStateChange. That method
 * shows or hides the strip based on the call's direction and on whether the call id parses to
 * Mission mode. Taps go straight to the AgoraAVChatManager and LiveStreamManager singletons. In
 * Mission mode an incoming call is answered without a tap, by running the answer button's branch
 * of the same click handler.
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.CallState;
import com.zenroro.club.sv.agora.avchat.manager.ChatMode;
import com.zenroro.club.sv.live.stream.LiveStreamManager;

/**
 * 底部操作栏，包含挂断、接听按钮
 */
public class AvchatBottomBar implements View.OnClickListener {

    /**
     * Parent of both halves, so setBottomVisibility shows or hides hang-up and answer together.
     */
    private ViewGroup receiveCancelLayout;

    /**
     * Answer half of the strip; it is hidden for outgoing calls, where only hang-up is shown.
     */
    private View receiveLayout;
    private View cancelButton;
    private TextView cancelText;
    private View receiveButton;
    private TextView cancelTips;
    private TextView receiveTips;

    /**
     * Looks up every child once from the call layout; the layout must contain the bottom-bar ids,
     * because cancelButton and receiveButton are dereferenced immediately.
     */
    public AvchatBottomBar(View view) {
        receiveCancelLayout = (ViewGroup) view.findViewById(R.id.agora_avchat_bottom_receive_cancel);
        view.findViewById(R.id.agora_avchat_bottom_cancel);
        receiveLayout = view.findViewById(R.id.agora_avchat_bottom_receive);
        cancelButton = view.findViewById(R.id.agora_avchat_bottom_cancel_btn);
        cancelText = (TextView) view.findViewById(R.id.agora_avchat_bottom_cancel_text);
        receiveButton = view.findViewById(R.id.agora_avchat_bottom_receive_btn);
        cancelTips = (TextView) view.findViewById(R.id.agora_avchat_bottom_cancel_tips);
        receiveTips = (TextView) view.findViewById(R.id.agora_avchat_bottom_receive_tips);

        cancelButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
    }

    private void setBottomVisibility(int visibility) {
        receiveCancelLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, which lets onCallStateChange trigger the answer path by passing
        // receiveButton directly.
        switch (v.getId()) {
            case R.id.agora_avchat_bottom_cancel_btn:
                AgoraAVChatManager.getInstance().hangUp(true);
                break;
            case R.id.agora_avchat_bottom_receive_btn:
                // Answering first leaves any live-stream match, then asks the call manager to
                // check and join the call.
                LiveStreamManager.getInstance().exitMatch(true);
                AgoraAVChatManager.getInstance().checkAndJoin();
                break;
        }
    }

    /**
     * Only the four outgoing and incoming calling states show the strip; any other state, such as
     * a connected call, hides it.
     */
    void onCallStateChange(CallState callState) {
        if (callState == CallState.OUTGOING_AUDIO_CALLING ||
                callState == CallState.OUTGOING_VIDEO_CALLING) {
            // Mission-mode outgoing calls show no bottom strip at all.
            if (AvChatLauncher.parseMode(AgoraAVChatManager.getInstance().getCallId()) == ChatMode.Mission) {
                setBottomVisibility(View.GONE);
            } else {
                setBottomVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);


                updateTips(true);
            }
        } else if (callState == CallState.INCOMING_AUDIO_CALLING ||
                callState == CallState.INCOMING_VIDEO_CALLING ) {
            if (AvChatLauncher.parseMode(AgoraAVChatManager.getInstance().getCallId()) == ChatMode.Mission) {
                setBottomVisibility(View.GONE);
                // Mission-mode incoming calls are accepted here by reusing the answer branch, so
                // exitMatch and checkAndJoin run without user input.
                onClick(receiveButton);
            } else {
                setBottomVisibility(View.VISIBLE);
                updateTips(false);
                // On an incoming call the cancel button declines and is labelled 挂断.
                cancelText.setText("挂断");
            }
        } else {
            setBottomVisibility(View.GONE);
        }

    }


    /**
     * isCancel picks which tip carries the rate; the other tip is made INVISIBLE, which keeps its
     * space in the layout. Price wins over income. For example, price 10 shows "10能量/分钟"; price 0
     * with income 5 shows "+5甜豆/分钟"; when both are 0 the tip is hidden.
     */
    private void updateTips(boolean isCancel) {
        if (isCancel) {
            receiveTips.setVisibility(View.INVISIBLE);
            if(AgoraAVChatManager.getInstance().getPrice() > 0){
                cancelTips.setText(String.valueOf(AgoraAVChatManager.getInstance().getPrice() + "能量/分钟"));
                cancelTips.setVisibility(View.VISIBLE);
            }else if( AgoraAVChatManager.getInstance().getIncome() > 0) {
                cancelTips.setText(String.valueOf("+" + AgoraAVChatManager.getInstance().getIncome() + "甜豆/分钟"));
                cancelTips.setVisibility(View.VISIBLE);
            }else{
                cancelTips.setVisibility(View.INVISIBLE);
            }
        } else {
            cancelTips.setVisibility(View.INVISIBLE);
            if(AgoraAVChatManager.getInstance().getPrice() > 0){
                receiveTips.setText(String.valueOf(AgoraAVChatManager.getInstance().getPrice() + "能量/分钟"));
                receiveTips.setVisibility(View.VISIBLE);
            }else if( AgoraAVChatManager.getInstance().getIncome() > 0) {
                receiveTips.setText(String.valueOf("+" + AgoraAVChatManager.getInstance().getIncome() + "甜豆/分钟"));
                receiveTips.setVisibility(View.VISIBLE);
            }else{
                receiveTips.setVisibility(View.INVISIBLE);
            }
        }
    }
}
