/*
 * Attachment for code 13 with no fields. It writes an empty data object and ignores incoming data.
 */
package com.zenroro.club.sv.chat.attachment;

import com.alibaba.fastjson.JSONObject;

public class PlaceholderAttachment extends BaseAttachment {

    public PlaceholderAttachment() {
        super(13);
    }

    @Override
    protected JSONObject toPayload() {
        return new JSONObject();
    }

    @Override
    protected void fromPayload(JSONObject data) {


    }


}
