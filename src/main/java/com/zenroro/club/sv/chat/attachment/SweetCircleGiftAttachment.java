package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;

import d.a.a.e_2;

public class SweetCircleGiftAttachment extends GiftAttachment {
    private SweetCircleDynamic feed;

    public SweetCircleGiftAttachment() {
        super(401);
    }


    @Override
    protected e_2 toPayload() {
        // The outbound payload is empty; gift and feed fields are only read.
        return new e_2();
    }

    @Override
    protected void fromPayload(e_2 data) {
        // Gift fields load first. feed is read outside any catch, so its failure reaches the
        // parser.
        super.fromPayload(data);
        feed = data.a("feed", SweetCircleDynamic.class);
    }

    public SweetCircleDynamic getFeed() {
        return feed;
    }
}
