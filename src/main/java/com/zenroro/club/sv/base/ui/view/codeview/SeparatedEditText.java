/*
 * An edit text that takes up to four digits and hides its own text and cursor. Instead, it draws
 * four square outlines across its width with each typed digit centred in its box. A TextWatcher
 * forwards each edit to the listener after it is applied, including deletions, and also calls
 * onChanged when the length is exactly four.
 */
package com.zenroro.club.sv.base.ui.view.codeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A code field drawn as a row of boxes, one digit in each. Every change is reported through
 * onTextChanged; once all boxes are filled, onChanged gets the whole code.
 */
public class SeparatedEditText extends AppCompatEditText {

    /**
     * This value caps the length through the filter, sets the number of boxes, and sets the length
     * that triggers onChanged.
     */
    private static final int MAX_LENGTH = 4;

    public interface TextChangedListener {
        void onTextChanged(CharSequence text);

        void onChanged(CharSequence text);
    }

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private TextChangedListener textChangedListener;

    public SeparatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        setCursorVisible(false);
        setBackground(null);
        // Transparent text hides the EditText's own drawing, so only the digits drawn in onDraw
        // show.
        setTextColor(Color.TRANSPARENT);
        setMinHeight((int) (56 * density));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener, edits go unreported; a listener set later hears only later
                // edits.
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s);
                    // This fires whenever an edit leaves four characters, so deleting a digit and
                    // typing it again reports the code a second time.
                    if (s.length() == MAX_LENGTH) {
                        textChangedListener.onChanged(s);
                    }
                }
            }
        });
    }

    public void setTextChangedListener(TextChangedListener listener) {
        textChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / MAX_LENGTH;
        // Boxes are 80% of the smaller of the cell width and the view height; for example, a 400
        // by 56 view gives 100 px cells and 44.8 px squares.
        float size = Math.min(cell, getHeight()) * 0.8f;
        CharSequence text = getText();
        for (int i = 0; i < MAX_LENGTH; i++) {
            float cx = cell * i + cell / 2;
            float cy = getHeight() / 2f;
            box.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            canvas.drawRect(box, boxPaint);
            if (text != null && i < text.length()) {
                canvas.drawText(String.valueOf(text.charAt(i)), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }
}
