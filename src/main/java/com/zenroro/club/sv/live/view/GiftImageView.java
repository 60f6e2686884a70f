/*
 * ImageView for gift icons that shows either a drawable resource directly or a URL loaded through
 * Glide, with a placeholder icon while the load runs. It also keeps an array of frame resource ids
 * and an inner frame runnable that steps through them.
 */
package com.zenroro.club.sv.live.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class GiftImageView extends ImageView {

    private int[] resIds;

    /**
     * Kept from the constructor for resource lookups and for reaching the application context in
     * Glide calls.
     */
    private Context context;

    public GiftImageView(Context context) {
        this(context, null, 0);
    }

    public GiftImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new FrameAnimator();
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setResIds(int[] resIds) {
        this.resIds = resIds;
    }

    public void setSrcImg(int resId){
        setImageDrawable(context.getResources().getDrawable(resId));
    }

    public void setSrcImg(String url) {
        // The application context ties the request to the app's lifetime rather than to an
        // activity.
        RequestBuilder<Drawable> builder = Glide.with(context.getApplicationContext()).load(url);
        // dontAnimate shows the result without a crossfade, and DiskCacheStrategy.ALL keeps both
        // the downloaded and the decoded image on disk.
        builder.apply(new RequestOptions().placeholder(R.drawable.default_im_gift_icon).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL));
        builder.into(this);
    }


    private class FrameAnimator {
        private int frameIndex = 0;

        private Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                if (GiftImageView.this.resIds != null) {
                    setImageDrawable(context.getResources().getDrawable(GiftImageView.this.resIds[frameIndex]));
                    // After the last frame the index wraps to 0, and the runnable reposts itself
                    // every 150 ms whether or not frames are set.
                    if (++frameIndex >= GiftImageView.this.resIds.length){
                        frameIndex = 0;
                    }
                }
                postDelayed(frameRunnable, (long)( 150));
            }
        };
    }

}
