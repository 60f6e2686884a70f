/*
 * Wraps GiftSelectNumLayout in a PopupWindow so the user can pick a gift count. The item listener
 * and the initial selection are passed straight to the layout, and the popup is sized to the
 * layout's measured content. That measured size also drives the positioning in showAboveAnchor.
 */
package com.zenroro.club.sv.room.view.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.axiaodiao.huacha.R;

public class GiftNumPopup extends PopupWindow {

    private View contentView;

    private GiftSelectNumLayout numLayout;

    private int contentWidth, contentHeight;

    public interface GiftItemClickListener {
        void onItemClick(int position, GiftSelectNumItemLayout giftNumItemLayout);
    }

    public GiftNumPopup(Context context, GiftItemClickListener listener, int slectItemIndex) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.pw_gift_select_num_layout, null);

        initLayout(contentView, listener, slectItemIndex);

        setContentView(contentView);

        // measure(0, 0) uses UNSPECIFIED in both directions, giving the layout's natural size; the
        // stored width and height set the window size and are used later to position the popup.
        contentView.measure(0, 0);
        contentWidth = contentView.getMeasuredWidth();
        contentHeight = contentView.getMeasuredHeight();

        setWidth(contentWidth);
        setHeight(contentHeight);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.GiftNumAnimBottom);
    }

    private void initLayout(View contentView, GiftItemClickListener listener, int slectItemIndex) {
        numLayout = (GiftSelectNumLayout) contentView.findViewById(R.id.gift_select_num_layout);
        numLayout.setGiftOnItemClickListener(listener);
        numLayout.setSelectIndex(slectItemIndex);
    }

    public void showAtBottom(View parent) {
        // Pins the popup 20 px from the right and 116 px from the bottom of the parent's window.
        showAtLocation(parent, Gravity.BOTTOM|Gravity.RIGHT, 20, 116);
    }

    public void showAboveAnchor(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // This centres the popup over the anchor, then moves it 32 px left and leaves a 10 px gap
        // above. Example: anchor x=100, width 60, contentWidth 200 gives x = 100+30-100-32 = -2;
        // anchor y=800, contentHeight 300 gives y = 800-300-10 = 490.
        showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + anchor.getWidth() / 2 - contentWidth / 2 - 32, loc[1] - contentHeight - 10);
    }

    public void setSelectedIndex(int selectedIndex) {
        if (numLayout != null) {
            numLayout.setSelectIndex(selectedIndex);
        }
    }

    /**
     * Same placement as showAtBottom, but 105 px from the bottom.
     */
    public void showAtBottomOffset(View view) {
        showAtLocation(view, Gravity.BOTTOM|Gravity.RIGHT, 20, 105);
    }
}
