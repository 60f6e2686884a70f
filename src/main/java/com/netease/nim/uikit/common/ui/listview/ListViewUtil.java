package com.netease.nim.uikit.common.ui.listview;

import android.widget.ListView;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
public class ListViewUtil {

    public static void scrollToBottom(final ListView listView) {
        listView.post(() -> listView.setSelection(listView.getCount() - 1));
    }
}
