// Stand-in for SimplifySpan's SimplifySpanBuild (cn.iwgang.simplifyspan, not served): joins units into one
// spanned text; the app's other span-builder names point here.
package cn.iwgang.simplifyspan;

import android.text.SpannableStringBuilder;

import cn.iwgang.simplifyspan.unit.BaseSpecialUnit;

public class SimplifySpanBuild {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SimplifySpanBuild append(BaseSpecialUnit unit) {
        builder.append(unit.build());
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
