/*
 * Attachment for code 402 that reads two strings, "f_msg" and "t_msg", from the message data. On
 * output it sends an empty data object.
 */
package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.common.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;

public class ForwardMsgAttachment extends BaseAttachment {

    private String fromMsg;
    private String toMsg;

    public ForwardMsgAttachment() {
        super(402);
    }

    @Override
    protected JSONObject toPayload() {
        return new JSONObject();
    }

    @Override
    protected void fromPayload(JSONObject data) {

        // Each key has its own try block, so a failure reading "f_msg" is logged and "t_msg" is
        // still read.
        try {
            fromMsg = data.getString("f_msg");
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
        try {
            toMsg = data.getString("t_msg");
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }

    }

    public String getToMsg() {
        return toMsg;
    }

    public String getFromMsg() {
        return fromMsg;
    }
}
