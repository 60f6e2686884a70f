/*
 * Renders a voice message that is destroyed after a countdown, and keeps its play animation in
 * step with MessageAudioControl. bindContentView runs layoutDirection, refreshStatus and
 * controlPlaying in that order. layoutDirection mirrors the views for the sender's side.
 * refreshStatus works out the seconds left and either shows the destroyed text or starts a
 * CountDownTimer supplied by the adapter. controlPlaying sizes the bubble and syncs the animation
 * with whatever audio is playing. Clicks start playback with audioControlListener, whose callbacks
 * call play and stop; play mutes the KSYFloatingPlayer instance, stop unmutes it, and reclaim
 * detaches the listener.
 */
package com.zenroro.club.chat.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.chat.attachment.CustomAudioAttachment;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl;
import com.netease.nim.uikit.common.media.audioplayer.Playable;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class AudioViewHolder extends MsgViewHolderBase {
    private RelativeLayout audioLayout;
    private LinearLayout contentLayout;

    private View bubbleContainer;
    private TextView durationText;
    private ImageView playingAnimation;
    private TextView destroyText;//消失描述
    private CustomAudioAttachment audioAttachment;
    /**
     * Seconds left before the message is destroyed, computed at bind time. setStatus and
     * onItemClick treat zero, negative or over-the-limit values as expired, and the timer's
     * onFinish sets it to 0.
     */
    private int remainingSeconds;
    private TextView leftTimeText;
    private TextView rightTimeText;

    /**
     * Taken from MessageAudioControl.getInstance() in inflateContentView. controlPlaying and
     * reclaim compare the control's current listener with this holder's before clearing it, so a
     * listener set by another holder is left in place.
     */
    private MessageAudioControl audioControl;
    /**
     * Handed to the control when this message plays: readiness starts the frame animation and end
     * of play resets it.
     */
    private BaseAudioControl.AudioControlListener audioControlListener = new BaseAudioControl.AudioControlListener() {
        @Override
        public void onAudioControllerReady(Playable playable) {
            play();
        }

        @Override
        public void onEndPlay(Playable playable) {
            stop();
        }

        @Override
        public void updatePlayingProgress(Playable playable, long currPosition) {

            if (currPosition > playable.getDuration()) {
            }
        }
    };

    @Override
    protected void inflateContentView() {
        audioLayout = (RelativeLayout) findView(R.id.nim_message_item_bar_audio_layout);
        contentLayout = findView(R.id.nim_message_item_bar_audio_content);
        bubbleContainer = findViewById(R.id.message_item_bar_audio_container);
        durationText = findViewById(R.id.message_item_bar_audio_duration);
        playingAnimation = findViewById(R.id.message_item_bar_audio_playing_animation);
        destroyText = findView(R.id.nim_message_item_bar_audio_destory);
        leftTimeText = findView(R.id.nim_message_item_bar_left_time);
        rightTimeText = findView(R.id.nim_message_item_bar_right_time);
        audioControl = MessageAudioControl.getInstance();
    }

    @Override
    protected void bindContentView() {
        // layoutDirection must run first, because it picks which of leftTimeText and rightTimeText
        // is visible before setStatus writes the countdown into them.
        layoutDirection();
        refreshStatus();
        controlPlaying();
    }

    private void refreshStatus() {
        audioAttachment = (CustomAudioAttachment) message.getAttachment();
        if (audioAttachment == null) {
            return;
        }
        // The countdown runs from the message's own time for received messages and from the
        // attachment's send time for own messages. Example: with a 10 s limit started 3.5 s ago,
        // the integer division drops the fraction, giving 10 - 3 = 7 seconds left.
        long time = isReceivedMessage() ? message.getTime() : audioAttachment.getSendTime();
        remainingSeconds = audioAttachment.getTime() - (int) ((TimeUtil.currentTimeMillis() - time) / 1000);
        setStatus();
    }

    private void setStatus() {
        // A limit of 0 means the message has no countdown, or onFinish has already marked it
        // expired.
        int countdownSeconds = audioAttachment == null ? 0 : audioAttachment.getTime();
        //如果不是阅后即焚或倒计时已结束
        if (countdownSeconds == 0 || remainingSeconds <= 0 || remainingSeconds > countdownSeconds) {
            destroyText.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            return;
        } else {
            destroyText.setVisibility(View.GONE);
            audioLayout.setVisibility(View.VISIBLE);
        }
        final MsgStatusEnum status = message.getStatus();
        final AttachStatusEnum attachStatus = message.getAttachStatus();
        // With no local file, a failed message or transfer shows the alert button; otherwise the
        // download is requested here and the alert is hidden.
        if (TextUtils.isEmpty(audioAttachment.getPath())) {
            if (attachStatus == AttachStatusEnum.fail || status == MsgStatusEnum.fail) {
                alertButton.setVisibility(View.VISIBLE);
            } else {
                downloadAttachment();
                alertButton.setVisibility(View.GONE);
            }
        }
        if (status == MsgStatusEnum.sending || attachStatus == AttachStatusEnum.transferring) {
            // 附件在传输过程中，刷新等待框
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // The adapter supplies the timer, keyed by the message uuid. It runs one second longer
        // than remainingSeconds and ticks every second, so with 7 s left it is asked for 8000 ms.
        CountDownTimer countDownTimer = getAdapter().getCountDownTimer(message.getUuid(), (remainingSeconds + 1) * 1000, 1000L, new MsgAdapter.CountDownTimerListener() {
            @Override
            public void onFinish() {
                // Only the receiver persists the expiry. The attachment limit is set to 0 and
                // saved through MsgService, so a later bind of this message goes straight to the
                // expired branch.
                if (isReceivedMessage()) {
                    audioAttachment.setTime(0);
                    message.setAttachment(audioAttachment);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                }
                // Rerunning setStatus with 0 left switches the row to the destroyed text and
                // returns before another timer is requested; the local audio file is then deleted.
                remainingSeconds = 0;
                setStatus();
                if (audioAttachment != null && audioAttachment.getPath() != null) {
                    AttachmentStore.delete(audioAttachment.getPath());
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Sent messages show the countdown on the left label and received ones on the
                // right, matching the visibility set in layoutDirection.
                if (!isReceivedMessage()) {
                    leftTimeText.setText(millisUntilFinished / 1000 + "s");
                } else {
                    rightTimeText.setText(millisUntilFinished / 1000 + "s");
                }
            }
        });
        // The label gets the starting value at once instead of waiting for the first tick.
        if (!isReceivedMessage()) {
            leftTimeText.setText(remainingSeconds + "s");
            countDownTimer.start();

        } else {
            rightTimeText.setText(remainingSeconds + "s");
            countDownTimer.start();
        }

    }

    private void layoutDirection() {
        if (isReceivedMessage()) {
            leftTimeText.setVisibility(View.GONE);
            rightTimeText.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin = 0;
            destroyText.setBackgroundResource(R.drawable.im_bar_destory_left);
            setGravity(playingAnimation, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            setGravity(durationText, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            //动画资源
            playingAnimation.setBackgroundResource(R.drawable.nim_audio_animation_list_left);
        } else {
            leftTimeText.setVisibility(View.VISIBLE);
            rightTimeText.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) contentLayout.getLayoutParams()).leftMargin = ScreenUtil.dip2px(10);
            destroyText.setBackgroundResource(R.drawable.im_bar_destory_right);
            setGravity(playingAnimation, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            setGravity(durationText, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            playingAnimation.setBackgroundResource(R.drawable.nim_audio_animation_list_right);
        }
        getBubbleInfo(bubbleContainer, durationText);
        setAvatarImageTopMargin();
    }

    private void controlPlaying() {
        CustomAudioAttachment attachment = (CustomAudioAttachment) message.getAttachment();
        long duration = attachment.getDuration();
        setAudioBubbleWidth(duration);
        // A row that is not the playing message may be recycled from one that was. Its listener is
        // therefore taken off the control, the duration label is restored and the animation is
        // reset.
        if (!isMessagePlaying(audioControl, message)) {
            if (audioControl.getAudioControlListener() != null && audioControl.getAudioControlListener().equals(audioControlListener)) {
                audioControl.changeAudioControlListener(null);
            }
            updateTime(duration);
            stop();
            // stop() has just unmuted the floating player, so it is muted again if some other
            // audio is still playing.
            if (audioControl.getPlayingAudio() != null) {
                KSYFloatingPlayer.getInstance().setMuted(true);
            }
        } else {
            // When this message is the one playing, the listener is re-attached so end-of-play
            // events reach the rebound view.
            audioControl.changeAudioControlListener(audioControlListener);
            play();
        }
    }

    protected boolean isMessagePlaying(MessageAudioControl audioControl, IMMessage message) {
        // Compares the control's current audio with this message through isTheSame; returns false
        // when nothing is playing.
        return audioControl.getPlayingAudio() != null && audioControl.getPlayingAudio().isTheSame(message);
    }


    private void setAudioBubbleWidth(long duration) {
        long second = TimeUtil.getSecondsByMilliseconds(duration);
        // The bubble width grows with the clip length in seconds. Above
        // MsgViewHolderAudio.MAX_AUDIO_TIME_SECOND the maximum width is used.
        int bubbleWidth = calculateBubbleWidth(second, MsgViewHolderAudio.MAX_AUDIO_TIME_SECOND);
        ViewGroup.LayoutParams layoutParams = bubbleContainer.getLayoutParams();
        layoutParams.width = bubbleWidth;
        bubbleContainer.setLayoutParams(layoutParams);
    }

    /**
     * Width bounds are shares of ScreenUtil.screenMin: 60% and 18.75%, e.g. 648 and 202 pixels
     * when that value is 1080.
     */
    public static int getAudioMaxEdge() {
        return (int) (ScreenUtil.screenMin * 0.60);
    }

    public static int getAudioMinEdge() {
        return (int) (ScreenUtil.screenMin * 0.1875);
    }


    private int calculateBubbleWidth(final long audioLength, final int totalTime) {
        int minEdge = getAudioMinEdge();
        int maxEdge = getAudioMaxEdge();
        int fixWidth;
        if (audioLength <= 0) {
            fixWidth = minEdge;
        } else if (audioLength <= totalTime) {
            // The arctangent term maps lengths from 0 upward onto 0..1, so short clips widen
            // quickly and long ones level off near maxEdge. With edges 202 and 648, a 10 s clip
            // gives atan(1) * 2/pi = 0.5, so 446 * 0.5 + 202 = 425.
            fixWidth = (int) ((maxEdge - minEdge) * (2 / Math.PI) * Math.atan(audioLength / 10.0) + minEdge);
        } else {
            fixWidth = maxEdge;
        }
        // The final clamp keeps the width within minEdge..maxEdge, whichever branch chose it.
        if (fixWidth < minEdge) {
            fixWidth = minEdge;
        } else if (fixWidth > maxEdge) {
            fixWidth = maxEdge;
        }
        return fixWidth;
    }

    @Override
    protected void onItemClick() {
        // Playback is refused for messages not sent successfully, for messages without an active
        // countdown or already expired, and for received messages whose attachment has not
        // finished downloading.
        if (message.getStatus() != MsgStatusEnum.success) {
            return;
        }

        if (audioAttachment == null || audioAttachment.getTime() == 0 || remainingSeconds <= 0) {
            return;
        }
        // 如果是接收的消息还需要下载完成
        if (audioControl == null) {
            return;
        } else if (message.getDirect() == MsgDirectionEnum.In && message.getAttachStatus() != AttachStatusEnum.transferred) {
            return;
        }

        // The adapter's onAudioPlay event fires only when switching to this message, not when it
        // is already the one playing.
        if (!isMessagePlaying(audioControl, message)) {
            getAdapter().getEventListener().onAudioPlay();
        }
        // Playback starts after a 500 ms delay and reports to this holder's listener.
        audioControl.startPlayAudioDelay(500, message, audioControlListener);
        audioControl.setPlayNext(true, adapter, message);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_bar_audio;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void setBubbleCallback(boolean leftBackground) {
        // The bubble gets a fixed 9dp padding on every side, whichever side it is on.
        bubbleContainer.setPadding(ScreenUtil.dip2px(9), ScreenUtil.dip2px(9), ScreenUtil.dip2px(9), ScreenUtil.dip2px(9));
    }

    // 播放状态的刷新
    private void play() {
        // play shows frame 1 before starting the animation, while stop halts it and returns to
        // frame 0. Neither touches a background that is not an AnimationDrawable.
        KSYFloatingPlayer.getInstance().setMuted(true);
        if (playingAnimation.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) playingAnimation.getBackground();
            animation.selectDrawable(1);
            animation.start();
        }
    }

    private void updateTime(long duration) {
        // The label shows whole seconds followed by a double quote, e.g. 15"; a negative length
        // leaves it empty.
        long audioLength = TimeUtil.getSecondsByMilliseconds(duration);
        if (audioLength >= 0) {
            String time = audioLength + "\"";
            durationText.setText(time);
        } else {
            durationText.setText("");
        }
    }

    // 停止播放的刷新
    private void stop() {
        KSYFloatingPlayer.getInstance().setMuted(false);
        if (playingAnimation.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) playingAnimation.getBackground();
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    @Override
    public void reclaim() {
        super.reclaim();
        // The listener is cleared only if it is still this holder's, since the control may already
        // be serving another row.
        if (audioControl.getAudioControlListener() != null && audioControl.getAudioControlListener().equals(audioControlListener)) {
            audioControl.changeAudioControlListener(null);
        }
    }
}
