package com.netease.nim.uikit.common.util.string;

import java.util.Locale;

/* Stand-in for the NetEase NIM UIKit's StringUtil (outside code). */
public class StringUtil {

    /** The length as shown: a character outside ASCII (a Chinese one) counts twice. */
    public static int counterChars(String text) {
        int count = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            count += text.charAt(i) > 127 ? 2 : 1;
        }
        return count;
    }

    public static String removeBlanks(String text) {
        return text == null ? null : text.replaceAll("\\s", "");
    }

    public static String getPercentString(float fraction) {
        return String.format(Locale.US, "%d%%", (int) (fraction * 100));
    }
}
