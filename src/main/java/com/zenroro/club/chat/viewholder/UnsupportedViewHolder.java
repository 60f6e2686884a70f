/*
 * Shows a fixed prompt asking the user to upgrade, in place of any message whose type this version
 * cannot display.
 */
package com.zenroro.club.chat.viewholder;

import com.zenroro.club.sv.chat.attachment.RawJsonAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;

/**
 * 不支持的消息类型
 * viewholder
 */

public class UnsupportedViewHolder extends MsgViewHolderText {

    @Override
    protected String getDisplayText() {
        RawJsonAttachment attachment = (RawJsonAttachment) message.getAttachment();
        return "该版本不支持此类消息，请升级到最新版本";
    }
}
