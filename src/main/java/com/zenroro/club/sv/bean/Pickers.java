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

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public Pickers(String showContent, String showId) {
        this.showContent = showContent;
        this.showId = showId;
    }
}
