// Stand-in for SimplifySpan's SpecialTextUnit (not served): coloured text, clickable when given a clickable unit.
package cn.iwgang.simplifyspan.unit;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SpecialTextUnit extends BaseSpecialUnit {
    private final int textColor;
    private SpecialClickableUnit clickableUnit;

    public SpecialTextUnit(String text, int textColor) {
        super(text);
        this.textColor = textColor;
    }

    /** Text sits on the line like the rest of the text view's text; the gravity is kept for units beside it. */
    public SpecialTextUnit setGravity(TextView textView, int gravity) {
        this.gravity = gravity;
        return this;
    }

    public SpecialTextUnit setClickableUnit(SpecialClickableUnit clickableUnit) {
        this.clickableUnit = clickableUnit;
        return this;
    }

    @Override
    public CharSequence build() {
        SpannableString s = new SpannableString(text == null ? "" : text);
        s.setSpan(new ForegroundColorSpan(textColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (clickableUnit != null) {
            s.setSpan(clickableUnit.newSpan(s.toString(), textColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
