package com.zenroro.club.sv.gift.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Horizontal slides of the room's banners (entry banners, marquees).
 */
public class SlideAnimations {

    /**
     * Moves the view along x from fromX to toX (translationX) in duration ms.
     */
    public static ObjectAnimator slide(View target, float fromX, float toX, long duration, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", fromX, toX);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * One set of the given animators, each starting when the one before ends, so a hold keeps the
     * view still before the next moves it.
     */
    public static AnimatorSet playTogether(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animators);
        return set;
    }
}
