/*
 * Attachment for code 11 that carries no fields. It reads nothing and writes an empty data object.
 */
package com.zenroro.club.sv.chat.attachment;

import com.alibaba.fastjson.JSONObject;

public class EmptyAttachment extends BaseAttachment {

    public EmptyAttachment() {
        super(11);
    }

    @Override
    protected JSONObject toPayload() {
        return new JSONObject();
    }

    @Override
    protected void fromPayload(JSONObject data) {

    }
}
