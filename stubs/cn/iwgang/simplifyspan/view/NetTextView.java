// Stand-in for SimplifySpan's NetTextView (not served): the text view that shows units whose images come from URLs.
package cn.iwgang.simplifyspan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NetTextView extends TextView {
    public NetTextView(Context context) {
        super(context);
    }

    public NetTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
