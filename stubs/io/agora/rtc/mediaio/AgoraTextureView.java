package io.agora.rtc.mediaio;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for Agora's remote video view (the SDK is not served): a plain TextureView that takes
 * the settings it is given and hands out blank frames of the size asked for.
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

    /** The frame shown, at that size: no video reaches this stand-in, so a blank frame. */
    @Override
    public Bitmap getBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
