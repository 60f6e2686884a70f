package com.dongtu.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** Stand-in for the Dongtu sticker message view (not served): a TextView showing the sticker it is given. */
public class DTStoreMessageView extends TextView {
    public DTStoreMessageView(Context context) {
        super(context);
    }

    public DTStoreMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickerSize(int sizePx) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public void showSticker(String content) {
        setText(content);
    }
}
