// Stand-in for SimplifySpan's SpecialClickableUnit (not served): makes a unit's text a clickable span of the text
// view; a tap calls onSpanClick and onUidClick, a long press on the view calls onNicknameClick.
package cn.iwgang.simplifyspan.unit;

import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.other.OnClickableSpanListener;

import java.util.Map;
import java.util.WeakHashMap;

public class SpecialClickableUnit {
    private static final Map<TextView, Boolean> LONG_PRESSED = new WeakHashMap<>();

    private final TextView textView;
    private final OnClickableSpanListener listener;
    private Object tag;

    public SpecialClickableUnit(final TextView textView, final OnClickableSpanListener listener) {
        this.textView = textView;
        this.listener = listener;
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
        textView.setOnLongClickListener(v -> {
            if (listener == null) {
                return false;
            }
            LONG_PRESSED.put(textView, true);
            listener.onNicknameClick(textView);
            return true;
        });
    }

    public SpecialClickableUnit setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    ClickableSpan newSpan(final String text, final int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (LONG_PRESSED.remove(textView) != null || listener == null) {
                    return;
                }
                listener.onSpanClick(textView, text);
                listener.onUidClick(textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }
}
