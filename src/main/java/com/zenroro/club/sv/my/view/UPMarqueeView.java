/*
 * A ViewFlipper whose in animation slides the next line up from one full height below, and whose
 * out animation slides the current line up by its own height, each over 500 ms. setInfos replaces
 * all lines with white single-line TextViews and starts flipping only when there are at least two.
 * The pause between flips is ViewFlipper's own flip interval.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * One line at a time, scrolling up to the next after each flip interval.
 */
public class UPMarqueeView extends ViewFlipper {

    public UPMarqueeView(Context context) {
        this(context, null);
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    /**
     * The Y values are fractions of the view's own height: 1f is just below, 0 is in place and -1f
     * is just above. X stays at 0, so the motion is purely vertical.
     */
    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    /** Shows the lines, the first at once; flips only when there is more than one. */
    public void setInfos(List<String> infos) {
        // Flipping stops before the old lines are removed, so a new list of one line, or an empty
        // list, stays still rather than flipping over stale views.
        stopFlipping();
        removeAllViews();
        for (String info : infos) {
            TextView text = new TextView(getContext());
            text.setText(info);
            text.setTextColor(Color.WHITE);
            text.setSingleLine(true);
            text.setGravity(Gravity.CENTER_VERTICAL);
            addView(text);
        }
        if (infos.size() > 1) {
            startFlipping();
        }
    }
}
