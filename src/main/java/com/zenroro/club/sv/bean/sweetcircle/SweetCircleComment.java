/*
 * Holds one comment shown on a sweet circle post: the author's uid and uname, the text, and three
 * gift fields. It is a SweetCircleItem subtype and Serializable, and SweetCircleDynamic keeps a
 * list of these. The class only stores and returns values, with no checks.
 */
package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.circle.SweetCircleItem;

import java.io.Serializable;

public class SweetCircleComment extends SweetCircleItem implements Serializable {

    private String uid;
    private String uname;

    private String content;

    private String giftid;//	赠送礼物id
    private String giftname;//	礼物名字
    /**
     * Kept as a String, not an int, so any conversion to a count is left to whoever reads it.
     */
    private String giftnum;//	赠送礼物个数

    public String getContent() {
        return content;
    }

    public String getGiftid() {
        return giftid;
    }

    public String getGiftname() {
        return giftname;
    }

    public String getGiftnum() {
        return giftnum;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public void setGiftnum(String giftnum) {
        this.giftnum = giftnum;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
