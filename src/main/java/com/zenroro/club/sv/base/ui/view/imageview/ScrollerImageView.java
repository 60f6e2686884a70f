/*
 * Shows a bitmap resource scaled to the view's padded width. When siv_autoScroll is set, it pans
 * the bitmap upward by siv_scrollStep pixels every 15 ms through the image matrix, jumping back
 * once half the scaled height has been scrolled. The bitmap is decoded from siv_src at
 * construction, recycled on detach and decoded again on re-attach. onSizeChanged and re-attach
 * refit the matrix and restart scrolling. The first draw checks the bitmap against the canvas's
 * maximum bitmap size and re-decodes a smaller copy if it is larger.
 */
package com.zenroro.club.sv.base.ui.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenroro.club.sv.util.BitmapSaver;

import com.axiaodiao.huacha.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ScrollerImageView extends AppCompatImageView {
    /**
     * Read with a default of false in readAttributes, so it is never null after construction.
     */
    private Boolean autoScroll;
    private float scrollStep = 1F;
    private Bitmap sourceBitmap;
    private int drawableId = -1;
    /**
     * True once the current bitmap has been checked against the canvas limits. Reset when a new
     * bitmap is loaded on attach.
     */
    private boolean downsampled;
    private int frameDelay = 15; // in ms
    private float imageScale = 1F;
    /**
     * Total upward pan applied since the last reset, in view pixels, compared with maxScrollOffset
     * each frame.
     */
    private double scrollOffset = 0;
    private double maxScrollOffset = 0;

    public ScrollerImageView(Context context) {
        this(context, null);
    }

    public ScrollerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            Matrix m = getImageMatrix();
            // Translating by scrollOffset undoes the accumulated upward pans and restarts the
            // cycle. With scale 0.5 and a 2000px-tall bitmap, maxScrollOffset is 500, so a 1px
            // step loops after about 500 frames.
            if (scrollOffset >= maxScrollOffset) {
                m.postTranslate(0, (float) scrollOffset);
                scrollOffset = 0;
            } else {
                m.postTranslate(0, -scrollStep);
                scrollOffset += scrollStep;
            }
            setImageMatrix(m);
            invalidate();
            // Reposts itself, so the pan continues until stopScroll removes it.
            // onDetachedFromWindow does this before the bitmap is recycled.
            getHandler().postDelayed(this, frameDelay);
        }
    };

    public ScrollerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollerImageView);
        drawableId = array.getResourceId(R.styleable.ScrollerImageView_siv_src, -1);
        autoScroll = array.getBoolean(R.styleable.ScrollerImageView_siv_autoScroll, false);
        scrollStep = array.getFloat(R.styleable.ScrollerImageView_siv_scrollStep, 1F);
        //加载原始的位图
        Bitmap opbmp = BitmapFactory.decodeResource(context.getResources(), drawableId);
        // Only the result of processBitmap is stored. The decoded input is recycled afterwards
        // unless it is already recycled.
        sourceBitmap = BitmapSaver.processBitmap(opbmp, opbmp, true);
        if (opbmp != null && !opbmp.isRecycled()) {
            opbmp.recycle();
        }

        array.recycle();
    }

    private void fitBitmapToView() {
        if (sourceBitmap == null) {
            return;
        }
        setImageBitmap(sourceBitmap);
        setScaleType(ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // viewHeight holds the width inside the horizontal padding, and the scale fits the bitmap
        // width to it.
        int viewHeight = getWidth() - paddingLeft - paddingRight;
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        imageScale = (float) viewHeight / bitmapWidth;
        // Example: a 1080px padded width and a 540x2000 bitmap give scale 2.0 and a maximum pan of
        // 2000px, half of the 4000px scaled height.
        maxScrollOffset = imageScale * sourceBitmap.getHeight() / 2;
        matrix.setScale(imageScale, imageScale);
        setImageMatrix(matrix);
        // The new matrix has no translation, so the scroll count restarts from zero to stay in
        // step with it.
        scrollOffset = 0;
    }

    private void startScroll() {
        // Removing first stops repeated size changes or attaches from stacking several runnables
        // that would each advance the pan.
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, frameDelay);
    }

    private void stopScroll() {
        removeCallbacks(scrollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bitmap is recycled on detach, so it is loaded again when the view is re-attached.
        if (sourceBitmap == null && drawableId != -1) {
            Bitmap opbmp = BitmapFactory.decodeResource(getResources(), drawableId);
            sourceBitmap = BitmapSaver.processBitmap(opbmp, opbmp, true);
            if (opbmp != null && !opbmp.isRecycled()) {
                opbmp.recycle();
            }
            // A freshly decoded bitmap must be checked against the canvas limits again on the next
            // draw.
            downsampled = false;
            fitBitmapToView();
            if (autoScroll) startScroll();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmapToView();
        if (autoScroll) startScroll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The check needs the canvas's maximum bitmap size, which is read from the canvas here, so
        // it runs during drawing.
        downsampleIfNeeded(canvas);
    }

    private void downsampleIfNeeded(Canvas canvas) {
        if (!downsampled && sourceBitmap != null) {
            int maxHardwareBufferWidth = canvas.getMaximumBitmapWidth();
            int maxHardwareBufferHeight = canvas.getMaximumBitmapHeight();
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();

            if (bitmapWidth > maxHardwareBufferWidth
                    || bitmapHeight > maxHardwareBufferHeight) {
                float downsampleFactor = (float) Math.max(
                        Math.ceil((double) bitmapHeight / maxHardwareBufferHeight),
                        Math.ceil((double) bitmapWidth / maxHardwareBufferWidth));
                // Rounding up gives at least 2 when the bitmap is too large. For example, 5000x1000
                // against a 4096 limit gives max(1, 2) = 2.
                int sampleSize = (int) (downsampleFactor == 1 ? 2 : downsampleFactor);
                // The decoder rounds inSampleSize down to a power of two, so round it up to one.
                sampleSize = Integer.highestOneBit(sampleSize - 1) << 1;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoding to an in-memory JPEG at quality 100 gives BitmapFactory a stream to
                // decode with inSampleSize. JPEG keeps no transparency.
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] bitmapdata = baos.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(bitmapdata);
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = sampleSize;
                decodeOptions.inJustDecodeBounds = false;
                sourceBitmap = BitmapFactory.decodeStream(bais, null, decodeOptions);
                // Refits the matrix to the smaller bitmap, which also resets the scroll offset.
                fitBitmapToView();
            }
            // Set even when no downsampling was needed, so the check runs once per loaded bitmap.
            downsampled = true;
        }
    }
}
