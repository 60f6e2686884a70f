package com.dongtu.store;

import com.bumptech.glide.Glide;
import com.dongtu.sdk.widget.DTImageView;

/** Stand-in for the Dongtu sticker store (not served): shows the image it is given, through Glide. */
public class DongtuStore {

    /** Loads the image at content (its address) into view at width x height. */
    public static void loadImageInto(DTImageView view, String content, String imageId, int width, int height) {
        Glide.with(view.getContext()).load(content).override(width, height).into(view);
    }
}
