/*
 * Holds one honor level entry as serializable plain properties. The sample above shows hid and
 * sort quoted, but here they are ints, while title and exp stay strings.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class HonorTag implements Serializable{
    /**
     *      {
                "hid": "5",
                "title": "四星",
                "exp": "2000贡献值",
                "sort": "5"
            }
     */
    private int hid;
    private String title;
    /**
     * bg is absent from the sample; it is a string that nothing here checks.
     */
    private String bg;
    private int sort;
    private String exp;

    public String getBg() {
        return bg;
    }

    public String getExp() {
        return exp;
    }

    public int getHid() {
        return hid;
    }

    public int getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
