/*
 * List item holding supeiNum and the two strings supei_girl and supei_boy, exposed through plain
 * getters and setters.
 */
package com.zenroro.club.sv.bean.recyclerview.recommend;

import com.zenroro.club.sv.bean.recyclerview.SimpleVisitable;

public class RecommendSupeiItem extends SimpleVisitable {

    /**
     * Reads 0 until set, while supei_girl and supei_boy stay null until their setters are called.
     */
    private int supeiNum;
    private String supei_girl;
    private String supei_boy;

    public int getSupeiNum() {
        return supeiNum;
    }

    public String getSupei_boy() {
        return supei_boy;
    }

    public String getSupei_girl() {
        return supei_girl;
    }

    public void setSupeiNum(int supeiNum) {
        this.supeiNum = supeiNum;
    }

    public void setSupei_boy(String supei_boy) {
        this.supei_boy = supei_boy;
    }

    public void setSupei_girl(String supei_girl) {
        this.supei_girl = supei_girl;
    }
}
