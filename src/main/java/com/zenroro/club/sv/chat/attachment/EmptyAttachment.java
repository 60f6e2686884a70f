package com.zenroro.club.sv.chat.attachment;

import d.a.a.e_2;

/**
 * Type 11 with an empty data object in both directions.
 */
public class EmptyAttachment extends BaseAttachment {

    public EmptyAttachment() {
        super(11);
    }

    @Override
    protected e_2 toPayload() {
        return new e_2();
    }

    @Override
    protected void fromPayload(e_2 data) {

    }
}
