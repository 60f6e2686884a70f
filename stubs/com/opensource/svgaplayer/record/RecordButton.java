package com.opensource.svgaplayer.record;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the SVGA library's record button (not served): a plain shape whose clicks toggle
 * between recording (state 1) and stopped (state 0), telling the listener each time. It shows a
 * pink dot when stopped and a red square while recording.
 */
public class RecordButton extends ImageView {
    private a_2 listener;
    private boolean recording;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        showState();
    }

    public void setOnRecordStateChangedListener(a_2 listener) {
        this.listener = listener;
    }

    private void showState() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(recording ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        shape.setColor(recording ? 0xFFE53935 : 0xFFFF3473);
        setImageDrawable(shape);
    }

    @Override
    public boolean performClick() {
        recording = !recording;
        showState();
        if (listener != null) {
            listener.a(recording ? 1 : 0);
        }
        return super.performClick();
    }
}
