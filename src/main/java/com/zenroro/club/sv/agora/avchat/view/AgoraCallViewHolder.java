/*
 * Shared base for the audio and video call screens. Subclasses bind their views into the package
 * fields; this class wires the hang-up, floating-window, topic and gift buttons, switches the
 * waiting and chatting panels by CallState, and loads the caller's name and avatar. The
 * constructor calls bindViews before touching any field, so each subclass must assign audioLayout,
 * smallerButton, huatiButton, sendGiftButton and hangupButton there. Each onClick case lists both
 * an audio and a video id, so one handler serves either screen.
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.CallState;
import com.zenroro.club.sv.agora.avchat.manager.ChatMode;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.dialog.TopicSelectDialog;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingDialog;

import java.util.List;

public abstract class AgoraCallViewHolder implements View.OnClickListener {
    protected Context context;
    ViewGroup audioLayout;
    ViewGroup audioWaitLayout;
    TextView waitNicknameText; // 通话呼叫中的昵称
    ImageView waitAppfaceImage; // 通话呼叫中的头像
    TextView waitTipText;
    ViewGroup chattingLayout;
    View smallerButton; // 悬浮窗按钮
    View huatiButton; // 话题按钮
    View sendGiftButton; //赠送礼物按钮
    View hangupButton; // 挂断按钮
    private DefaultDialog hangupDialog;

    public AgoraCallViewHolder(View view) {
        context = view.getContext();

        // The subclass override runs here, before the subclass constructor body, and must leave
        // every field used below non-null.
        bindViews(view);

        audioLayout.setVisibility(View.VISIBLE);

        smallerButton.setOnClickListener(this);
        huatiButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
    }

    protected abstract void bindViews(View view);

    /**
     * Empty hooks for subclasses. updateForCallState calls refresh when the call enters AUDIO or
     * VIDEO.
     */
    void reset() {

    }

    /**
     * UI刷新
     */
    void refresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agora_chat_audio_hangup:
            case R.id.agora_chat_video_hangup:
                // When getGender() returns 2 and less than 30,000 ms have passed since the
                // manager's start time, hanging up goes through a non-cancelable confirmation.
                // Example: 12 s after the start, only the dialog's positive button calls
                // hangUp(true). In every other case hangUp(true) runs at once.
                if (UserManager.getInstance().getGender() == 2 && System.currentTimeMillis() - AgoraAVChatManager.getInstance().getStartTime() < 30 * 1000) {
                    // A new dialog is created on each tap and kept in the field so both button
                    // listeners can dismiss it.
                    hangupDialog = new DefaultDialog(context);
                    hangupDialog.setMessage("30秒内挂断，没有任何收益，确定挂断？");
                    hangupDialog.setCancelable(false);
                    hangupDialog.setCanceledOnTouchOutside(false);
                    hangupDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hangupDialog.dismiss();
                        }
                    });
                    hangupDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hangupDialog.dismiss();
                            AgoraAVChatManager.getInstance().hangUp(true);
                        }
                    });
                    hangupDialog.show();
                } else {
                    AgoraAVChatManager.getInstance().hangUp(true);
                }
                break;
            case R.id.agora_chat_audio_smaller:
            case R.id.agora_chat_video_smaller:
                // Throttled taps check the overlay-window permission with request code 100. The
                // floating window is shown only on success; on denial a settings dialog points the
                // user to the overlay permission.
                if (!DoubleUtils.isFastDoubleClick()) {
                    AndPermissionCheck permissionCheck = new AndPermissionCheck
                            (new AndPermissionCheck.AndPermissionCheckListener() {
                                @Override
                                public void onSucceed(int requestCode, List<String> grantPermissions) {

                                    AgoraAVChatManager.getInstance().showFloatView();
                                }

                                @Override
                                public void onFailed(int requestCode, List<String> deniedPermissions) {
                                    SettingDialog setting = AndPermission
                                            .defaultSettingDialog(context);

                                    setting.setTitle("友好提醒");
                                    setting.setMessage("请在设置->权限管理->悬浮窗，开启悬浮窗权限才可以使用该功能");
                                    setting.setPositiveButton("好，去设置");
                                    setting.show();
                                }

                            });
                    permissionCheck.checkSystemAlertWindowPermission(context, 100);
                }
                break;
            case R.id.agora_chat_audio_huati:
            case R.id.agora_chat_video_huati:
                // Opens the topic picker for the peer id the manager currently holds.
                TopicSelectDialog dialog = new TopicSelectDialog(context, AgoraAVChatManager.getInstance().getPeerId(), false);
                dialog.show();
                break;
            case R.id.agora_avchat_audio_send_gift:
            case R.id.agora_avchat_video_send_gift:
                // The gift buttons only call stopUi on the manager; nothing else here reacts to
                // them.
                AgoraAVChatManager.getInstance().stopUi();
                break;
        }
    }

    /**
     * The four calling states hide the chatting panel. Mission-mode calls, parsed from the call
     * id, also hide the waiting panel; other calls show it with a tip. AUDIO and VIDEO show the
     * chatting panel and call refresh, and any other state hides both panels.
     */
    void updateForCallState(CallState callState) {
        if (callState == CallState.OUTGOING_AUDIO_CALLING || callState == CallState.OUTGOING_VIDEO_CALLING
                || callState == CallState.INCOMING_AUDIO_CALLING || callState == CallState.INCOMING_VIDEO_CALLING) {
            chattingLayout.setVisibility(View.GONE);
            //任务模式的连通则显示空背景
            if(AvChatLauncher.parseMode(AgoraAVChatManager.getInstance().getCallId()) == ChatMode.Mission){
            	    audioWaitLayout.setVisibility(View.GONE);
            }else {
            	    audioWaitLayout.setVisibility(View.VISIBLE);
                	//设置文字
                if (callState == CallState.OUTGOING_AUDIO_CALLING || callState == CallState.OUTGOING_VIDEO_CALLING) {
                    waitTipText.setText("等待对方接听...");
                } else if (callState == CallState.INCOMING_AUDIO_CALLING) {
                    waitTipText.setText("邀请你语音聊天...");
                } else {
                    waitTipText.setText("邀请你视频聊天...");
                }
            }

        } else if (callState == CallState.AUDIO || callState == CallState.VIDEO) {
            audioWaitLayout.setVisibility(View.GONE);
            chattingLayout.setVisibility(View.VISIBLE);

            // 更新UI
            refresh();
        } else {
            audioWaitLayout.setVisibility(View.GONE);
            chattingLayout.setVisibility(View.GONE);
        }
    }

    public void showCallerInfo(String name, String url) {
        waitNicknameText.setText(name);
        // Glide is bound to the application context, so the load is not tied to this screen's
        // lifecycle. The same drawable serves as placeholder and error image, and corners are
        // rounded by 25 pixels.
        RequestBuilder<Drawable> request = Glide.with(NimSessionHelper.getAppContext()).load(url);
        request.apply(new RequestOptions()
                .error(R.drawable.room_loading)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.room_loading)
                .transform(new RoundedCorners(25)));
        request.into(waitAppfaceImage);
    }
}
