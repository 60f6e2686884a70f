/*
 * Supplies BannerView with one ImageView per Event. Each call builds a new full-size,
 * centre-cropped view and loads the event picture into it with Glide. A tap passes the event's
 * uri_type and uri_url to JumpHelper.
 */
package com.zenroro.club.sv.event.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenroro.club.sv.base.ui.view.banner.BannerView;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.jump.JumpHelper;

import java.lang.ref.WeakReference;

/**
 * Builds the pages of the event banner in rooms and chats: the event's picture, which opens the
 * event's target (uri_type, uri_url) when tapped.
 */
public class EventBannerFactory implements BannerView.BannerViewFactory<Event> {

    /**
     * Held strongly for the factory's lifetime. It is used both to create views and for Glide
     * requests, so Glide's loads follow this context's lifecycle.
     */
    private final Context context;

    public EventBannerFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(final Event event, int position, ViewGroup container) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(context).load(event.getImgUrl()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the context in a new WeakReference on each tap, because JumpHelper takes
                // one.
                JumpHelper.handleJump(new WeakReference<Context>(context), event.getUri_type(), event.getUri_url());
            }
        });
        return imageView;
    }
}
