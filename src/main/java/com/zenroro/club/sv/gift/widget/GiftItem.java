package com.zenroro.club.sv.gift.widget;

/**
 * One gift shown in a gift row: who sent it, the text, the picture and how many.
 */
public class GiftItem {

    final String giftId;
    final String text;
    int giftNum;
    final int repeatNum;
    final String giftUrl;
    final String uid;
    final String nickname;
    final String avatar;
    final long time;

    public GiftItem(String giftId, String text, int giftNum, int repeatNum, String giftUrl, String uid, String nickname, String avatar, long time) {
        this.giftId = giftId;
        this.text = text;
        this.giftNum = giftNum;
        this.repeatNum = repeatNum;
        this.giftUrl = giftUrl;
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.time = time;
    }

    /** The same sender sending the same gift again adds to the row already shown. */
    boolean isSameAs(GiftItem other) {
        return giftId != null && giftId.equals(other.giftId) && uid != null && uid.equals(other.uid);
    }
}
