package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.common.utils.LogUtil;

import d.a.a.e_2;

/**
 * Notification of type 51 with a single msg text. A read failure is logged and leaves msg
 * unchanged.
 */
public class NotifyAttachment extends BaseAttachment {

    private String msg;

    public NotifyAttachment() {
        super(51);
    }

    @Override
    protected e_2 toPayload() {
        e_2 data = new e_2();
        data.put("msg",msg);
        return data;
    }

    @Override
    protected void fromPayload(e_2 data) {

        try {
            msg = data.i("msg");
        } catch (Exception e) {
            LogUtil.getInstance().error(e);

        }
    }

    public String getMsg() {
        return msg;
    }
}
