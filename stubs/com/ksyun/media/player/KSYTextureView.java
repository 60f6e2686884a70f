package com.ksyun.media.player;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the KSYun player's KSYTextureView (the SDK is not served): a plain view playing through the stand-in player. */
public class KSYTextureView extends KSYPlayerView {
    public KSYTextureView(Context context) {
        super(context, null);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
