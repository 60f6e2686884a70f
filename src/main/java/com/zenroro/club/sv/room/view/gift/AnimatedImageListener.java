/*
 * Handles the Fresco result of a gift image started by GiftLoadTask and moves the panel's big-gift
 * queue on from it. Both outcomes clear the panel's loading flag.
 */
package com.zenroro.club.sv.room.view.gift;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zenroro.club.sv.gift.util.GiftResources;

class AnimatedImageListener extends BaseControllerListener<ImageInfo> {
    final GiftLoadTask loadTask;

    AnimatedImageListener(GiftLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    /**
     * Only an animated result is started. The next gift is then posted after
     * GiftResources.getGiftCost(giftId) milliseconds, and playNextGift stops this animation when
     * that fires.
     */
    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
        super.onFinalImageSet(id, imageInfo, anim);
        this.loadTask.panel.loading = false;
        if (anim != null) {
            anim.start();
            this.loadTask.panel.postDelayed(this.loadTask.panel.nextGiftRunnable, GiftResources.getGiftCost(this.loadTask.giftId));
            // Gift 46 re-arms the avatar fades, now timed from the start of its animation.
            if (this.loadTask.giftId == 46) {
                this.loadTask.panel.removeCallbacks(this.loadTask.panel.castleFadeInRunnable);
                this.loadTask.panel.removeCallbacks(this.loadTask.panel.castleFadeOutRunnable);
                this.loadTask.panel.postDelayed(this.loadTask.panel.castleFadeInRunnable, 7000L);
                this.loadTask.panel.postDelayed(this.loadTask.panel.castleFadeOutRunnable, 11500L);
            }
        }
    }

    /**
     * A failure posts the next gift at once, so the queue keeps moving.
     */
    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        this.loadTask.panel.loading = false;
        this.loadTask.panel.post(this.loadTask.panel.nextGiftRunnable);
    }
}
