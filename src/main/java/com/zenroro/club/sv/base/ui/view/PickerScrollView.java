/*
 * Two fields carry the state: selected is the option in the middle, and offset is how far, in
 * pixels, the wheel has been dragged from it. Moves add to offset and step selected each time
 * offset passes half a row. Release zeroes offset, which snaps the wheel to the selected option.
 * onDraw places every option by its index distance from selected plus offset, and shrinks the text
 * toward the edges. setData and setSelected both reset the drag.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenroro.club.sv.bean.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of options: the selected one is drawn large in the middle, its neighbours smaller above
 * and below. Dragging moves the wheel, and on release it settles on the option nearest the middle.
 */
public class PickerScrollView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 44 dp per row; the view asks for five rows, two neighbours on each side of the middle.
     */
    private final float rowHeight;
    private List<Pickers> data = new ArrayList<>();
    /**
     * Index into data; getCurrentPickers needs data to be non-empty.
     */
    private int selected;
    private float offset;
    private float lastY;

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = 44 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<Pickers> data) {
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        // Clamped to the list; e.g. 9 on a five-item list selects 4. On an empty list it becomes
        // 0.
        this.selected = Math.max(0, Math.min(data.size() - 1, selected));
        offset = 0;
        invalidate();
    }

    public Pickers getCurrentPickers() {
        return data.get(selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((int) (rowHeight * 5), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true claims the gesture so the move and up events come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // e.g. with 100 px rows, dragging down 130 px from offset 0 steps selected back
                // one and leaves offset at 30.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each full row dragged down selects the option above, and up the one below.
                while (offset > rowHeight / 2 && selected > 0) {
                    selected--;
                    offset -= rowHeight;
                }
                // At the first or last option the loops stop stepping, so offset keeps growing and
                // the wheel drags past its end until release.
                while (offset < -rowHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing offset snaps the option already in selected to the middle, without
                // animation.
                offset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // Each option sits one row per index step from the middle, shifted by the drag.
            float y = centerY + (i - selected) * rowHeight + offset;
            // distance is 0 at the middle and 1 at an edge or beyond, so the text size goes from
            // 0.45 to 0.30 of a row; halfway to an edge it is 0.375.
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            paint.setTextSize(rowHeight * (0.45f - 0.15f * distance));
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            canvas.drawText(data.get(i).getShowContent(), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
