/*
 * Mutable title and url pair with getters and setters, so an instance can be built empty and
 * filled later.
 */
package com.zenroro.club.sv.bean;

public class KefuLink {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
