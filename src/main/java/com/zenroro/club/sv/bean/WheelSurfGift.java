/*
 * Holds one gift entry: its giftid, name, pic, a count, a tips text and an int type. It has no
 * logic, so count and type carry no checks and read as 0 when unset.
 */
package com.zenroro.club.sv.bean;

public class WheelSurfGift {

    private String pic;
    private int count;
    private int giftid;
    private String name;
    private String tips;
    private int type;

    public int getCount() {
        return count;
    }

    public int getGiftid() {
        return giftid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getTips() {
        return tips;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGiftid(int giftid) {
        this.giftid = giftid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setType(int type) {
        this.type = type;
    }
}
