/*
 * Attaches a Fresco controller for a gift that GiftResources.hasSvga accepts, and runs when
 * BigGiftPanel posts it. The AnimatedImageListener it installs starts the animation and schedules
 * the next gift. This task only picks the target view, plays music for gifts 46 and 84, and queues
 * the avatar load for gift 46.
 */
package com.zenroro.club.sv.room.view.gift;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.zenroro.club.sv.gift.util.GiftResources;
import com.zenroro.club.sv.liveroom.manager.ChatManager;
import com.zenroro.club.chat.tips.NimSessionHelper;

class GiftLoadTask implements Runnable {
    /**
     * Package-visible because AnimatedImageListener and CastleImageLoader read these fields.
     */
    final BigGiftPanel panel;
    final int giftId;

    final String fromAppface;//送礼物
    final String toAppface;//收礼物

    GiftLoadTask(BigGiftPanel panel, int giftId, String fromAppface, String toAppface) {
        this.panel = panel;
        this.giftId = giftId;
        this.fromAppface = fromAppface;
        this.toAppface = toAppface;
    }

    @Override
    public void run() {
        Uri uri = GiftResources.getGiftUri(giftId, NimSessionHelper.getAppContext());
        // With no URI, this clears loading and retries the queue 10 ms later, so this gift is
        // skipped.
        if (uri == null) {
            this.panel.loading = false;
            this.panel.postDelayed(this.panel.nextGiftRunnable, 10L);
        } else {
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setControllerListener(new AnimatedImageListener(this));
            AbstractDraweeController controller = controllerBuilder.setUri(uri).build();//加载连接
            // Gifts 48 and 50 play on nobleView and every other gift on giftWebpView, and
            // tryPlayNext watches both views.
            if (giftId == 48 || giftId == 50) {
                panel.nobleView.setController(controller);
            } else {
                panel.giftWebpView.setController(controller);
                if (giftId == 46) {
                    ChatManager.getInstance().playMusic(ChatManager.MusicType.CASTLE_MUSIC);
                    panel.post(new CastleImageLoader(this));
                } else if (giftId == 84) {
                    ChatManager.getInstance().playMusic(ChatManager.MusicType.SHOUHU_MUSIC);
                }
            }
        }
    }
}
