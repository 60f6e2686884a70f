/*
 * Attachment for code 51 that carries a single "msg" string, both read and written under that key.
 */
package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.common.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;

public class NotifyAttachment extends BaseAttachment {

    private String msg;

    public NotifyAttachment() {
        super(51);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = new JSONObject();
        data.put("msg",msg);
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {

        // A failure reading "msg" is logged and msg stays null.
        try {
            msg = data.getString("msg");
        } catch (Exception e) {
            LogUtil.getInstance().error(e);

        }
    }

    public String getMsg() {
        return msg;
    }
}
