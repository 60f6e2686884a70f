/*
 * Holds two MyIcon lists, boy and girl. The getters return the stored references, so each stays
 * null until its matching setter runs.
 */
package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.bean.recyclerview.my.MyIcon;

import java.util.List;

public class MyIcons {

    private List<MyIcon> boy;
    private List<MyIcon> girl;

    public List<MyIcon> getBoy() {
        return boy;
    }

    public List<MyIcon> getGirl() {
        return girl;
    }

    public void setBoy(List<MyIcon> boy) {
        this.boy = boy;
    }

    public void setGirl(List<MyIcon> girl) {
        this.girl = girl;
    }
}
