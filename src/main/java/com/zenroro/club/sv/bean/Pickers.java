/*
 * Display text and id pair, both set only by the constructor and never changed afterwards within
 * this class.
 */
package com.zenroro.club.sv.bean;

public class Pickers {

    private String showContent;
    private String showId;

    public String getShowContent() {
        return showContent;
    }

    public String getShowId() {
        return showId;
    }

    public Pickers(String showContent, String showId) {
        this.showContent = showContent;
        this.showId = showId;
    }
}
