/*
 * Carries a flat set of counts, levels and identifiers plus one _Price object, exposed through
 * plain getters and setters with no checks or logic. Every int field starts at 0, and giftID and
 * _price start as null, so a reader cannot tell an unset number from a real zero.
 */
package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.bean._Price;

public class IMSendGiftNewBean {
    private int beanNum;
    private int charmLevel;
    private String giftID;
    /**
     * Numeric id, kept separately from the String giftID above; nothing here compares or links the
     * two.
     */
    private int id;
    /**
     * Stored as an int rather than a boolean, so any value can be held, not just 0 or 1.
     */
    private int isim;
    private int multiple;
    private int reduceCoin;
    private int sweetLevel;
    private int wealthLevel;
    private int winCoin;
    private int _mycoin;
    private int _num;
    private _Price _price;

    public int getBeanNum() {
        return this.beanNum;
    }

    public int getCharmLevel() {
        return this.charmLevel;
    }

    public String getGiftID() {
        return this.giftID;
    }

    public int getId() {
        return this.id;
    }

    public int getIsim() {
        return this.isim;
    }

    public int getMultiple() {
        return this.multiple;
    }

    public int getReduceCoin() {
        return this.reduceCoin;
    }

    public int getSweetLevel() {
        return this.sweetLevel;
    }

    public int getWealthLevel() {
        return this.wealthLevel;
    }

    public int getWinCoin() {
        return this.winCoin;
    }

    public int get_mycoin() {
        return this._mycoin;
    }

    public int get_num() {
        return this._num;
    }

    public _Price get_price() {
        return this._price;
    }

    public void setBeanNum(int i) {
        this.beanNum = i;
    }

    public void setCharmLevel(int i) {
        this.charmLevel = i;
    }

    public void setGiftID(String str) {
        this.giftID = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setIsim(int i) {
        this.isim = i;
    }

    public void setMultiple(int i) {
        this.multiple = i;
    }

    public void setReduceCoin(int i) {
        this.reduceCoin = i;
    }

    public void setSweetLevel(int i) {
        this.sweetLevel = i;
    }

    public void setWealthLevel(int i) {
        this.wealthLevel = i;
    }

    public void setWinCoin(int i) {
        this.winCoin = i;
    }

    public void set_mycoin(int i) {
        this._mycoin = i;
    }

    public void set_num(int i) {
        this._num = i;
    }

    /**
     * Stores the given reference as is, so later changes made to that _Price object show through
     * get_price.
     */
    public void set_price(_Price price) {
        this._price = price;
    }
}
