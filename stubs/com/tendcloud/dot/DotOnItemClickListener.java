package com.tendcloud.dot;

import android.view.View;
import android.widget.AdapterView;

/** Stand-in for TalkingData's item-click-tracking wrapper (an analytics service, not served): passes each click on. */
public class DotOnItemClickListener implements AdapterView.OnItemClickListener {
    private final AdapterView.OnItemClickListener listener;

    private DotOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** A listener that calls listener; null for null. */
    public static AdapterView.OnItemClickListener getDotOnItemClickListener(AdapterView.OnItemClickListener listener) {
        return listener == null ? null : new DotOnItemClickListener(listener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemClick(parent, view, position, id);
    }
}
