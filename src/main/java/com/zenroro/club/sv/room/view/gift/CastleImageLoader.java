/*
 * Loads the sender and receiver avatars of a GiftLoadTask into the panel's two castle photo views,
 * circle-cropped with Glide. BigGiftPanel's castle fade runnables then show and hide them.
 */
package com.zenroro.club.sv.room.view.gift;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.chat.tips.NimSessionHelper;

class CastleImageLoader implements Runnable {
    final GiftLoadTask loadTask;

    CastleImageLoader(GiftLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    /**
     * Posted by GiftLoadTask.run for gift 46. The two requests are independent, so one avatar can
     * appear without the other.
     */
    @Override
    public void run() {
        RequestBuilder<Drawable> builder = Glide.with(NimSessionHelper.getAppContext()).load(loadTask.fromAppface);
        RequestOptions options = new RequestOptions().placeholder(0).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        builder.apply(options);
        builder.into(loadTask.panel.castlePhoto1);
        RequestBuilder<Drawable> builder1 = Glide.with(NimSessionHelper.getAppContext()).load(loadTask.toAppface);
        RequestOptions options1 = new RequestOptions().placeholder(0).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        builder1.apply(options1);
        builder1.into(loadTask.panel.castlePhoto2);
    }
}
