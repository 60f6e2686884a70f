/*
 * Shows a centred tip with no avatar, taking its text from the attachment: receivers see the
 * to-message and senders the from-message. Each message is parsed as HTML and flattened to a plain
 * string, and an empty or null source gives an empty tip.
 */
package com.zenroro.club.chat.viewholder;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.chat.attachment.ForwardMsgAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

/**
 * 居中显示的提示消息，收发双方显示不同文案
 */
public class TipsViewHolder extends MsgViewHolderBase {

    private TextView tipsView;

    @Override
    protected int getContentResId() {
        return R.layout.im_msg_quwei_tips_layout;
    }

    @Override
    protected void inflateContentView() {
        tipsView = view.findViewById(R.id.im_msg_quwei_tips_layout);
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected void bindContentView() {
        ForwardMsgAttachment attachment = (ForwardMsgAttachment) message.getAttachment();
        if (isReceivedMessage()){
            String ss = "";
            if (!TextUtils.isEmpty(attachment.getToMsg())){
                // String.valueOf on the parsed Spanned keeps only its characters, dropping any
                // styling the HTML produced.
                ss = String.valueOf(Html.fromHtml(attachment.getToMsg()));
            }
            tipsView.setText(ss);
        }else {
            String ss = "";
            if (!TextUtils.isEmpty(attachment.getFromMsg())){
                ss = String.valueOf(Html.fromHtml(attachment.getFromMsg()));
            }
            tipsView.setText(ss);
        }
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return false;
    }
}
