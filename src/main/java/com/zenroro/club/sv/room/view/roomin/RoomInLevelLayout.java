/*
 * Shows a banner with a user's level badge, nickname and a message, slides it in from the left and
 * hides it again after a delay. The constructors all run initViews, which inflates the layout and
 * looks up the views that show and hide use. Each show call makes the view visible, cancels any
 * pending hide, fills the views and starts a slide animation. The start of that slide posts
 * hideTask for showDuration ms, while hide cancels that task and removes the banner at once.
 */
package com.zenroro.club.sv.room.view.roomin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.gift.widget.SlideAnimations;
import com.zenroro.club.sv.util.CommonUtils;

public class RoomInLevelLayout extends LinearLayout {

    private Context context;
    /**
     * Milliseconds from the start of the slide animation to hideTask running, so 3000 keeps the
     * banner up for three seconds after it begins moving in.
     */
    private int showDuration = 3000;
    private TextView levelText;
    private TextView nicknameText;
    private TextView royalMsgText;
    private LinearLayout parentLayout;

    /**
     * Posted on this view's own message queue, which is why removeCallbacks(hideTask) in show and
     * hide can cancel it.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public RoomInLevelLayout(Context context) {
        super(context);
        initViews(context);
    }

    public RoomInLevelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RoomInLevelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoomInLevelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public void hide() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    private void initViews(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.roomin_level_layout, this, true);

        parentLayout = view.findViewById(R.id.room_in_level_parent);
        levelText = view.findViewById(R.id.room_in_level_text);
        nicknameText = view.findViewById(R.id.room_in_level_nickname);
        royalMsgText = view.findViewById(R.id.room_in_level_royal_msg);
    }

    public void show(int sex, int level, String nickname, String color, String royalMsg) {
        setVisibility(VISIBLE);

        // Cancels a hide left over from an earlier show, so a second call within three seconds is
        // not cut short; the new delay is posted when the new animation starts.
        removeCallbacks(hideTask);

        CommonUtils.setLevelBadge(levelText, sex, level);

        // Only these five color names change the background; any other value, including null,
        // keeps whatever background was set before.
        if ("green".equals(color)) {
            parentLayout.setBackground(context.getResources().getDrawable(R.drawable.roomin_boy_bg1));
        } else if ("blue".equals(color)) {
            parentLayout.setBackground(context.getResources().getDrawable(R.drawable.roomin_boy_bg2));
        } else if ("purple".equals(color)) {
            parentLayout.setBackground(context.getResources().getDrawable(R.drawable.roomin_boy_bg3));
        } else if ("red".equals(color)) {
            parentLayout.setBackground(context.getResources().getDrawable(R.drawable.roomin_boy_bg4));
        } else if ("pink".equals(color)) {
            parentLayout.setBackground(context.getResources().getDrawable(R.drawable.roomin_girl_bg));
        }

        // Overwrites the text of levelText with the level as decimal digits, e.g. level 12 shows
        // "12".
        levelText.setText(String.valueOf(level));
        nicknameText.setText(nickname);

        // An empty or null royalMsg falls back to a fixed default text.
        if (!TextUtils.isEmpty(royalMsg)) {
            royalMsgText.setText(royalMsg);
        } else {
            royalMsgText.setText("进入房间");
        }

        // Passes -getWidth() as the start offset; if the view has not been laid out yet,
        // getWidth() returns 0.
        ObjectAnimator showAnimator = SlideAnimations.slide(this,
                -getWidth(), 0.0f, 350, new OvershootInterpolator());
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Forces full opacity when the slide begins, whatever alpha the view had before.
                setAlpha(1.0f);

                // The hide timer starts with the animation rather than with the show call, so the
                // three seconds include the slide itself.
                postDelayed(hideTask, showDuration);
            }
        });
        showAnimator.start();
    }
}
