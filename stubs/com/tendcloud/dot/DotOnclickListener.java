package com.tendcloud.dot;

import android.view.View;

/** Stand-in for TalkingData's click-tracking wrapper (an analytics service, not served): passes each click on. */
public class DotOnclickListener implements View.OnClickListener {
    private final View.OnClickListener listener;

    private DotOnclickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /** A listener that calls listener; null for null. */
    public static View.OnClickListener getDotOnclickListener(View.OnClickListener listener) {
        return listener == null ? null : new DotOnclickListener(listener);
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
    }
}
