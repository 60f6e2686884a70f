package com.zenroro.club.sv.chat.attachment;

import d.a.a.a_2;
import d.a.a.e_2;

/**
 * 未识别类型的消息，原样保存消息数据的 JSON 文本
 */
public class RawJsonAttachment extends BaseAttachment {

    private String rawJson;

    public RawJsonAttachment() {
        super(0);
    }

    @Override
    protected e_2 toPayload() {
        // Null or unparsable rawJson yields null data, and packAttachment then omits the data key.
        e_2 data = null;
        try {
            data = a_2.a(rawJson);
        } catch (Exception e) {
        }
        return data;
    }

    @Override
    protected void fromPayload(e_2 data) {
        rawJson = data.toJSONString();
    }
}
