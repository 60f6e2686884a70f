/*
 * Extends MyItemParent with three int counters, gold, bean and coin, plus a MyCash value,
 * girlCash, all set and read through plain accessors.
 */
package com.zenroro.club.sv.bean.recyclerview.my;

import com.zenroro.club.sv.bean.http.MyCashResponse.MyCash;

public class MyItemText extends MyItemParent {
    private int gold;
    private int bean;
    private int coin;
    /**
     * Stays null until setGirlCash is called; the three counters default to 0.
     */
    private MyCash girlCash;

    public int getBean() {
        return bean;
    }

    public int getCoin() {
        return coin;
    }

    public MyCash getGirlCash() {
        return girlCash;
    }

    public int getGold() {
        return gold;
    }

    public void setBean(int bean) {
        this.bean = bean;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setGirlCash(MyCash girlCash) {
        this.girlCash = girlCash;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
