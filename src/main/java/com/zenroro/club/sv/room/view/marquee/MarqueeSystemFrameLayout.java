/*
 * Plays system marquee messages one after another. The whole view slides in from the right, the
 * text scrolls left if it is wider than the screen minus 60dp, and then the view slides out to the
 * left. The playing flag lets showMarquee run only one sequence at a time. Each sequence ends in
 * slideOut, which clears the flag and calls showMarquee for the next queued message. When the
 * queue is empty, prepareNext calls reset, which hides the view and clears the flag so a later
 * addMessage starts playback again.
 */
package com.zenroro.club.sv.room.view.marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.gift.widget.SlideAnimations;
import com.zenroro.club.sv.room.bean.MarqueeMessage;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RichTextParse;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class MarqueeSystemFrameLayout extends FrameLayout {
    /**
     * 状态
     */
    private boolean playing;
    /**
     * 滚动前动画
     */
    private ObjectAnimator holdAnimator;
    /**
     * 滚动动画
     */
    private ObjectAnimator scrollAnimator;
    /**
     * Holds whichever whole-view slide, in or out, is currently running, so reset can cancel it.
     */
    private ObjectAnimator slideAnimator;

    /**
     * 消息队列
     */
    private final Deque<MarqueeMessage> messageQueue = new LinkedList<>();


    private View parentView;
    private Context context;
    private LinearLayout textLayout;
    private TextView textView;

    /**
     * Pixel width of the current message's plain text, set in prepareNext and read by startScroll.
     */
    private int textWidth;
    private int screenWidth;


    public MarqueeSystemFrameLayout(Context context) {
        this(context, null);
    }

    public MarqueeSystemFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeSystemFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = (int) ScreenMetrics.screenWidth;
        View root = LayoutInflater.from(context).inflate(R.layout.room_marquee_system_layout, this, true);
        parentView = root.findViewById(R.id.room_marquee_system_parent);
        textLayout = (LinearLayout) root.findViewById(R.id.room_marquee_system_text_layout);
        textLayout.getLayoutParams().width = (int) ScreenMetrics.screenWidth;
        textView = (TextView) root.findViewById(R.id.room_marquee_system_text);
    }

    public MarqueeMessage getHead() {
        return messageQueue.pollFirst();
    }

    /**
     * 播放完清空所有队列数据
     */
    public void reset() {
        // Each animator loses its listeners before cancel, since cancel still delivers
        // onAnimationEnd and would otherwise continue the chain into startScroll, slideOut or
        // showMarquee.
        if (holdAnimator != null) {
            holdAnimator.removeAllListeners();
            holdAnimator.cancel();
        }
        if (scrollAnimator != null) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.cancel();
        }
        if (slideAnimator != null) {
            slideAnimator.removeAllListeners();
            slideAnimator.cancel();
        }
        clearQueue();
        setVisibility(INVISIBLE);
        // Clearing the flag lets the next addMessage start a new sequence.
        playing = false;
    }

    public void addMessage(MarqueeMessage item) {
        LogUtil.getInstance().debug("addItem:" + item);
        synchronized (messageQueue) {
            messageQueue.add(item);
        }
        // Returns at once while a sequence is playing; the queued item is then picked up when
        // slideOut finishes.
        showMarquee();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    private void clearQueue() {
        if (!messageQueue.isEmpty()) {
            messageQueue.clear();
        }
    }

    private boolean prepareNext() {
        MarqueeMessage model = getHead();
        LogUtil.getInstance().debug("setData:" + model);
        if (model != null) {
            // Each message sets its own background resource on the frame.
            parentView.setBackgroundResource(model.getBgResId());
            List<RichMessage> richMessages = model.getRichText();
            SpannableStringBuilder spanBuff = RichTextParse.parse(context, richMessages);
            textView.setText(spanBuff);
            // Measured without span styling; startScroll compares it with the screen width minus
            // 60dp.
            textWidth = (int) textView.getPaint().measureText(spanBuff.toString());
            // 复位回去
            textLayout.setTranslationX(0f);
            return true;
        } else {
            reset();
            // Returning false tells showMarquee not to animate; reset has already cleared playing.
            return false;
        }
    }

    /**
     * 展示下一条跑马灯消息
     */
    private void showMarquee() {
        LogUtil.getInstance().debug("showMarquee:" + playing);
        if (playing) {
            return;
        }
        // Set before prepareNext; if the queue turns out to be empty, reset clears it again.
        playing = true;
        if (prepareNext()) {
            setVisibility(VISIBLE);
            // Slides the whole view from one screen width to the right into place over 1 s,
            // decelerating, and then starts the text scroll.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX",
                    screenWidth, 0).setDuration(1000L);
            animator.setInterpolator(new DecelerateInterpolator(1.3f));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    startScroll();
                }
            });
            slideAnimator = animator;
            animator.start();
        }
    }

    /*
     * 开始滚动内容
     */
    private void startScroll() {
        int toValue;
        // Text that fits within the screen minus 60dp stays put (toValue 0). Longer text moves
        // left until its end is 60dp from the right edge. Example at density 3: screen 1080, text
        // 1200 gives 1080 - 180 - 1200 = -300.
        if (textWidth <= screenWidth - ScreenUtil.dip2px(60)) {
            toValue = 0;
        } else {
            toValue = screenWidth - ScreenUtil.dip2px(60) - textWidth;
        }
        // Runs from 0 to 0 over 500 ms, keeping the text at its start position.
        holdAnimator = ObjectAnimator.ofFloat(textLayout, "translationX", 0, 0);
        holdAnimator.setInterpolator(new LinearInterpolator());
        holdAnimator.setDuration(500);
        scrollAnimator = ObjectAnimator.ofFloat(textLayout, "translationX", 0, toValue);
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.setDuration(4000);
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 这是最后一个动画
                slideOut();
            }
        });
        // Only scrollAnimator has a listener, so its end alone leads to slideOut; with toValue 0
        // the full 4000 ms still passes before that.
        SlideAnimations.playTogether(holdAnimator, scrollAnimator).start();
    }


    /**
     * 划出动画
     */
    private void slideOut() {
        // Moves the whole view one screen width to the left over 1 s, accelerating. The next
        // slide-in starts from the right, so this offset is not undone here.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this,
                "translationX", 0, -screenWidth).setDuration(1000L);
        animator.setInterpolator(new AccelerateInterpolator(1.6f));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag before showMarquee lets it take the next message, or hide the
                // view through reset when none is left.
                playing = false;
                showMarquee();
            }
        });
        slideAnimator = animator;
        animator.start();
    }
}
