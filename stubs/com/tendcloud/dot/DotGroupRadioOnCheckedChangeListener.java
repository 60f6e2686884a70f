package com.tendcloud.dot;

import android.widget.RadioGroup;

/** Stand-in for TalkingData's radio-group-tracking wrapper (an analytics service, not served): passes each change on. */
public class DotGroupRadioOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    private final RadioGroup.OnCheckedChangeListener listener;

    private DotGroupRadioOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** A listener that calls listener; null for null. */
    public static RadioGroup.OnCheckedChangeListener getOnCheckChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        return listener == null ? null : new DotGroupRadioOnCheckedChangeListener(listener);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        listener.onCheckedChanged(group, checkedId);
    }
}
