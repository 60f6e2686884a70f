package com.netease.nim.uikit.popuwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/* Stand-in for the NetEase NIM UIKit's BasePopupWindow (outside code). */
public class BasePopupWindow extends PopupWindow {

    /** Fills the screen width, closes on a touch outside. */
    public BasePopupWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }
}
