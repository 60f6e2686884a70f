package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

/* Stand-in for the NetEase NIM UIKit's MoonUtil (outside code). */
public class MoonUtil {

    /** Shows text in the view. The app's faces are Dongtu stickers, drawn by their own views. */
    public static void identifyFaceExpression(Context context, View textView, String text, int align) {
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
    }

    /** The same for a summary line that may carry markup tags. */
    public static void identifyFaceExpressionAndTags(Context context, View textView, String text, int align, float scale) {
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text == null ? null : Html.fromHtml(text));
        }
    }
}
