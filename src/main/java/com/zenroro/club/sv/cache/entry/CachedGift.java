/*
 * Carries one GiftInfoTb row: the gift type, the list serialized as JSON, the MD5 of that JSON and
 * the save time.
 */
package com.zenroro.club.sv.cache.entry;

public class CachedGift {
    private int giftType;
    private String giftJson;
    private String md5;
    /**
     * GiftRepository sets this to System.currentTimeMillis() on save and treats a record younger
     * than 60000 ms as fresh.
     */
    private long time; // milliseconds

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getMd5() {
        return md5;
    }

    public long getTime() {
        return time;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getGiftJson() {
        return giftJson;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setGiftJson(String giftJson) {
        this.giftJson = giftJson;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
