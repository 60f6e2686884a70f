// Stand-in for SimplifySpan's SpecialImageUnit (not served): a bitmap, or an image fetched from a URL with the
// served Glide, drawn in the text at a given size, gravity and side padding.
package cn.iwgang.simplifyspan.unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class SpecialImageUnit extends BaseSpecialUnit {
    protected Bitmap bitmap;
    protected int width;
    protected int height;

    public SpecialImageUnit(Context context, Bitmap bitmap, int width, int height) {
        super("\uFFFC");
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    /** Fetches the image at url and redraws the text view once it has come. */
    public SpecialImageUnit(final TextView textView, String url, int width, int height) {
        this(textView.getContext(), null, width, height);
        Glide.with(textView.getContext().getApplicationContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                bitmap = resource;
                textView.invalidate();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    public SpecialImageUnit setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SpecialImageUnit setPaddingLeft(int padding) {
        paddingLeft = padding;
        return this;
    }

    public SpecialImageUnit setPaddingRight(int padding) {
        paddingRight = padding;
        return this;
    }

    /** Draws the unit's content in the box at left, top. */
    protected void drawContent(Canvas canvas, float left, float top, Paint paint) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
        }
    }

    @Override
    public CharSequence build() {
        SpannableString s = new SpannableString(text);
        s.setSpan(new ReplacementSpan() {
            @Override
            public int getSize(Paint paint, CharSequence t, int start, int end, Paint.FontMetricsInt fm) {
                if (fm != null) {
                    Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                    int extra = height - (pfm.descent - pfm.ascent);
                    fm.ascent = pfm.ascent - Math.max(0, extra);
                    fm.descent = pfm.descent;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
                return paddingLeft + width + paddingRight;
            }

            @Override
            public void draw(Canvas canvas, CharSequence t, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                float imageTop = gravity == GRAVITY_TOP ? top : gravity == GRAVITY_CENTER ? top + (bottom - top - height) / 2f : bottom - height;
                drawContent(canvas, x + paddingLeft, imageTop, paint);
            }
        }, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
