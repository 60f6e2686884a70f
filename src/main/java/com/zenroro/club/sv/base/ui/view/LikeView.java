/*
 * Both entry points go through setCheckedWithoutAnimator, which cancels any running pop and resets
 * the scale first, so a quick second tap never leaves the heart half-scaled. toggle then shrinks
 * the view and animates it back, but only when the new state is checked.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The like heart over a post's love icon: checked it shows a filled heart, unchecked nothing.
 * toggle() flips it with a pop; setCheckedWithoutAnimator sets it at once.
 */
public class LikeView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private boolean checked;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF4D6A"));
    }

    public void toggle() {
        setCheckedWithoutAnimator(!checked);
        if (checked) {
            setScaleX(0.3f);
            setScaleY(0.3f);
            // From 30% to full size over 300 ms; unchecking is not animated.
            animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
    }

    public void setCheckedWithoutAnimator(boolean checked) {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!checked) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        heart.reset();
        heart.moveTo(w / 2, h * 0.9f);
        // The two cubic curves run from the bottom tip up the left lobe to a notch at a quarter of
        // the height, then down the right lobe back to the tip.
        heart.cubicTo(-w * 0.2f, h * 0.35f, w * 0.3f, -h * 0.1f, w / 2, h * 0.25f);
        heart.cubicTo(w * 0.7f, -h * 0.1f, w * 1.2f, h * 0.35f, w / 2, h * 0.9f);
        canvas.drawPath(heart, paint);
    }
}
