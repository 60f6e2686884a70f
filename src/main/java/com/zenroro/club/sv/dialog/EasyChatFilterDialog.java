/*
 * Shows a filter list with all, friends, stranger and cancel entries, as wide as the stored screen
 * width. The caller's listener is saved before initView runs, and all four entries are wired to
 * that one listener. The caller must therefore tell the entries apart by view id and decide for
 * itself when to dismiss. The dialog adds no handler of its own, not even for cancel.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class EasyChatFilterDialog extends Dialog {
    private Window window = null;
    private TextView filterAllView;
    private TextView filterFriendsView;
    private TextView filterStrangerView;
    private TextView filterCancelView;

    /**
     * Must be assigned before initView, because initView reads it when wiring the entries.
     */
    private View.OnClickListener clickListener;

    public EasyChatFilterDialog(Context context, View.OnClickListener onClickListener) {
        super(context, R.style.DialogStyleBottom);
        this.clickListener = onClickListener;
        initView(context);
    }

    private void initView(Context context) {
        window = getWindow();
        window.setContentView(R.layout.dialog_easy_chat_filter_list);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width comes from ScreenMetrics.screenWidth cast to int, which drops any fraction.
        // The sheet spans that width instead of wrapping its content.
        params.width = (int) ScreenMetrics.screenWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        filterAllView = (TextView) findViewById(R.id.easy_chat_filter_all);
        filterFriendsView = (TextView) findViewById(R.id.easy_chat_filter_friends);
        filterStrangerView = (TextView) findViewById(R.id.easy_chat_filter_stranger);
        filterCancelView = (TextView) findViewById(R.id.easy_chat_filter_cancel);

        filterAllView.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));
        filterFriendsView.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));
        filterStrangerView.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));
        filterCancelView.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));
    }
}
