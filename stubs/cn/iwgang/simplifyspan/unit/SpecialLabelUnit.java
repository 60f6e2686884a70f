// Stand-in for SimplifySpan's SpecialLabelUnit (not served): a text label drawn over a background bitmap in the text.
package cn.iwgang.simplifyspan.unit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

public class SpecialLabelUnit extends SpecialImageUnit {
    private final String label;
    private final int labelTextColor;
    private final float labelTextSize;
    private boolean bold;

    public SpecialLabelUnit(String text, int labelTextColor, float labelTextSize, Bitmap bitmap) {
        super(null, bitmap, bitmap.getWidth(), bitmap.getHeight());
        this.label = text;
        this.labelTextColor = labelTextColor;
        this.labelTextSize = labelTextSize;
    }

    public SpecialLabelUnit setLabelBgSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public SpecialLabelUnit useTextBold() {
        bold = true;
        return this;
    }

    @Override
    protected void drawContent(Canvas canvas, float left, float top, Paint paint) {
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), paint);
        Paint textPaint = new Paint(paint);
        textPaint.setColor(labelTextColor);
        textPaint.setTextSize(labelTextSize);
        textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(label, left + width / 2f, top + height / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
