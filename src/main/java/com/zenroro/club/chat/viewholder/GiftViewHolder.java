/*
 * Renders a gift message as a card with the gift icon, the name with a count, a coin or bean line
 * and a caption whose wording depends on direction. bindContentView first mirrors the card's
 * gravity, alignment rules and margins for received or sent messages, then fills the views from
 * the attachment. onItemClick reports the gift id to the adapter's event listener, so it relies on
 * a bind having stored the attachment first.
 */
package com.zenroro.club.chat.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.chat.attachment.GiftAttachment;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * 礼物消息
 */
public class GiftViewHolder extends MsgViewHolderBase {

    private ViewGroup giftLayout;
    private ViewGroup contentLayout;
    private SimpleDraweeView iconView;
    private TextView beanView;
    private TextView nameView;
    private TextView labelView;

    /**
     * Set in bindContentView and read by onItemClick.
     */
    private GiftAttachment giftAttachment;

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_gift;
    }

    @Override
    protected void inflateContentView() {
        giftLayout = findView(R.id.im_gift_layout);
        contentLayout = findView(R.id.im_gift_content_layout);
        iconView = view.findViewById(R.id.im_gift_icon);
        beanView = view.findViewById(R.id.im_gift_b);
        nameView = view.findViewById(R.id.im_gift_name);
        labelView = view.findViewById(R.id.im_gift_text_label);
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();

        String giftId = giftAttachment.getGiftId();
        // The id must be a decimal integer string, because Integer.parseInt throws on null or
        // non-numeric text.
        getAdapter().getEventListener().onGiftItemClick(Integer.parseInt(giftId), 1);

    }

    @Override
    protected void bindContentView() {

        // Received cards sit left with the icon on the right and 20dp text margins; sent cards sit
        // right with the icon on the left, 52dp text margins and the bean line on the left. Each
        // branch removes the opposite alignment rule before adding its own, since rules set on the
        // same layout params by an earlier bind stay until removed.
        if (isReceivedMessage()) {
            ((LinearLayout.LayoutParams)giftLayout.getLayoutParams()).gravity = Gravity.LEFT;
            ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            ((RelativeLayout.LayoutParams)iconView.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout.LayoutParams)iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            ((LinearLayout.LayoutParams)nameView.getLayoutParams()).leftMargin = ScreenUtil.dip2px(20);
            ((LinearLayout.LayoutParams)labelView.getLayoutParams()).leftMargin = ScreenUtil.dip2px(20);
            ((LinearLayout.LayoutParams)beanView.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams)beanView.getLayoutParams()).rightMargin = ScreenUtil.dip2px(17);
            ((LinearLayout.LayoutParams)beanView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else {
            ((LinearLayout.LayoutParams)giftLayout.getLayoutParams()).gravity = Gravity.RIGHT;
            ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout.LayoutParams)contentLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            ((RelativeLayout.LayoutParams)iconView.getLayoutParams()).removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams)iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            ((LinearLayout.LayoutParams)nameView.getLayoutParams()).leftMargin = ScreenUtil.dip2px(52);
            ((LinearLayout.LayoutParams)labelView.getLayoutParams()).leftMargin = ScreenUtil.dip2px(52);
            ((LinearLayout.LayoutParams)beanView.getLayoutParams()).rightMargin = 0;
            ((LinearLayout.LayoutParams)beanView.getLayoutParams()).leftMargin = ScreenUtil.dip2px(17);
            ((LinearLayout.LayoutParams)beanView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        }

        giftAttachment = (GiftAttachment)message.getAttachment();
        // Picture and name are taken only when both are non-empty; if either is missing both stay
        // empty, so the icon is cleared and the name line shows only the count, for example " ×3".
        String pic = "";
        String name = "";
        if(!TextUtils.isEmpty(giftAttachment.getPic()) && !TextUtils.isEmpty(giftAttachment.getGiftName())) {
            pic = giftAttachment.getPic();
            name = giftAttachment.getGiftName();
        }

        // 设置礼物icon
        if(!TextUtils.isEmpty(pic)){
            // Icon is cleared when there is no picture.
            ImageLoader.loadImage(iconView, giftAttachment.getPic());
        } else {
            // Clearing the URI leaves no earlier picture in the view.
            iconView.setImageURI((String) null);
        }
        // 礼物名称
        nameView.setText(String.valueOf(name + " ×" + giftAttachment.getGiftNum()));

        if (isReceivedMessage()) {
            // 接收到的礼物消息
            if (!TextUtils.isEmpty(giftAttachment.getCoinType())) {
                beanView.setText(giftAttachment.getCoinType());
            } else {
                beanView.setText(String.valueOf("+" + giftAttachment.getBean() + "甜豆"));
            }
            labelView.setText("TA送的礼物");
        } else {
            // 发送的礼物消息
            beanView.setText("快来看看吧～");
            // Sent messages show fixed prompt and caption texts instead of an amount.
            labelView.setText("送给TA的礼物");
        }
    }
}
