package io.agora.rtc.mediaio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for Agora's remote video view (the SDK is not served): a plain TextureView that takes
 * the settings it is given.
 */
public class AgoraTextureView extends TextureView {
    public AgoraTextureView(Context context) {
        super(context);
    }

    public AgoraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EGLContext sharedContext) {
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
    }
}
