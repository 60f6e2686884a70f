/*
 * Same payload handling as BqmmAttachment, but packed and parsed under type code 100 instead of
 * 101.
 */
package com.zenroro.club.sv.chat.attachment;

public class BqmmStickerAttachment extends BqmmAttachment {

    public BqmmStickerAttachment() {
        super(100);
    }
}
