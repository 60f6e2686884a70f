package com.netease.nim.uikit.common.ui.listview;

import android.widget.ListView;

/* Stand-in for the NetEase NIM UIKit's ListViewUtil (outside code). */
public class ListViewUtil {

    public static void scrollToBottom(final ListView listView) {
        listView.post(() -> listView.setSelection(listView.getCount() - 1));
    }
}
