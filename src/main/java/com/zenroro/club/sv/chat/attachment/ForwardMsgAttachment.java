package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.common.utils.LogUtil;

import d.a.a.e_2;

public class ForwardMsgAttachment extends BaseAttachment {

    private String fromMsg;
    private String toMsg;

    public ForwardMsgAttachment() {
        super(402);
    }

    @Override
    protected e_2 toPayload() {
        // The outbound payload is empty; f_msg and t_msg are only ever read.
        return new e_2();
    }

    @Override
    protected void fromPayload(e_2 data) {

        // Separate try blocks, so a failure on f_msg still lets t_msg load.
        try {
            fromMsg = data.i("f_msg");
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
        try {
            toMsg = data.i("t_msg");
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
