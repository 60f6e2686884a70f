/*
 * Clips an ImageView's drawable to a rounded rectangle. The image is drawn into an offscreen
 * layer, and then a precomputed mask bitmap is drawn over it with DST_IN, which keeps image pixels
 * only where the mask is opaque. The mask is rebuilt in onMeasure when the measured size changes
 * and in setRoundValue when the radii change. Until a positive size has been measured, nothing is
 * drawn.
 */
package com.zenroro.club.sv.base.ui.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenroro.club.sv.common.utils.LogUtil;

import com.axiaodiao.huacha.R;

public class RoundedImageView extends AppCompatImageView {
    private Paint paint = new Paint();
    private int radiusX;
    private int radiusY;
    /**
     * Last measured size. A mask is built only when it changes, and setRoundValue reuses it.
     */
    private int lastWidth;
    private int lastHeight;
    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap maskBitmap = null;
    private RectF maskRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
        initPaint();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
        // The x and y corner radii each default to 10dp.
        radiusX = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_radiusX, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        radiusY = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_radiusY, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        a.recycle();
    }

    private void initPaint() {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }

        // Without a mask (no positive size measured yet, or allocation failed) the view draws
        // nothing, not even the unclipped image.
        if (maskBitmap == null) {
            return;
        }

        int saveCount;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The layer confines the DST_IN pass to the image drawn into it, so the view's
            // background and anything behind it stay untouched.
            saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        } else {
            saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, 0);
        }

        canvas.save();
        Matrix imageMatrix = getImageMatrix();
        if (imageMatrix != null) {
            canvas.concat(imageMatrix);
        }
        drawable.draw(canvas);
        canvas.restore();

        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, null, maskRect, paint);
        // Cleared again so the shared paint has no transfer mode when createRoundMask reuses it to
        // draw the mask shape.
        paint.setXfermode(null);

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a first measure of 200x120 replaces lastWidth and lastHeight of 0 and builds a
        // 200x120 mask, while a later identical measure skips the rebuild.
        maskRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();

            if (lastWidth > 0 && lastHeight > 0) {
                createRoundMask(lastWidth, lastHeight);
            }
        }
    }

    public void setRoundValue(int radius) {
        radiusX = radiusY = radius;
        if (lastWidth > 0 && lastHeight > 0) {
            createRoundMask(lastWidth, lastHeight);
        }
        invalidate();
    }

    private void createRoundMask(int widthMeasureSpec, int heightMeasureSpec) {
        // The old mask is recycled and cleared first, so if the new allocation throws
        // OutOfMemoryError the field stays null and onDraw skips drawing.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        try {
            maskBitmap = Bitmap.createBitmap(widthMeasureSpec, heightMeasureSpec, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setColor(0x00000000);
            // The rounded shape is painted with the shared anti-aliased paint, and its opaque
            // pixels become the visible area. Pixels outside the corners stay transparent in the
            // ARGB_8888 bitmap.
            maskCanvas.drawRoundRect(new RectF(0, 0, widthMeasureSpec, heightMeasureSpec), radiusX, radiusY, paint);
        } catch (OutOfMemoryError err) {
            LogUtil.getInstance().error(err);
        }
    }
}
