/*
 * Chat background record with an int id, a url and a download_url, readable through getters only.
 */
package com.zenroro.club.sv.bean;

public class ChatBg {

    private int id;
    private String url;
    private String download_url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getDownload_url() {
        return download_url;
    }
}
