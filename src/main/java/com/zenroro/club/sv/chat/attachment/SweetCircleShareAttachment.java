/*
 * Sweet-circle share message under code 400. It extends BqmmAttachment so that it reads and writes
 * "bqmm_content", plus a "feed" object converted to SweetCircleDynamic.
 */
package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.common.utils.LogUtil;

import com.alibaba.fastjson.JSONObject;

public class SweetCircleShareAttachment extends BqmmAttachment {

    private SweetCircleDynamic feed;


    public SweetCircleShareAttachment() {
        super(400);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = new JSONObject();
        data.put("bqmm_content", bqmmContent);
        data.put("feed", feed);
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {

        // Both reads share one try block. If the bqmm conversion throws, feed is not read, and the
        // error is logged.
        try {
            bqmmContent = data.getObject("bqmm_content", BQMMContent.class);
            feed = data.getObject("feed", SweetCircleDynamic.class);
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }

    }

    public SweetCircleDynamic getFeed() {
        return feed;
    }

    public void setFeed(SweetCircleDynamic feed) {
        this.feed = feed;
    }
}
