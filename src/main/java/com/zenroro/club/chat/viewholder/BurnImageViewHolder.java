/*
 * Renders an image message that burns a fixed number of seconds after it is received or sent.
 * Binding casts the attachment, places the countdown label on the side opposite the bubble, and
 * then computes the seconds left. From that value it shows either the destroyed placeholder or the
 * image with a running countdown. The countdown timer comes from the adapter, keyed by message
 * uuid, and its ticks keep remainingSeconds current; onItemClick reads that field to decide
 * whether the viewing dialog may open. On expiry the local file is deleted, and for received
 * messages the burn time is set to zero and passed to MsgService.updateIMMessageStatus.
 */
package com.zenroro.club.chat.viewholder;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.dialog.BarWatchDialog;
import com.zenroro.club.sv.chat.attachment.CustomFileAttachment;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * 阅后即焚图片消息viewholder
 */

public class BurnImageViewHolder extends MsgViewHolderBase {

    // 阅后即焚子控件
    private ImageView destroyIcon;
    private TextView leftTimeView;
    private TextView rightTimeView;

    // 消息
    private FrameLayout contentLayout;
    private RelativeLayout viewedLayout;
    private RelativeLayout destroyLayout;
    protected View progressCover;
    private TextView progressText;

    /**
     * Cast from the message on each bind; when it is null the countdown and status handling are
     * skipped.
     */
    private CustomFileAttachment burnAttachment;
    /**
     * Seconds left before the image burns, set at bind and on each tick; zero or less means
     * expired.
     */
    private int remainingSeconds;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_bar_image;
    }

    @Override
    protected void inflateContentView() {
        ImageView imageView = (ImageView)this.view.findViewById(R.id.nim_message_item_bar_image);
        viewedLayout = (RelativeLayout)this.view.findViewById(R.id.nim_message_item_bar_image_look);
        destroyLayout = (RelativeLayout)this.view.findViewById(R.id.nim_message_item_bar_image_destory_layout);
        contentLayout = findView(R.id.nim_message_item_bar_image_content_layout);
        progressBar = findViewById(R.id.message_item_thumb_progress_bar);
        progressCover = findViewById(R.id.message_item_thumb_progress_cover);
        progressText = (TextView)this.view.findViewById(R.id.message_item_thumb_progress_text);
        destroyIcon = findView(R.id.nim_message_item_bar_image_destory);

        leftTimeView = findView(R.id.nim_message_item_bar_left_time);
        rightTimeView = findView(R.id.nim_message_item_bar_right_time);
    }

    @Override
    protected void bindContentView() {
        burnAttachment = (CustomFileAttachment)message.getAttachment();

        // Direction layout runs first so that setStatus can afterwards hide both time labels when
        // the message has already expired.
        layoutByDirection();
        refreshCountdown();
    }


    @Override
    protected void onItemClick() {
        if (message.getStatus() == MsgStatusEnum.success) { // 图片成功才显示
            // A burn time of 0 marks a message that does not burn or has already burned, so
            // together with a positive remainingSeconds this keeps expired images from opening;
            // the dialog gets the seconds left.
            if (burnAttachment != null && burnAttachment.getTime() != 0 && remainingSeconds > 0) {
                new BarWatchDialog(context, message, remainingSeconds).show();
            }
        }

    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    private void layoutByDirection() {
        // Received messages show their countdown on the right label; sent ones use the left label
        // and an 8dp margin before the content.
        if (isReceivedMessage()) {
            leftTimeView.setVisibility(View.GONE);
            rightTimeView.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).leftMargin = 0;
        } else{
            leftTimeView.setVisibility(View.VISIBLE);
            rightTimeView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).leftMargin = ScreenUtil.dip2px(8);
        }

        // 头像
        setAvatarImageTopMargin();
    }

    /**
     * 接收到消息下载数据
     */
    private void downloadIfNeeded() {
        // Downloads only when there is no local path and the attachment is idle or marked
        // transferred, so a transfer that is running or has failed is not restarted here.
        if (TextUtils.isEmpty(burnAttachment.getPath())
                && (message.getAttachStatus() == AttachStatusEnum.transferred || message.getAttachStatus() == AttachStatusEnum.def)) {
            // 当前消息没有path地址并且已下载过则重新下载
            downloadAttachment();
        }
    }

    /**
     * 刷新界面
     */
    private void refreshCountdown() {
        if(burnAttachment == null) return;
        // Received messages count from the message time, sent ones from the send time stored in
        // the attachment.
        long baseTime = isReceivedMessage() ? message.getTime() : burnAttachment.getSendTime();
        // 倒计时
        remainingSeconds = burnAttachment.getTime() - (int) ((TimeUtil.currentTimeMillis() - baseTime) / 1000);
        setStatus();

        // The cover shows while the message is still sending or its attachment is transferring,
        // and is hidden otherwise.
        if(message.getStatus() == MsgStatusEnum.sending || message.getAttachStatus() == AttachStatusEnum.transferring) {
            // 显示progressbar
            progressCover.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressCover.setVisibility(View.GONE);
        }
        // 上传下载进度
        progressText.setText(StringUtil.getPercentString(getAdapter().getProgress(message)));
        readReceiptTextView.setVisibility(View.GONE);
    }

    /**
     * 设置阅后即焚显示状态
     */
    private void setStatus() {
        int time = burnAttachment == null ? 0 : burnAttachment.getTime();
        // Expired when there is no burn time, no seconds left, or more seconds left than the burn
        // time; the last case occurs when the base time is at least one second ahead of the local
        // clock.
        if (time == 0 || (remainingSeconds <= 0 || remainingSeconds > time)) {
            // 非阅后即焚消息、消息正常的情况下超过阅后即焚消息时间(阅后即焚消息已失效)
            destroyIcon.setVisibility(View.VISIBLE);
            destroyLayout.setVisibility(View.VISIBLE);  // 显示销毁视图
            viewedLayout.setVisibility(View.GONE);
            leftTimeView.setVisibility(View.GONE);
            rightTimeView.setVisibility(View.GONE);

            // 销毁该消息文件
            if (burnAttachment != null && burnAttachment.getPath() != null) {
                // The file is deleted on every expired bind, not only when a countdown finishes
                // while this row is shown.
                AttachmentStore.delete(burnAttachment.getPath());
            }
            return;
        }

        // 阅后即焚消息（尚未到失效时间）
        destroyIcon.setVisibility(View.GONE);
        destroyLayout.setVisibility(View.GONE);
        viewedLayout.setVisibility(View.VISIBLE);   // 显示"已查看"布局
        // Only a live message fetches its file; an expired one never starts a download.
        downloadIfNeeded();
        // The timer runs one second longer than the count: 7 seconds left gives an 8000ms timer
        // that ticks every 1000ms.
        CountDownTimer countDownTimer = getAdapter()
                .getCountDownTimer(message.getUuid(), (remainingSeconds + 1) * 1000, 1000,
                new MsgAdapter.CountDownTimerListener() {
                    @Override
                    public void onFinish() {
                        if (isReceivedMessage()) {
                            // Only the receiver stores a zero burn time, so later binds take the
                            // expired branch at once; the sender's copy expires by recomputing
                            // from the send time.
                            burnAttachment.setTime(0);
                            message.setAttachment(burnAttachment);
                            NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                        }
                        // Forcing zero makes the setStatus call below take the expired branch.
                        remainingSeconds = 0;
                        // 倒计时结束调用方法
                        setStatus();

                        // 销毁该消息文件
                        if (burnAttachment != null && burnAttachment.getPath() != null) {
                            AttachmentStore.delete(burnAttachment.getPath());
                        }
                    }

                    @Override
                    public void onTick(long tick) {
                        // Ticks report milliseconds until finish, truncated to whole seconds for
                        // the field and the label.
                        remainingSeconds = (int) (tick/1000);
                        if (isReceivedMessage()) {
                            rightTimeView.setText(remainingSeconds + "s");
                        } else {
                            leftTimeView.setText(remainingSeconds + "s");
                        }
                    }
                });

        if (isReceivedMessage()) {
            rightTimeView.setText(remainingSeconds + "s");
            countDownTimer.start();
        } else {
            leftTimeView.setText(remainingSeconds + "s");
            countDownTimer.start();
        }
    }
}
