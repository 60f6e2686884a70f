/*
 * Handles the reply to the init-config request and decides when the start screen leaves. A network
 * failure or a non-success result shows a toast and schedules the timed jump after
 * splashDurationMs. A success with no data or no ad jumps at once. A success with an ad starts
 * loading the image into an AdImageTarget and schedules the same timed jump, which the skip or ad
 * click can cancel.
 */
package com.zenroro.club.sv.start.activity;

import android.graphics.drawable.Drawable;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.util.CommonUtils;

class InitConfigCallback extends ApiResponseHandler {
    final StartActivity activity;

    InitConfigCallback(StartActivity activity, Class cls) {
        super(cls);
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable throwable) {
        activity.handler.postDelayed(activity.jumpRunnable, (long) activity.splashDurationMs);
        CommonUtils.showToast(activity.getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(HttpBaseResponse httpBaseResponse) {
        // Only a result of 1 counts as success; any other value takes the toast-and-delay path at
        // the end.
        if (httpBaseResponse.getResult() == 1) {
            InitCfgResponse response = (InitCfgResponse) httpBaseResponse;
            if (response.getData() != null) {
                // The config is applied before the ad check, so it is stored even when no ad is
                // shown.
                LoginManager.getInstance().applyInitConfig(response.getData());
                if (response.getData().getAdx() != null) {
                    // Load the splash ad image; the delayed jump still fires if it is never clicked.
                    RequestBuilder<Drawable> request = Glide
                            .with(NimSessionHelper.getAppContext())
                            .load(response.getData().getAdx().getImg());
                    // RESOURCE caches the decoded image on disk rather than the original download.
                    request.apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
                    request.transition(DrawableTransitionOptions.withCrossFade());
                    request.into(new AdImageTarget(this, response));
                    activity.handler.postDelayed(activity.jumpRunnable, (long) activity.splashDurationMs);
                    return;
                }
            }
            // Reached when the data or its ad part is null, so the app moves on with no splash
            // delay.
            activity.checkMinorLockAndJump(null, null);
            return;
        }
        CommonUtils.showToast(httpBaseResponse.getMsg());
        // Leaves after the usual delay, as on a network failure.
        activity.handler.postDelayed(activity.jumpRunnable, (long) activity.splashDurationMs);
    }
}
