package com.zenroro.club.sv.my.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenroro.club.sv.my.activity.PhotoClipActivity;

/**
 * Starts a square crop of an image for result REQUEST_CROP. The crop runs in the app's own clip
 * screen, which always clips a square, picks the output file itself and answers its path as
 * "path".
 */
public class ImageCrop {

    public static final int REQUEST_CROP = 6709;

    private final Uri source;

    private ImageCrop(Uri source) {
        this.source = source;
    }

    public static ImageCrop from(Uri source, Uri destination) {
        return new ImageCrop(source);
    }

    /** The clip screen's frame is square already. */
    public ImageCrop asSquare() {
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, PhotoClipActivity.class);
        intent.putExtra("path", source.getPath());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
