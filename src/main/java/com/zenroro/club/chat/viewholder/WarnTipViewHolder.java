/*
 * Shows a centered chat row with no avatar, whose text comes from a TipAttachment message;
 * inflateContentView finds the text view, each bind fills or hides it, and long presses are
 * reported as handled.
 */
package com.zenroro.club.chat.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.chat.attachment.TipAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

public class WarnTipViewHolder extends MsgViewHolderBase {

    private TextView warnText;

    @Override
    protected void bindContentView() {
        // The cast assumes a TipAttachment; when the attachment is null or its message is empty,
        // the text is hidden so a reused holder does not show stale text.
        TipAttachment attachment = (TipAttachment) message.getAttachment();
        if (attachment != null && !TextUtils.isEmpty(attachment.getMsg())) {
            warnText.setVisibility(View.VISIBLE);
            warnText.setText(attachment.getMsg());
        } else {
            warnText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void inflateContentView() {
        warnText = (TextView) view.findViewById(R.id.im_msg_warn_text);
    }

    @Override
    protected int getContentResId() {
        return R.layout.im_msg_warn_layout;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
