/*
 * Renders a text message that burns, showing either the live text with a seconds countdown or a
 * destroyed placeholder. Binding sets the body margin, the side of the countdown label and the
 * placeholder background for the message direction. It then recomputes the seconds left from the
 * message time or the send time and passes them to startCountdown. startCountdown picks the state,
 * wires click, long-click and link handling on the body, and starts the adapter's timer for the
 * message uuid. When that timer finishes it calls startCountdown again with 0, which switches the
 * row to the placeholder.
 */
package com.zenroro.club.chat.viewholder;

import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.chat.attachment.TextAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 阅后即焚文本消息viewholder
 */

public class BurnTextViewHolder extends MsgViewHolderBase {

    // 阅后即焚子控件
    private RelativeLayout textLayout;
    private TextView destroyView;
    private TextView bodyView;
    private TextView leftTimeView;
    private TextView rightTimeView;

    /**
     * Re-read from the message in refreshCountdown on each bind.
     */
    private TextAttachment burnAttachment;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_bar_text;
    }

    @Override
    protected void inflateContentView() {
        textLayout = findView(R.id.nim_message_item_bar_text_layout);
        bodyView = findView(R.id.nim_message_item_bar_text_body);
        destroyView = findView(R.id.nim_message_item_bar_text_destory);
        leftTimeView = findView(R.id.nim_message_item_bar_left_time);
        rightTimeView = findView(R.id.nim_message_item_bar_right_time);
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        refreshCountdown();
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
    protected void onItemClick() {
        super.onItemClick();
    }

    /**
     * Ignores showBubble and always applies 14dp horizontal and 10dp vertical padding to the body.
     */
    @Override
    protected void setBubbleCallback(boolean showBubble) {
        // 调整文本消息内边距
        bodyView.setPadding(ScreenUtil.dip2px(14)
                , ScreenUtil.dip2px(10)
                , ScreenUtil.dip2px(14)
                , ScreenUtil.dip2px(10));
    }

    private void layoutDirection() {
        if (isReceivedMessage()) {
            leftTimeView.setVisibility(View.GONE);
            rightTimeView.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)bodyView.getLayoutParams()).leftMargin = 0;
            // Received and sent messages use mirrored placeholder backgrounds, and the countdown
            // label sits on the side opposite the bubble.
            destroyView.setBackgroundResource(R.drawable.im_bar_destory_left);
        } else{
            leftTimeView.setVisibility(View.VISIBLE);
            rightTimeView.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)bodyView.getLayoutParams()).leftMargin = ScreenUtil.dip2px(10);
            destroyView.setBackgroundResource(R.drawable.im_bar_destory_right);
        }
        getBubbleInfo(bodyView, bodyView);
        // 头像
        setAvatarImageTopMargin();
    }

    /**
     * 刷新界面
     */
    private void refreshCountdown() {
        burnAttachment = (TextAttachment) message.getAttachment();
        if(burnAttachment == null) return;
        long baseTime = isReceivedMessage() ? message.getTime() : burnAttachment.getSendTime();
        // 倒计时
        int remainingSeconds = burnAttachment.getTime() - (int) ((TimeUtil.currentTimeMillis() - baseTime) / 1000);
        startCountdown(remainingSeconds);
    }

    /**
     * 设置阅后即焚文本显示状态
     */
    private void startCountdown(final int remainingSeconds) {
        int time = burnAttachment == null ? 0 : burnAttachment.getTime();
        // Expired when the burn time is 0, nothing is left, or the count is larger than the burn
        // time because the base time is at least a second ahead of the local clock; the text
        // layout is then hidden so the content is not shown.
        if (time == 0 || (remainingSeconds <= 0 || remainingSeconds > time)) {
            destroyView.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);  // 隐藏文本布局，显示销毁视图
            return;
        }

        destroyView.setVisibility(View.GONE);
        textLayout.setVisibility(View.VISIBLE);   // 显示文本布局，隐藏销毁视图
        // 添加点击监听和长按监听
        bodyView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BurnTextViewHolder.this.onItemClick();
            }
        }));
        // The content is set through MoonUtil with bottom-aligned image spans; LinkMovementMethod
        // then makes link spans in the text clickable.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), bodyView, burnAttachment.getContent(),
                ImageSpan.ALIGN_BOTTOM);
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        bodyView.setOnLongClickListener(longClickListener);
        // The timer runs one second longer than the count: 18 seconds gives a 19000ms timer
        // ticking every second.
        CountDownTimer countDownTimer = getAdapter()
                .getCountDownTimer(message.getUuid(), (remainingSeconds + 1) * 1000, 1000,
                        new MsgAdapter.CountDownTimerListener() {
                            @Override
                            public void onFinish() {
                                if (isReceivedMessage()) {  // 只有接收方修改附件的阅后即焚时间
                                    // A stored zero burn time makes later binds take the expired
                                    // branch immediately.
                                    burnAttachment.setTime(0);
                                    message.setAttachment(burnAttachment);
                                    NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                                }
                                // 倒计时结束调用方法
                                startCountdown(0);
                            }

                            @Override
                            public void onTick(long tick) {
                                if (isReceivedMessage()) {
                                    // Labels show the tick's milliseconds to finish divided down
                                    // to whole seconds; the final parameter remainingSeconds does
                                    // not change.
                                    rightTimeView.setText(tick/1000 + "s");
                                } else {
                                    leftTimeView.setText(tick/1000 + "s");
                                }
                            }
                        });

        // The label gets the starting count before the timer starts, so it is filled before the
        // first tick.
        if (isReceivedMessage()) {
            rightTimeView.setText(remainingSeconds + "s");
            countDownTimer.start();
        } else {
            leftTimeView.setText(remainingSeconds + "s");
            countDownTimer.start();
        }

    }
}
