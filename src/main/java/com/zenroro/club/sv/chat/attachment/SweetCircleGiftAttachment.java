/*
 * Gift attachment under code 401 that also reads a "feed" object into SweetCircleDynamic. On
 * output it sends an empty data object.
 */
package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;

import com.alibaba.fastjson.JSONObject;

public class SweetCircleGiftAttachment extends GiftAttachment {
    private SweetCircleDynamic feed;

    public SweetCircleGiftAttachment() {
        super(401);
    }


    @Override
    protected JSONObject toPayload() {
        return new JSONObject();
    }

    @Override
    protected void fromPayload(JSONObject data) {
        // Loads all the gift fields first, then the feed. An exception while converting "feed" is
        // not caught here, so it reaches the parser's catch.
        super.fromPayload(data);
        feed = data.getObject("feed", SweetCircleDynamic.class);
    }

    public SweetCircleDynamic getFeed() {
        return feed;
    }
}
