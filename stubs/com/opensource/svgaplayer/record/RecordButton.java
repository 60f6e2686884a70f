package com.opensource.svgaplayer.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the SVGA library's record button (not served): a plain view whose clicks toggle
 * between recording (state 1) and stopped (state 0), telling the listener each time.
 */
public class RecordButton extends View {
    private a_2 listener;
    private boolean recording;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnRecordStateChangedListener(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        recording = !recording;
        if (listener != null) {
            listener.a(recording ? 1 : 0);
        }
        return super.performClick();
    }
}
