package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/* Stand-in for the NetEase NIM UIKit's BaseZoomableImageView (outside code). */
public class BaseZoomableImageView extends ImageView {

    public BaseZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Drops the image shown. */
    public void clear() {
        setImageDrawable(null);
    }
}
