/*
 * Wraps a list of MyIcon entries; getList returns the held list itself, or null if it is unset.
 */
package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.bean.recyclerview.my.MyIcon;

import java.util.List;

public class MyAds {

    private List<MyIcon> list;

    public List<MyIcon> getList() {
        return list;
    }
}
