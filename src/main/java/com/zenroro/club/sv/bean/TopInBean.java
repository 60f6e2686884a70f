/*
 * Pairs a content string with an int bgType, both plain fields with getters and setters and no
 * checks.
 */
package com.zenroro.club.sv.bean;

public class TopInBean {

    private int bgType;
    private String content;

    public int getBgType() {
        return bgType;
    }

    public String getContent() {
        return content;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
