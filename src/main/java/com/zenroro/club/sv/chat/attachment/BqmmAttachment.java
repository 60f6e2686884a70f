/*
 * Chat attachment that carries one BQMMContent value under the "bqmm_content" key. It is also the
 * base that lets the sticker and sweet-circle share attachments reuse this payload under their own
 * type codes.
 */
package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.common.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;

public class BqmmAttachment extends BaseAttachment {
    protected BQMMContent bqmmContent;

    public BqmmAttachment() {
        // Code 101 matches the parser's case 101. Subclasses use the int constructor to pick a
        // different code.
        super(101);
    }

    public BqmmAttachment(int type) {
        super(type);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = new JSONObject();
        data.put("bqmm_content", bqmmContent);
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {
        // If the conversion fails, the error is logged and bqmmContent keeps its earlier value,
        // which is null on a fresh instance.
        try {
            bqmmContent = data.getObject("bqmm_content", BQMMContent.class);
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    public void setBqmmContent(BQMMContent bqmmContent) {
        this.bqmmContent = bqmmContent;
    }

    public BQMMContent getBqmmContent() {
        return bqmmContent;
    }
}
