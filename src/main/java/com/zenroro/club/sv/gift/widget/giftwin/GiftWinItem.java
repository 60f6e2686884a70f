package com.zenroro.club.sv.gift.widget.giftwin;

import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.List;

/**
 * A win shown in a win row: its text in parts, the winner's head picture and the gift's picture.
 */
public class GiftWinItem {

    final int type;
    final String giftId;
    final String giftUrl;
    final String headPic;
    final String uid;
    final List<RichMessage> messages;

    public GiftWinItem(int type, String giftId, String title, String giftUrl, String headPic, long time, String uid, List<RichMessage> messages) {
        this.type = type;
        this.giftId = giftId;
        this.giftUrl = giftUrl;
        this.headPic = headPic;
        this.uid = uid;
        this.messages = messages;
    }
}
