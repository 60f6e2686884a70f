/*
 * Wraps one List of Gift objects; the setter stores the list reference without copying, and the
 * getter returns null until a list is set.
 */
package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.bean.Gift;

import java.util.List;

public class IMGiftBean {
    private List<Gift> im_giftlist;

    public List<Gift> getIm_giftlist() {
        return this.im_giftlist;
    }

    public void setIm_giftlist(List<Gift> list) {
        this.im_giftlist = list;
    }
}
