/*
 * Handles a tap on the splash ad image by leaving the start screen with the ad's uri type and
 * parameter as the jump key and value.
 */
package com.zenroro.club.sv.start.activity;

import android.view.View;

import com.zenroro.club.sv.common.utils.LogUtil;

class AdClickListener implements View.OnClickListener {
    final AdImageTarget target;

    AdClickListener(AdImageTarget target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Cancels the timed jump first so the screen does not navigate twice.
        target.callback.activity.handler.removeCallbacks(target.callback.activity.jumpRunnable);
        LogUtil.getInstance().debug("adx", "getUri_type:" + target.response.getData().getAdx().getUri_type() + ",getUri_param:" + target.response.getData().getAdx().getUri_param());
        target.callback.activity.checkMinorLockAndJump(target.response.getData().getAdx().getUri_type(),
                target.response.getData().getAdx().getUri_param());
    }
}
