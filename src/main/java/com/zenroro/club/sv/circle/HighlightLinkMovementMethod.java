/*
 * Turns taps on clickable spans into clicks, with a background highlight while the finger is down.
 * On a down event it maps the touch point to a text offset, finds the clickable spans there, and
 * selects and highlights the first one. On the up event it fires that span's click, but only if
 * the finger never moved past the touch slop, and then removes the highlight and selection. The
 * fields carry the down event's state to later events of the same gesture, so one instance follows
 * one gesture at a time. Every event is finally passed to Touch.onTouchEvent, which handles
 * scrolling.
 */
package com.zenroro.club.sv.circle;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.chat.tips.NimSessionHelper;

public class HighlightLinkMovementMethod extends BaseMovementMethod {


    /**
     * The exact span object added on down, kept so that up or cancel can remove that same span.
     */
    private BackgroundColorSpan highlightSpan;
    /**
     * Clickable spans found under the down point, reset on every down and read again on up. Only
     * index 0 is ever used.
     */
    private ClickableSpan[] clickSpans;
    private int highlightColor;
    private int transparentColor;
    private float downX;
    private float downY;
    /**
     * Becomes true once movement passes the slop and stays true until the next down, because the
     * check is guarded by !movedAway.
     */
    private boolean movedAway;

    /**
     * Both colours are read from app resources through NimSessionHelper's application context.
     */
    public HighlightLinkMovementMethod() {
        transparentColor = NimSessionHelper.getAppContext().getResources().getColor(R.color.transparent);
        highlightColor = NimSessionHelper.getAppContext().getResources().getColor(R.color.gray_cc);
    }

    /**
     * The caller picks the highlight colour, and the transparent colour still comes from
     * resources.
     */
    public HighlightLinkMovementMethod(int highlightClr) {
        highlightColor = highlightClr;
        transparentColor = NimSessionHelper.getAppContext().getResources().getColor(R.color.transparent);
    }

    @Override
    public boolean onTouchEvent(TextView paramTextView, Spannable paramSpannable, MotionEvent paramMotionEvent) {
        int action = paramMotionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = paramMotionEvent.getX();
            downY = paramMotionEvent.getY();
            movedAway = false;
            // Converts the touch point to layout coordinates: subtract padding, add scroll. For
            // example, x 120 with left padding 20 and scrollX 0 gives layout x 100.
            int x = (int) paramMotionEvent.getX();
            int y = (int) paramMotionEvent.getY();
            x -= paramTextView.getTotalPaddingLeft();
            y -= paramTextView.getTotalPaddingTop();
            x += paramTextView.getScrollX();
            y += paramTextView.getScrollY();
            Layout layout = paramTextView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // getSpans(off, off) returns spans whose range covers this offset. The array is empty,
            // not null, when there are none.
            clickSpans = paramSpannable.getSpans(off, off, ClickableSpan.class);
            if (clickSpans.length > 0) {
                setHighlighted(false);
                // The selection and the new background span both cover the first clickable span's
                // range. With SPAN_EXCLUSIVE_EXCLUSIVE the highlight does not grow over text
                // inserted at its edges.
                Selection.setSelection(paramSpannable, paramSpannable.getSpanStart(clickSpans[0]), paramSpannable.getSpanEnd(clickSpans[0]));
                highlightSpan = new BackgroundColorSpan(highlightColor);
                paramSpannable.setSpan(highlightSpan, paramSpannable.getSpanStart(clickSpans[0]), paramSpannable.getSpanEnd(clickSpans[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                setHighlighted(true);
                paramTextView.setBackgroundColor(transparentColor);
            }
        } else {
            // The slop test runs on MOVE events until the finger first exceeds the scaled touch
            // slop on either axis.
            if (action == MotionEvent.ACTION_MOVE && !movedAway) {
                int slop = ViewConfiguration.get(paramTextView.getContext()).getScaledTouchSlop();
                movedAway = Math.abs(paramMotionEvent.getX() - downX) > slop || Math.abs(paramMotionEvent.getY() - downY) > slop;
            }
            if (action == MotionEvent.ACTION_UP) {
                // The click fires only when the finger stayed within the slop since down. The
                // highlight is removed whether or not a click happened.
                if (this.clickSpans.length > 0) {
                    if (!movedAway)
                        clickSpans[0].onClick(paramTextView);
                    if (highlightSpan != null)
                        paramSpannable.removeSpan(highlightSpan);
                }
                Selection.removeSelection(paramSpannable);
                paramTextView.setBackgroundResource(R.color.transparent);
            } else if (action != MotionEvent.ACTION_MOVE) {
                if (highlightSpan != null)
                    paramSpannable.removeSpan(highlightSpan);
                Selection.removeSelection(paramSpannable);
                paramTextView.setBackgroundResource(R.color.transparent);
            }
        }
        // Every path ends here, so scrolling still works and Touch's result is what is returned.
        return Touch.onTouchEvent(paramTextView, paramSpannable, paramMotionEvent);
    }

    private void setHighlighted(boolean value) {
    }

}
