/*
 * Builds an anchored menu popup for a live room whose items each forward a tap to an
 * OnMenuClickListener. The constructor inflates the layout, looks up the items and dividers, sets
 * which items appear based on the room's live type and manager status, and wires the clicks. It
 * then measures the content once to fix the popup size. Before each display, showAtAnchor
 * refreshes the toggle icons and the manage item, then places the popup so its bottom centre sits
 * just above the anchor's top centre. Each item is shown or hidden together with its divider.
 */
package com.zenroro.club.sv.room.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 房间菜单 PopupWindow，在锚点上方居中展示。
 */
public class RoomMenuPopup extends PopupWindow {

    public interface OnMenuClickListener {
        void onBeautyClick();
        void onCameraClick();
        void onManageClick();
        void onLianmaiClick();
        void onWindowClick();
        void onDanmuClick();
        void onShareClick();
        void onEarsBackClick();
    }

    /**
     * Called from every item click without a null check, so the constructor needs a non-null
     * listener.
     */
    private OnMenuClickListener listener;

    private LinearLayout beautyItem, cameraItem, manageItem, lianmaiItem,
            windowItem, danmuItem, shareItem, earsBackItem;
    private ImageView lianmaiIcon, danmuIcon, earsBackIcon;
    private View divider1, divider2, divider3, divider4,
            divider5, divider6, divider7;

    private View contentView;
    private int popWidth;
    private int popHeight;

    /**
     * Its live type is read both when the items are configured and again on every showAtAnchor
     * call.
     */
    private RoomView roomInfo;

    public RoomMenuPopup(Context context, RoomView info, OnMenuClickListener menuListener) {
        super(context);
        this.roomInfo = info;
        this.listener = menuListener;
        contentView = LayoutInflater.from(context).inflate(R.layout.pw_room_menu_layout, null);
        // The views must be found before bindViews, which both configures and reads them, and
        // roomInfo and listener must already be assigned because bindViews uses them.
        findViews();
        bindViews();
        setContentView(contentView);
        //在这里测量宽高
        contentView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        popWidth = contentView.getMeasuredWidth();
        // These sizes come from this single measure and are not recomputed when items are shown or
        // hidden later.
        popHeight = contentView.getMeasuredHeight();
        setWidth(popWidth);
        setHeight(popHeight);
        setFocusable(true);
        // A focusable popup with a fully transparent background, so only the layout's own drawing
        // is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.GiftNumAnimBottom);
    }

    private void findViews() {
        beautyItem = contentView.findViewById(R.id.room_menu_beauty);
        cameraItem = contentView.findViewById(R.id.room_menu_camera);
        manageItem = contentView.findViewById(R.id.room_menu_manage);
        lianmaiItem = contentView.findViewById(R.id.room_menu_lianmai);
        lianmaiIcon = contentView.findViewById(R.id.room_menu_lianmai_icon);
        windowItem = contentView.findViewById(R.id.room_menu_window);
        danmuItem = contentView.findViewById(R.id.room_menu_danmu);
        danmuIcon = contentView.findViewById(R.id.room_menu_danmu_icon);
        shareItem = contentView.findViewById(R.id.room_menu_share);
        earsBackItem = contentView.findViewById(R.id.room_menu_ears_back);
        earsBackIcon = contentView.findViewById(R.id.room_menu_ears_back_icon);
        divider1 = contentView.findViewById(R.id.room_menu_line1);
        divider2 = contentView.findViewById(R.id.room_menu_line2);
        divider3 = contentView.findViewById(R.id.room_menu_line3);
        divider4 = contentView.findViewById(R.id.room_menu_line4);
        divider5 = contentView.findViewById(R.id.room_menu_line5);
        divider6 = contentView.findViewById(R.id.room_menu_line6);
        divider7 = contentView.findViewById(R.id.room_menu_line7);
    }

    /**
     * 根据直播类型配置各菜单项的显示，并设置点击事件
     */
    private void bindViews() {
        // For live type 2 the window item is always hidden, while manage, ears-back and lianmai
        // are always shown.
        if (roomInfo.getLiveType() == 2) {
            windowItem.setVisibility(View.GONE);
            divider5.setVisibility(View.GONE);
            // Beauty and camera appear only when RoomManager reports the current user as a
            // manager.
            if (RoomManager.getInstance().isManager()) {
                beautyItem.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
                cameraItem.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            } else {
                beautyItem.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                cameraItem.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }
            manageItem.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);

            earsBackItem.setVisibility(View.VISIBLE);
            divider7.setVisibility(View.VISIBLE);

            lianmaiItem.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
        } else {
            // For any other live type, beauty, camera, ears-back and lianmai are hidden along with
            // divider3. The window item, manage item and divider5 keep their layout visibility
            // here, and the manage item is settled later in showAtAnchor.
            beautyItem.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            cameraItem.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);

            earsBackItem.setVisibility(View.GONE);
            divider7.setVisibility(View.GONE);

            lianmaiItem.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
        }
        // Share is shown for every live type; the danmu item's visibility is never changed in this
        // class.
        shareItem.setVisibility(View.VISIBLE);
        divider6.setVisibility(View.VISIBLE);

        // Item clicks only forward to the listener and do not dismiss the popup, so the listener
        // decides whether to close it.
        beautyItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBeautyClick();
            }
        }));
        cameraItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCameraClick();
            }
        }));
        manageItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onManageClick();
            }
        }));
        lianmaiItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLianmaiClick();
            }
        }));
        windowItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWindowClick();
            }
        }));
        danmuItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDanmuClick();
            }
        }));
        shareItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick();
            }
        }));
        earsBackItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEarsBackClick();
            }
        }));
        // A tap on the root view that no item consumes dismisses the popup.
        contentView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
    }

    /**
     * 在锚点上方居中展示
     */
    public void showAtAnchor(View anchor, boolean danmuOpen, boolean isManager,
                             boolean earsBackOpen, boolean lianmaiOpen) {
        // Icons are refreshed from the caller's flags on every display, because the popup instance
        // can be shown again after state changes.
        if (danmuOpen) {
            danmuIcon.setImageResource(R.drawable.live_barrage_open);
        } else {
            danmuIcon.setImageResource(R.drawable.live_barrage_close);
        }
        // For live type 2 the manage item is always shown; otherwise the isManager argument
        // decides.
        if (roomInfo.getLiveType() == 2) {
            setManageVisible(true);
        } else {
            setManageVisible(isManager);
        }
        // The ears-back and lianmai icons are updated only when their items are visible, which
        // bindViews allows only for live type 2.
        if (earsBackItem.getVisibility() == View.VISIBLE) {
            if (earsBackOpen) {
                earsBackIcon.setImageResource(R.drawable.live_ears_back_open);
            } else {
                earsBackIcon.setImageResource(R.drawable.live_ears_back_close);
            }
        }
        if (lianmaiItem.getVisibility() == View.VISIBLE) {
            if (lianmaiOpen) {
                lianmaiIcon.setImageResource(R.drawable.live_menu_lianmai_open);
            } else {
                lianmaiIcon.setImageResource(R.drawable.live_menu_lianmai_close);
            }
        }
        //PopupWindow底部中间对齐锚点的顶部中间
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // For example, an anchor at x 100 and y 1800 with width 80 and a 300 by 400 popup gives x
        // = 100 + 40 - 150 = -10 and y = 1800 - 400 - 15 = 1385.
        int x = loc[0] + anchor.getWidth() / 2 - popWidth / 2;
        int y = loc[1] - popHeight - 15;
        // NO_GRAVITY makes x and y absolute screen coordinates, which matches the values from
        // getLocationOnScreen.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * 显示/隐藏管理按钮
     */
    public void setManageVisible(boolean visible) {
        // The manage item and divider3 are always switched together, so no divider is left without
        // its item.
        if (visible) {
            manageItem.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
        } else {
            manageItem.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
        }
    }
}
