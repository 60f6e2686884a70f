package com.zenroro.club.sv.room.bean;

import java.util.List;

/**
 * One banner waiting in a marquee: its rich text, the room a tap opens, the gift shown and the
 * background.
 */
public class MarqueeMessage {
    private List<RichMessage> richText;
    private String roomid;
    private int giftId;
    private int bgResId;

    public List<RichMessage> getRichText() {
        return richText;
    }

    public void setRichText(List<RichMessage> richText) {
        this.richText = richText;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }
}
