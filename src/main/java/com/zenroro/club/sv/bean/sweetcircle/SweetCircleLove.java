/*
 * A SweetCircleItem subtype storing an isnew int, an appface string and a num count through plain
 * getters and setters. Its ints read 0 until set, and unlike the comment, cover and dynamic
 * classes it does not declare Serializable.
 */
package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.circle.SweetCircleItem;

public class SweetCircleLove extends SweetCircleItem {

    private int isnew;
    private String appface;
    private int num;

    public int getIsnew() {
        return isnew;
    }

    public String getAppface() {
        return appface;
    }

    public int getNum() {
        return num;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
