/*
 * Single-line TextView that scrolls its own content left by changing its scroll offset, posting
 * itself as a Runnable every delay ms. A text change resets the offset and requests a remeasure.
 * The next onDraw measures the text and enables scrolling only when the text is wider than the
 * view. run starts 2 s after each text change. Once the text has fully left the left edge, run
 * jumps the offset back so the text re-enters from the right.
 */
package com.zenroro.club.sv.room.view.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView2 extends AppCompatTextView implements Runnable {

    /**
     * Pixel width of the line with the most characters, which is not always the widest line in
     * pixels.
     */
    private int textWidth;
    private int loopPoint; // 折入点
    private int currentX = 0;
    private int startX = 0;
    private boolean resetting = false;
    private int viewWidth = 0;
    // 滚动速度,步长
    private int speed = 2;
    /**
     * Milliseconds between steps; with the default speed of 2 px, that is 80 px per second.
     */
    private int delay = 25;
    private boolean needMeasure = true;
    private boolean scrollable = false;

    public MarqueeTextView2(Context context) {
        this(context, null);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setSingleLine();
        setEllipsize(null);
    }

    /**
     * 计算文本宽度
     */
    private void getTextWidth() {
        Paint paint = this.getPaint();
        String str = this.getText().toString();
        // Multiple lines are split on newlines, and the line with the most characters is the one
        // measured.
        if (this.getLineCount() > 1) {
            String[] strArr = str.split("\n");
            int widthIndex = 0;
            int length = 0;
            for (int i = 0; i < strArr.length; i++) {
                if (strArr[i].length() > length) {
                    length = strArr[i].length();
                    widthIndex = i;
                }
            }
            textWidth = (int) paint.measureText(strArr[widthIndex]);
        } else {
            textWidth = (int) paint.measureText(str);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs once after each text change; its results drive run until the next change.
        if (this.needMeasure) {
            // need to measure
            getTextWidth();
            startX = getScrollX();
            currentX = startX;
            viewWidth = getWidth();
            // Offset at which the text's right end reaches the view's left edge.
            loopPoint = startX + textWidth;
            needMeasure = false;
            if (viewWidth < textWidth) {
                // can scroll
                scrollable = true;
            } else {
                scrollable = false;
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resetting = true;
        // Drops any pending step so only the run posted below drives scrolling.
        removeCallbacks(this);
        currentX = startX;
        scrollTo(currentX, 0);
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needMeasure = true;
        resetting = false;
        // Scrolling restarts after a 2 s pause; if no draw has remeasured by then, run still uses
        // the previous text's scrollable flag and widths.
        postDelayed(this, 2000);
    }

    @Override
    public void run() {
        // Non-scrollable text stops the loop without reposting; only the next text change restarts
        // it.
        if (!scrollable) {
            return;
        }
        currentX += speed;
        scrollTo(currentX, 0);
        if (resetting) {
            return;
        }
        if (currentX >= loopPoint) {
            // Shifts back by text plus view width so the text starts just beyond the right edge.
            // Example: startX 0, textWidth 500, viewWidth 300 gives a loopPoint of 500, and the
            // offset jumps to -300.
            scrollTo(currentX - textWidth - viewWidth, 0);
            currentX = currentX - textWidth - viewWidth;
            postDelayed(this, delay);
        } else {
            postDelayed(this, delay);
        }
    }

    /**
     * Takes effect at the next posted step; smaller values scroll faster.
     */
    public void setDelayed(int delayed) {
        this.delay = delayed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

}
