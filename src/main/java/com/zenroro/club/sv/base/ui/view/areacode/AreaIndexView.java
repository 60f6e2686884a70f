/*
 * A vertical strip of labels whose height is split into equal cells, one per label. onDraw centres
 * each label in its cell. onTouchEvent maps the finger's y to the same cells and calls the
 * listener only when the cell changes, while touchedIndex remembers the last reported cell until
 * the finger lifts or the gesture is cancelled. setIndexList swaps the labels and redraws.
 */
package com.zenroro.club.sv.base.ui.view.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of section letters beside the area list. Touching or sliding over a letter reports it
 * once to the listener.
 */
public class AreaIndexView extends View {

    public interface OnIndexSelectedListener {
        void onIndexSelected(String index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> indexList = new ArrayList<>();
    private OnIndexSelectedListener listener;
    /**
     * -1 means nothing has been reported in the current gesture, so the first touch always
     * reports.
     */
    private int touchedIndex = -1;

    public AreaIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexList(List<String> indexList) {
        this.indexList = indexList;
        invalidate();
    }

    public void setOnSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no labels the view declines the gesture, so it goes to other views.
        if (indexList.isEmpty()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            return true;
        }
        // Example: a height of 260 with 26 labels gives 10-pixel cells, and y 35 gives 35 / 260 *
        // 26 = 3.5, which truncates to cell 3.
        int index = (int) (event.getY() / getHeight() * indexList.size());
        // A finger slid above or below the view still maps to the first or last label instead of
        // an index out of range.
        index = Math.max(0, Math.min(indexList.size() - 1, index));
        if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onIndexSelected(indexList.get(index));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexList.isEmpty()) {
            return;
        }
        float cell = (float) getHeight() / indexList.size();
        for (int i = 0; i < indexList.size(); i++) {
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // below the cell centre and centres the glyphs vertically.
            float baseline = cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(indexList.get(i), getWidth() / 2f, baseline, paint);
        }
    }
}
