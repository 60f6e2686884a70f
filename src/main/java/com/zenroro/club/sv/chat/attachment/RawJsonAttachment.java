/*
 * Holds the "data" object of an unrecognized type code as JSON text. toPayload parses that text
 * back into an object for packing.
 */
package com.zenroro.club.sv.chat.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 未识别类型的消息，原样保存消息数据的 JSON 文本
 */
public class RawJsonAttachment extends BaseAttachment {

    private String rawJson;

    public RawJsonAttachment() {
        super(0);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = null;
        try {
            // If rawJson is null or fails to parse, data stays null and packAttachment leaves out
            // the "data" key.
            data = JSON.parseObject(rawJson);
        } catch (Exception e) {
        }
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {
        rawJson = data.toJSONString();
    }
}
