package com.zenroro.club.sv.chat.attachment;

import d.a.a.e_2;

/**
 * Type 10 signal with no payload fields.
 */
public class ShakeAttachment extends BaseAttachment {

    public ShakeAttachment() {
        super(10);
    }

    @Override
    protected e_2 toPayload() {
        return new e_2();
    }

    @Override
    protected void fromPayload(e_2 data) {

    }
}
