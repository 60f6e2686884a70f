/*
 * Attachment for code 222 that reads a notice type, "msg" and "rt_id" from the data. It writes
 * type and msg back.
 */
package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.common.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;

public class RoomNoticeAttachment extends BaseAttachment {

    /**
     * This field hides the inherited message type code. getType returns the value of the data's
     * "type" key, not 222, while toJson still packs the inherited 222.
     */
    private int type;
    private String msg;
    private String rtId;

    public RoomNoticeAttachment() {
        super(222);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = new JSONObject();
        data.put("type", type);
        data.put("msg", msg);
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {

        try {
            // If "type" is missing, unboxing the null throws before msg and rtId are read. The
            // exception is logged and both stay null.
            type = data.getInteger("type");
            msg = data.getString("msg");
            rtId = data.getString("rt_id");
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    public String getRtId() {
        return rtId;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
