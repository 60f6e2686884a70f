/*
 * Shows queued gift messages one at a time as a marquee. Each message's rich text and gift icon go
 * into textLayout, which slides in from the right, holds for 3 seconds, then scrolls off to the
 * left before the next message is taken. Visibility serves as the running flag: addMessage starts
 * the chain only while the view is hidden, and each finished leave animation calls showNext again.
 * An empty queue ends in reset, which hides the view so the next addMessage restarts playback.
 */
package com.zenroro.club.sv.room.view.marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.room.bean.MarqueeMessage;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RichTextParse;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class MarqueeSendGiftLayout extends FrameLayout {

    /**
     * 消息队列
     */
    private final Deque<MarqueeMessage> messageQueue = new LinkedList<>();

    private Context context;
    private LinearLayout textLayout;
    private ImageView giftIcon;
    private TextView giftText;

    /**
     * Cached once at construction from ScreenMetrics; used for the layout width and for the start
     * positions of the slide animations.
     */
    private int screenWidth;
    private int textWidth;
    /**
     * Milliseconds per pixel for the current message, computed in showNext by integer division and
     * reused by both phases so they move at a similar speed.
     */
    private long pixelDuration;

    private ValueAnimator scrollAnimator;
    private ValueAnimator loopAnimator;

    private String roomId;

    /**
     * 滚动前保留3秒
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Second phase, posted by the first animation's end listener: moves the text from 10dp
            // to -textWidth, fully past the left edge, and then pulls the next message.
            loopAnimator = ObjectAnimator.ofFloat(textLayout, "translationX",
                    ScreenUtil.dip2px(5 + 5), -textWidth
            );
            loopAnimator.setInterpolator(new LinearInterpolator());
            loopAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showNext();
                }
            });
            // Example with pixelDuration 10, textWidth 400 and 5dp = 15px: 10 * 415 = 4150 ms.
            loopAnimator.setDuration(pixelDuration * Math.abs(-textWidth - ScreenUtil.dip2px(5)));
            loopAnimator.start();
        }
    };

    public MarqueeSendGiftLayout(Context context) {
        this(context, null);
    }

    public MarqueeSendGiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeSendGiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = (int) ScreenMetrics.screenWidth;
        View root = LayoutInflater.from(context).inflate(R.layout.room_marquee_send_gift_layout, this, true);
        textLayout = (LinearLayout) root.findViewById(R.id.room_marquee_send_gift_text_layout);
        // Forces the text container to full screen width so the off-screen start positions are
        // measured against the whole screen.
        textLayout.getLayoutParams().width = (int) ScreenMetrics.screenWidth;
        giftIcon = (ImageView) root.findViewById(R.id.room_marquee_send_gift_icon);
        giftText = (TextView) root.findViewById(R.id.room_marquee_send_gift_text);
    }

    /**
     * Removes and returns the oldest message, or null when the queue is empty, which showNext
     * treats as the end of playback.
     */
    public MarqueeMessage getHead() {
        return messageQueue.pollFirst();
    }

    /**
     * 播放完清空所有队列数据
     */
    public void reset() {
        // The delayed runnable is posted on textLayout, so it must be removed from that same view
        // or it would still start a scroll after the reset.
        textLayout.removeCallbacks(loopRunnable);
        if (scrollAnimator != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise call showNext or post the runnable again.
            scrollAnimator.removeAllListeners();
            scrollAnimator.cancel();
        }
        if (loopAnimator != null) {
            loopAnimator.removeAllListeners();
            loopAnimator.cancel();
        }
        clearQueue();
        setVisibility(INVISIBLE);
        roomId = "";
    }

    public String getRoomid() {
        return roomId;
    }

    public void addMessage(MarqueeMessage item) {
        synchronized (messageQueue) {
            messageQueue.add(item);
        }
        // While visible, a chain is already running and will reach this item through showNext, so
        // only a hidden view is restarted here.
        if (getVisibility() == INVISIBLE || getVisibility() == GONE) {
            fadeIn();
            setVisibility(VISIBLE);
            showNext();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps child views from receiving touches.
        return true;
    }

    private void clearQueue() {
        if (!messageQueue.isEmpty()) {
            messageQueue.clear();
        }
    }

    /**
     * 浮现
     */
    private void fadeIn() {
        ObjectAnimator
                .ofFloat(this, "alpha", 0, 1)
                .setDuration(500).start();
    }

    private void showNext() {
        MarqueeMessage model = getHead();
        if (model != null) {
            List<RichMessage> richMessages = model.getRichText();
            setRoomid(model.getRoomid());
            SpannableStringBuilder spanbuff = RichTextParse.parse(context, richMessages);
            giftText.setText(spanbuff);
            // Measured from the plain string with the TextView's paint, so span styling does not
            // affect the width.
            float measureText = giftText.getPaint().measureText(spanbuff.toString());
            ImageLoader.loadImage(giftIcon,
                    DomainConfig.getGiftUrl(model.getGiftId()),
                    R.color.transparent);
            textWidth = (int) (measureText + 10);
            // The denominator is the whole travel (text plus screen minus 45dp). Example at
            // density 3: textWidth 400, screenWidth 1080 gives 14000 / (400 + 945) = 10 ms per
            // pixel.
            pixelDuration = 14000 / Math.abs(-textWidth - (screenWidth - ScreenUtil.dip2px(45)));
            scrollAnimator = ObjectAnimator.ofFloat(textLayout, "translationX",
                    screenWidth - ScreenUtil.dip2px(45), ScreenUtil.dip2px(5 + 5)
            );
            scrollAnimator.setInterpolator(new LinearInterpolator());
            // Continuing the example: |15 - (1080 - 75)| = 990 px, so the slide-in lasts 9900 ms.
            scrollAnimator.setDuration(pixelDuration * Math.abs(ScreenUtil.dip2px(5) - (screenWidth - ScreenUtil.dip2px(25))));
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The text is held still for 3 seconds before loopRunnable scrolls it away.
                    textLayout.postDelayed(loopRunnable, 3000);
                }
            });
            scrollAnimator.start();
        } else {
            // Queue exhausted: cancel animations, clear the queue, hide the view and clear roomId.
            reset();
        }
    }

    public void setRoomid(String string) {
        roomId = string;
    }
}
