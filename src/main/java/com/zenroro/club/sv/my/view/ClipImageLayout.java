/*
 * Hosts an ImageView driven by one shared Matrix and draws a shaded overlay with a bordered frame
 * above it. onSizeChanged computes the frame from the padding and proportion. setImageDrawable
 * decodes a downsampled bitmap, and show and fitToFrame scale it to cover the frame. Drags and
 * pinches edit the matrix in place, and each change goes through applyMatrix, which clamps it.
 * clip() replays the same matrix onto a frame-sized bitmap, so the output matches the screen. The
 * frame is recomputed only in onSizeChanged, so the two setters take effect once the view is sized
 * or resized.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * An image under a clip frame: the frame spans the width less the horizontal padding, in the
 * given proportion, centred. The image can be dragged and pinch-zoomed but always covers the
 * frame; clip() returns the part inside the frame.
 */
public class ClipImageLayout extends FrameLayout {

    private final ImageView imageView;
    /**
     * Maps pixels of the shown bitmap to view coordinates; display, gestures and clip() all use
     * this one instance.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Empty until the first onSizeChanged; fitToFrame and clip() treat an empty frame as not
     * ready.
     */
    private final RectF frame = new RectF();
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    private int proportionWidth = 1;
    private int proportionHeight = 1;
    /**
     * The decoded file, kept unrotated so each rotation starts from it rather than from an earlier
     * rotation.
     */
    private Bitmap original;
    /**
     * The bitmap currently displayed and clipped: original or a rotated copy of it.
     */
    private Bitmap shown;
    /**
     * Last touch position, so each move is measured from the previous event.
     */
    private float lastX;
    private float lastY;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ScreenUtil.dip2px(1));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (shown == null) {
                    return true;
                }
                // Scales about the fingers' focus point; applyMatrix then undoes any shrink that
                // would leave the frame uncovered.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /** The frame's distance from the left and right edges, in dp. */
    public void setHorizontalPadding(int dp) {
        // Converted to px once; the frame picks it up on the next onSizeChanged.
        horizontalPadding = ScreenUtil.dip2px(dp);
        requestLayout();
    }

    /**
     * The frame's width-to-height ratio, e.g. 3 and 4 give a frame 4/3 as tall as it is wide.
     */
    public void setProportion(int width, int height) {
        proportionWidth = width;
        proportionHeight = height;
        requestLayout();
    }

    /** Shows the image file at path, scaled down to at most 1280 px a side. */
    public void setImageDrawable(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. A 4000×3000 image tries 1, 2 and 4
        // (4000, 2000, 1000 px), stops at 4 and decodes at about 1000×750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        original = BitmapFactory.decodeFile(path, options);
        show(original);
    }

    /** Turns the image to degrees from how it was loaded. */
    public void setRotaingImageView(int degrees) {
        if (original == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        // The angle is absolute, because original is never replaced: calling with 90 twice still
        // shows a 90° turn. Each call builds a new filtered bitmap.
        show(Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), rotation, true));
    }

    /** The part of the image inside the frame, or null before an image is shown. */
    public Bitmap clip() {
        if (shown == null || frame.isEmpty()) {
            return null;
        }
        // The output is the frame's size in view pixels, truncated to ints, not its size in
        // source-image pixels.
        Bitmap bitmap = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the frame's top-left to the bitmap origin, then draws the image with the same
        // matrix as on screen.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(shown, matrix, null);
        return bitmap;
    }

    private void show(Bitmap bitmap) {
        shown = bitmap;
        imageView.setImageBitmap(bitmap);
        // Every new bitmap resets the zoom and offset.
        fitToFrame();
    }

    private void fitToFrame() {
        if (shown == null || frame.isEmpty()) {
            return;
        }
        // Takes the larger ratio so the image covers the frame on both axes. For a 600×600 frame
        // and a 1200×800 image, max(0.5, 0.75) = 0.75 gives 900×600.
        float scale = Math.max(frame.width() / shown.getWidth(), frame.height() / shown.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled image on the frame; in that example its left edge lands 150 px left
        // of the frame.
        matrix.postTranslate(frame.centerX() - shown.getWidth() * scale / 2, frame.centerY() - shown.getHeight() * scale / 2);
        applyMatrix();
    }

    /** Keeps the image at least as large as the frame and over all of it, then shows it. */
    private void applyMatrix() {
        // The whole image's bounds in view coordinates under the current matrix.
        RectF bounds = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        matrix.mapRect(bounds);
        float minScale = Math.max(frame.width() / bounds.width(), frame.height() / bounds.height());
        // Only enlarges. It scales about the frame centre and then maps the bounds again, since
        // they have changed.
        if (minScale > 1) {
            matrix.postScale(minScale, minScale, frame.centerX(), frame.centerY());
            bounds.set(0, 0, shown.getWidth(), shown.getHeight());
            matrix.mapRect(bounds);
        }
        // Pulls back whichever edge has moved inside the frame; because the image is now at least
        // frame-sized, at most one side per axis can be inside. E.g. a left edge 20 px inside the
        // frame gives dx = -20.
        float dx = bounds.left > frame.left ? frame.left - bounds.left : bounds.right < frame.right ? frame.right - bounds.right : 0;
        float dy = bounds.top > frame.top ? frame.top - bounds.top : bounds.bottom < frame.bottom ? frame.bottom - bounds.bottom : 0;
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
        imageView.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame spans the width less the padding on both sides, takes its height from the
        // proportion and is centred vertically. E.g. w = 1080 with 40 px padding at 1:1 gives
        // 1000×1000 from x 40 to 1040.
        float frameWidth = w - 2 * horizontalPadding;
        float frameHeight = frameWidth * proportionHeight / proportionWidth;
        frame.set(horizontalPadding, (h - frameHeight) / 2, w - horizontalPadding, (h + frameHeight) / 2);
        // Refits an image that is already shown to the new frame.
        fitToFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and the method always returns true, so the whole
        // gesture keeps coming here.
        scaleDetector.onTouchEvent(event);
        if (shown == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch in progress.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                break;
            default:
                break;
        }
        // Updated on every event, including ACTION_DOWN, so the first move is measured from where
        // the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the shade and border sit above the image.
        super.dispatchDraw(canvas);
        // Four rectangles shade everything but the frame: above it, below it, then left and right
        // strips within the frame's height.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, borderPaint);
    }
}
