/*
 * Animates floating hearts rising from the bottom centre of the layout. addHeart is rate-limited
 * and adds an ImageView with one of seventeen random drawables. Each heart then runs a 500 ms
 * pop-in (alpha and scale from 0.2 to 1), followed by a 3 s move along a curve from
 * HeartPathEvaluator toward a random x at the top, fading as it goes. The view is removed when the
 * whole sequence ends. Path points depend on the size cached in onMeasure, so hearts must only be
 * added after the layout has been measured.
 */
package com.zenroro.club.sv.room.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.axiaodiao.huacha.R;

import java.util.Random;

public class RoomHeartLayout extends RelativeLayout {

    /**
     * Cached by onMeasure; randomPoint and the path start point read them.
     */
    private int measuredHeight;
    private int measuredWidth;
    private Interpolator[] interpolators;
    private Drawable[] heartDrawables;//爱心的Drawable数组
    private int heartWidth;
    private int heartHeight;
    private RelativeLayout.LayoutParams heartParams;//爱心的布局参数
    private Random random = new Random();
    /**
     * Time of the last accepted heart; 0 lets the first call through.
     */
    private long lastAddTime = 0;
    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    public RoomHeartLayout(Context context) {
        super(context);
        init();
    }

    public RoomHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoomHeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public RoomHeartLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        heartDrawables = new Drawable[17];

        Drawable d0 =  getResources().getDrawable(R.drawable.room_heart1);
        Drawable d1 =  getResources().getDrawable(R.drawable.room_heart2);
        Drawable d2 =  getResources().getDrawable(R.drawable.room_heart3);
        Drawable d3 =  getResources().getDrawable(R.drawable.room_heart4);
        Drawable d4 =  getResources().getDrawable(R.drawable.room_heart5);
        Drawable d5 =  getResources().getDrawable(R.drawable.room_heart6);
        Drawable d6 =  getResources().getDrawable(R.drawable.room_heart7);
        Drawable d7 =  getResources().getDrawable(R.drawable.room_heart8);
        Drawable d8 =  getResources().getDrawable(R.drawable.room_heart9);
        Drawable d9 =  getResources().getDrawable(R.drawable.room_heart10);
        Drawable d10 =  getResources().getDrawable(R.drawable.room_heart11);
        Drawable d11 =  getResources().getDrawable(R.drawable.room_heart12);
        Drawable d12 =  getResources().getDrawable(R.drawable.room_heart13);
        Drawable d13 =  getResources().getDrawable(R.drawable.room_heart14);
        Drawable d14 =  getResources().getDrawable(R.drawable.room_heart15);
        Drawable d15 =  getResources().getDrawable(R.drawable.room_heart16);
        Drawable d16 =  getResources().getDrawable(R.drawable.room_heart17);
        heartDrawables[0] = d0;
        heartDrawables[1] = d1;
        heartDrawables[2] = d2;
        heartDrawables[3] = d3;
        heartDrawables[4] = d4;
        heartDrawables[5] = d5;
        heartDrawables[6] = d6;
        heartDrawables[7] = d7;
        heartDrawables[8] = d8;
        heartDrawables[9] = d9;
        heartDrawables[10] = d10;
        heartDrawables[11] = d11;
        heartDrawables[12] = d12;
        heartDrawables[13] = d13;
        heartDrawables[14] = d14;
        heartDrawables[15] = d15;
        heartDrawables[16] = d16;
        // Every heart gets two thirds of the first drawable's intrinsic size, e.g. 90x90 becomes
        // 60x60, whichever drawable it shows.
        heartHeight = d0.getIntrinsicHeight()*2/3;
        heartWidth = d0.getIntrinsicWidth() * 2 / 3;
        // One LayoutParams instance is shared by all hearts; it places them at bottom centre until
        // the path animation sets x and y directly.
        heartParams = new LayoutParams(heartWidth, heartHeight);
        heartParams.addRule(CENTER_HORIZONTAL, TRUE);
        heartParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        // Four interpolators, one picked at random per heart to vary the motion.
        interpolators = new Interpolator[4];
        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;
    }

    private AnimatorSet createAppearAnimator(View target) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(alphaAnim, scaleXAnim, scaleYAnim);
        set.setTarget(target);
        return set;
    }

    public void addHeart() {
        // Calls closer than 30 ms apart are dropped: after a heart at 1000 ms, a call at 1020 ms
        // is ignored and one at 1031 ms adds a heart.
        if (System.currentTimeMillis() - lastAddTime < 30) {
            return;
        }
        lastAddTime = System.currentTimeMillis();
        ImageView heart = new ImageView(getContext());
        // nextInt over the array length yields 0 to 16, so every drawable can appear.
        heart.setImageDrawable(heartDrawables[random.nextInt(heartDrawables.length)]);
        heart.setLayoutParams(heartParams);
        addView(heart);
        Animator set = createHeartAnimator(heart);
        set.addListener(new RemoveOnEndListener(heart));
        set.start();
    }

    private Animator createHeartAnimator(final View target) {
        AnimatorSet set = createAppearAnimator(target);
        ValueAnimator bezierValueAnimator = createPathAnimator(target);
        AnimatorSet heartSet = new AnimatorSet();
        heartSet.playSequentially(set);
        heartSet.playSequentially(set, bezierValueAnimator);
        // The randomly chosen interpolator is applied to the set's child animations, replacing the
        // linear ones set inside.
        heartSet.setInterpolator(interpolators[random.nextInt(4)]);
        heartSet.setTarget(target);
        return heartSet;
    }

    private ValueAnimator createPathAnimator(final View target) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(
                new HeartPathEvaluator(randomPoint(2), randomPoint(1)),
                new PointF((measuredWidth - heartWidth) / 2, (measuredHeight - heartHeight)),
                new PointF((random.nextInt(getWidth())), 0));
        valueAnimator.addUpdateListener(new HeartUpdateListener(target));
        valueAnimator.setTarget(target);
        valueAnimator.setDuration(3000);
        return valueAnimator;
    }

    private PointF randomPoint(int wave) {
        PointF pointF = new PointF();
        // x falls in [0, width - 100) and y in [0, height - 100) divided by wave, so wave 2 keeps
        // the point higher. With height 800 the point lies above 350 for wave 2 and above 700 for
        // wave 1. Both sizes must exceed 100, since nextInt throws on a bound that is not
        // positive.
        pointF.x = random.nextInt(measuredWidth - 100);
        pointF.y = random.nextInt((measuredHeight - 100)) / wave;
        return pointF;
    }

    private class HeartUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private View target;

        public HeartUpdateListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            PointF pointF = (PointF) valueAnimator.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            target.setAlpha(1 - valueAnimator.getAnimatedFraction());
        }
    }

    private class RemoveOnEndListener extends AnimatorListenerAdapter {

        private View v;

        public RemoveOnEndListener(View view) {
            v = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Runs when the whole appear-then-path set ends, so each heart view is removed from
            // the layout.
            RoomHeartLayout.this.removeView(v);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }
}
