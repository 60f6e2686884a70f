/*
 * Renders a single red-bag page: the sender's photo, nickname, title and task text, plus either a
 * snatched marker or an action button that shows a countdown or a snatch label. bind fills the
 * views from one bag and picks the state. Only position 0 runs a live CountDownTimer; other
 * positions show a fixed time and stay disabled. The canSnatch flag gates the action button, so
 * taps during a countdown do nothing. The ItemActionListener set in bind receives snatch and
 * task-tip taps, and the timer is cancelled both on rebind and when the view detaches from its
 * window.
 */
package com.zenroro.club.sv.room.view.redbag;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.RedBagListResponse;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tendcloud.dot.DotOnclickListener;

public class RedBagListItemLayout extends RelativeLayout {

    /**
     * onSnatchClick receives the bag id stored by bind. onTaskTipClick fires only for bags whose
     * task id is 2.
     */
    public interface ItemActionListener {

        void onSnatchClick(int bagId);
        void onTaskTipClick();
    }

    private int bagId;
    /**
     * Whether the action button may trigger a snatch. It is changed only through setCanSnatch, so
     * the flag and the visible label stay in step.
     */
    private boolean canSnatch;

    private ImageView photoView;
    private TextView nicknameView;
    private TextView titleView;
    private TextView tipsView;
    private View snatchedView;
    private View actionButton;

    private TextView snatchView;
    private TextView timerView;
    /**
     * At most one timer exists per item. It is cancelled before each rebind and on detach.
     */
    private CountDownTimer countDownTimer;

    private ItemActionListener listener;

    public RedBagListItemLayout(Context context) {
        this(context, null, 0);
    }

    public RedBagListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedBagListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {

        // Inflates straight into this layout, so the views found below are children of this item.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_red_bag_list_item_layout, this);
        photoView = layout.findViewById(R.id.dialog_red_bag_item_photo);
        nicknameView = layout.findViewById(R.id.dialog_red_bag_item_nickname);
        titleView = layout.findViewById(R.id.dialog_red_bag_item_title);
        tipsView = layout.findViewById(R.id.dialog_red_bag_item_tips);
        snatchedView = layout.findViewById(R.id.dialog_red_bag_item_snatched);
        actionButton = layout.findViewById(R.id.dialog_red_bag_item_btn);
        snatchView = layout.findViewById(R.id.dialog_red_bag_item_snatch);
        timerView = layout.findViewById(R.id.dialog_red_bag_item_timer);

        actionButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored during a countdown and before bind has supplied a listener.
                if (canSnatch && listener != null) {
                    listener.onSnatchClick(bagId);
                }
            }
        }));
    }

    public void bind(RedBagListResponse.RedBag redBag, int pos, ItemActionListener l) {

        // Cancelling the old timer first stops a previous countdown from enabling the snatch for a
        // newly bound bag.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // A null bag returns after the timer is cleared, leaving the previous texts, listener and
        // bag id in place.
        if (redBag == null)
            return;

        listener = l;
        bagId = redBag.getId();
        ImageLoader.loadImage(photoView, redBag.getAppface());
        // Empty strings leave whatever text the view already had rather than clearing it.
        if (!TextUtils.isEmpty(redBag.getNickname()))
            nicknameView.setText(redBag.getNickname());
        if (!TextUtils.isEmpty(redBag.getTitle()))
            titleView.setText(redBag.getTitle());
        if (!TextUtils.isEmpty(redBag.getTasktitle()))
            tipsView.setText(redBag.getTasktitle());

        // A snatched value of 1 hides the action button entirely and shows the snatched marker
        // instead.
        if (redBag.getSnatched() == 1) {
            snatchedView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
        } else {
            snatchedView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);


            int countdown = redBag.getCountdown();
            if (pos == 0) {
                if (countdown <= 0) {
                    setCanSnatch(true);
                } else {
                    setCanSnatch(false);
                    // The countdown is in seconds. For example, 30 makes a 30,000 ms timer that
                    // ticks every second. Each tick formats the remaining time plus one second,
                    // and onFinish shows the one-second value before enabling the snatch.
                    countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            timerView.setText(TimeUtil.formatTime(millisUntilFinished + 1000));
                        }

                        @Override
                        public void onFinish() {
                            timerView.setText(TimeUtil.formatTime(1000));
                            setCanSnatch(true);
                        }


                    };
                    countDownTimer.start();
                }
            } else {
                // Pages after the first show their remaining time without ticking, and nothing
                // here ever enables their snatch.
                timerView.setText(TimeUtil.formatTime(countdown * 1000));
                setCanSnatch(false);
            }

        }

        //任务类型为2时提示文字可点击
        if (redBag.getTaskid() == 2) {
            // The tip's click listener is replaced on every bind, so it always reports through the
            // latest listener.
            tipsView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onTaskTipClick();
                }
            }));
        } else {
            // Both calls are needed, because setting a click listener makes the view clickable and
            // passing null does not undo that.
            tipsView.setOnClickListener(null);
            tipsView.setClickable(false);
        }


    }

    /**
     * Shows the snatch label or the timer, never both, according to the flag.
     */
    private void setCanSnatch(boolean canSnatch) {
        this.canSnatch = canSnatch;
        if (canSnatch) {
            snatchView.setVisibility(View.VISIBLE);
            timerView.setVisibility(View.GONE);
        } else {
            snatchView.setVisibility(View.GONE);
            timerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer when the page leaves the window, so no more ticks update its views after
        // the dialog closes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
