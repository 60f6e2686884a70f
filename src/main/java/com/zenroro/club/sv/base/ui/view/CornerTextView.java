package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text chip: rounded corners, a fill colour and an outline in the text colour. The setters
 * chain.
 */
public class CornerTextView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public CornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);
    }

    public CornerTextView setStrokeWidth(int width) {
        background.setStroke(width, getCurrentTextColor());
        return this;
    }

    public CornerTextView setCornerRadius(int radius) {
        background.setCornerRadius(radius);
        return this;
    }

    public CornerTextView setFillColor(int color) {
        background.setColor(color);
        return this;
    }
}
