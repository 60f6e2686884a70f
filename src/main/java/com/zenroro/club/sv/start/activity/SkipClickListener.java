/*
 * Skip button handler that cancels the pending timed jump, then leaves with no jump key, the same
 * route the timer takes.
 */
package com.zenroro.club.sv.start.activity;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final AdImageTarget target;

    SkipClickListener(AdImageTarget target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.callback.activity.handler.removeCallbacks(target.callback.activity.jumpRunnable);
        target.callback.activity.checkMinorLockAndJump(null, null);
    }
}
