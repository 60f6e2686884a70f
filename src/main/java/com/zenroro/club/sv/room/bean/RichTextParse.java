/*
 * Turns a list of RichMessage parts into one SpannableStringBuilder by appending each part's
 * content in order and colouring the appended range with a ForegroundColorSpan. "text" parts use
 * their own colour and fall back to white when it is empty or unparseable. "giftid" parts are
 * dropped, and any other type is appended in white. For example, a text part "Hi" with #FF0000 and
 * another part "!" give "Hi!", red over 0–2 and white over 2–3.
 */
package com.zenroro.club.sv.room.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenroro.club.sv.common.utils.LogUtil;

import java.util.List;

public class RichTextParse {
    public static SpannableStringBuilder parse(Context context, List<RichMessage> messageList) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (RichMessage richMessage : messageList) {
            // start is read before appending, so the span covers exactly this part's characters.
            int start = stringBuilder.length();
            if ("text".equals(richMessage.getType())) {
                String content = richMessage.getContent();
                stringBuilder.append(content);

                String color = richMessage.getColor();
                if (TextUtils.isEmpty(color)) {
                    color = "#FFFFFF";
                }

                int colorInt;
                try {
                    colorInt = Color.parseColor(color);
                } catch (Exception e) {
                    LogUtil.getInstance().error(e);
                    colorInt = Color.parseColor("#FFFFFF");
                }
                ForegroundColorSpan appfaceSpan = new ForegroundColorSpan(colorInt);
                stringBuilder.setSpan(appfaceSpan, start, start + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!"giftid".equals(richMessage.getType())) {
                String content = richMessage.getContent();
                stringBuilder.append(content);
                ForegroundColorSpan appfaceSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
                stringBuilder.setSpan(appfaceSpan, start, start + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return stringBuilder;
    }
}
