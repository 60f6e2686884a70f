/*
 * Attachment for code 12 with a single "msg" string, which can be set before sending and is read
 * back on parsing.
 */
package com.zenroro.club.sv.chat.attachment;

import com.alibaba.fastjson.JSONObject;

public class TipAttachment extends BaseAttachment {

    private String msg;

    public TipAttachment() {
        super(12);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = new JSONObject();
        data.put("msg",msg);
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {
        msg = data.getString("msg");
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
