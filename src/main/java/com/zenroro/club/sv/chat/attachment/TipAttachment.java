package com.zenroro.club.sv.chat.attachment;

import d.a.a.e_2;

/**
 * Type 12 tip carrying one msg text.
 */
public class TipAttachment extends BaseAttachment {

    private String msg;

    public TipAttachment() {
        super(12);
    }

    @Override
    protected e_2 toPayload() {
        e_2 data = new e_2();
        data.put("msg",msg);
        return data;
    }

    @Override
    protected void fromPayload(e_2 data) {
        // Nothing is caught here; a failure reaches the parser, which logs it.
        msg = data.i("msg");
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
