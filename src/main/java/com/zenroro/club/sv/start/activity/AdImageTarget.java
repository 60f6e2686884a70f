/*
 * Receives the splash ad image from Glide and shows it. Only then does it show the skip button and
 * make both the button and the image clickable. Both listeners reach the activity through the
 * callback and read the ad data from the response held here.
 */
package com.zenroro.club.sv.start.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.tendcloud.dot.DotOnclickListener;

class AdImageTarget extends SimpleTarget<Drawable> {
    final InitConfigCallback callback;
    final InitCfgResponse response;

    AdImageTarget(InitConfigCallback callback, InitCfgResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void onResourceReady(Drawable drawable,
            Transition<? super Drawable> transition) {
        // A null drawable leaves the default image in place but still enables skipping and the ad
        // click.
        if (drawable != null) {
            callback.activity.splashImage.setImageDrawable(drawable);
        }
        callback.activity.skipButton.setVisibility(View.VISIBLE);
        callback.activity.skipButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new SkipClickListener(this)));
        callback.activity.splashImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(new AdClickListener(this)));
    }
}
