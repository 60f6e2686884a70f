/*
 * Chooses the image library by view type. A SimpleDraweeView goes to Fresco only through loadImage
 * and loadResource. Every other helper uses Glide for any view, including a drawee view.
 */
package com.zenroro.club.sv.util;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.common.util.UriUtil;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Loads a URL or a resource into an image view: Glide for a plain ImageView, Fresco for a
 * SimpleDraweeView (animated webp plays).
 */
public class ImageLoader {

    public static void loadImage(ImageView view, String url) {
        loadImage(view, url, 0);
    }

    public static void loadImage(ImageView view, String url, int placeholderRes) {
        if (view instanceof SimpleDraweeView) {
            // A zero placeholder leaves the drawee view's current placeholder as it is.
            if (placeholderRes != 0) {
                ((SimpleDraweeView) view).getHierarchy().setPlaceholderImage(placeholderRes);
            }
            ((SimpleDraweeView) view).setImageURI(url);
            return;
        }
        Glide.with(view).load(url).apply(new RequestOptions().placeholder(placeholderRes)).into(view);
    }

    public static void loadImage(ImageView view, String url, int widthPx, int heightPx) {
        Glide.with(view).load(url).apply(new RequestOptions().override(widthPx, heightPx)).into(view);
    }

    public static void loadCircle(ImageView view, String url) {
        Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }

    public static void loadBlurImage(ImageView view, String url) {
        // Blur radius 25, with the image downsampled by a factor of 3 before blurring.
        Glide.with(view).load(url).apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3))).into(view);
    }

    /**
     * Shows previewUrl until url has loaded.
     */
    public static void displayWithPreview(ImageView view, String url, String previewUrl) {
        // The preview is a separate Glide request used as a thumbnail; whichever finishes first
        // shows until the full image replaces it.
        Glide.with(view).load(url).thumbnail(Glide.with(view).load(previewUrl)).into(view);
    }

    public static void loadResource(ImageView view, int resId) {
        if (view instanceof SimpleDraweeView) {
            // Builds a Fresco resource URI whose path is the resource id in decimal, so Fresco can
            // decode and auto-play animated resources.
            Uri uri = new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(resId)).build();
            ((SimpleDraweeView) view).setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uri).setAutoPlayAnimations(true).build());
            return;
        }
        Glide.with(view).load(resId).into(view);
    }
}
