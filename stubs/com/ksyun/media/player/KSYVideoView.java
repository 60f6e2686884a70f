package com.ksyun.media.player;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the KSYun player's KSYVideoView (the SDK is not served): a plain view playing through the stand-in player. */
public class KSYVideoView extends KSYPlayerView {
    public KSYVideoView(Context context) {
        super(context, null);
    }

    public KSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
