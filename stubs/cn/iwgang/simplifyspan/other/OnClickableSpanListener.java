// Stand-in for SimplifySpan's clickable-span listener (cn.iwgang.simplifyspan, not served); the app's other
// span-listener names point here.
package cn.iwgang.simplifyspan.other;

import android.widget.TextView;

public interface OnClickableSpanListener {
    /** A clickable span of the text view was tapped; text is that span's text. */
    void onSpanClick(TextView textView, String text);

    /** The same tap, for listeners that read what was tapped from the text view's tags. */
    default void onUidClick(TextView textView) {
    }

    /** The text view holding clickable spans was long-pressed. */
    default void onNicknameClick(TextView textView) {
    }

    /** A press on the text view was cancelled. */
    default void onSpanCancel() {
    }
}
