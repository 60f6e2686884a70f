/*
 * Paints a white rounded box with a downward arrow behind the normal text. The constructor sizes
 * everything from arrow (6 dp) and pads the text so it sits inside the box, leaving an extra arrow
 * height at the bottom. onDraw builds the shape first and then lets the text view draw on top.
 */
package com.zenroro.club.sv.base.ui.view.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text in a speech bubble: a rounded box with a small arrow under its middle.
 */
public class BubbleTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bubble = new Path();
    private final RectF box = new RectF();
    private final float arrow;

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrow = 6 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        setTextColor(Color.DKGRAY);
        int pad = (int) (arrow * 1.5f);
        // At density 2, arrow is 12 px and pad is 18, giving padding of 18 left and right, 9 at
        // the top and 21 at the bottom.
        setPadding(pad, pad / 2, pad, (int) (pad / 2 + arrow));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        // The box ends one arrow height above the bottom, so the arrow tip lands on the view's
        // lower edge.
        float h = getHeight() - arrow;
        box.set(0, 0, w, h);
        bubble.reset();
        bubble.addRoundRect(box, arrow, arrow, Path.Direction.CW);
        bubble.moveTo(w / 2 - arrow, h);
        bubble.lineTo(w / 2, h + arrow);
        bubble.lineTo(w / 2 + arrow, h);
        bubble.close();
        canvas.drawPath(bubble, paint);
        super.onDraw(canvas);
    }
}
