package com.zenroro.club.sv.chat.attachment;

import d.a.a.e_2;

/**
 * Type 13 with no fields; any incoming data is ignored.
 */
public class PlaceholderAttachment extends BaseAttachment {

    public PlaceholderAttachment() {
        super(13);
    }

    @Override
    protected e_2 toPayload() {
        return new e_2();
    }

    @Override
    protected void fromPayload(e_2 data) {


    }


}
