/*
 * Serializable record holding one image string, readable through getImg.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class Head implements Serializable {

    private String img;

    public String getImg() {
        return img;
    }
}
