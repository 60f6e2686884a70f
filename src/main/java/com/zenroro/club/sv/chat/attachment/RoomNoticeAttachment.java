package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.common.utils.LogUtil;

import d.a.a.e_2;

/**
 * Room notice of type 222. Only type and msg are written out; rtId is read from rt_id on input
 * only.
 */
public class RoomNoticeAttachment extends BaseAttachment {

    private int type;
    private String msg;
    private String rtId;

    public RoomNoticeAttachment() {
        super(222);
    }

    @Override
    protected e_2 toPayload() {
        e_2 data = new e_2();
        data.put("type", type);
        data.put("msg", msg);
        return data;
    }

    @Override
    protected void fromPayload(e_2 data) {

        // A failed read is logged, and any later fields keep their previous values.
        try {
            type = data.d("type");
            msg = data.i("msg");
            rtId = data.i("rt_id");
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
