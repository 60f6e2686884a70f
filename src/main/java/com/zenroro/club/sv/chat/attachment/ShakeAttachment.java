/*
 * Attachment for code 10 with no fields. It writes an empty data object and ignores incoming data.
 */
package com.zenroro.club.sv.chat.attachment;

import com.alibaba.fastjson.JSONObject;

public class ShakeAttachment extends BaseAttachment {

    public ShakeAttachment() {
        super(10);
    }

    @Override
    protected JSONObject toPayload() {
        return new JSONObject();
    }

    @Override
    protected void fromPayload(JSONObject data) {

    }
}
