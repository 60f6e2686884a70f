/*
 * Holds content text, an int type and a uri_type/uri_url pair as serializable plain properties
 * with no logic.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class Member implements Serializable{

    private String content;
    private int type;
    /**
     * The same uri_type and uri_url pair appears in PageJumpModel; both are strings stored as
     * given.
     */
    private String uri_type;
    private String uri_url;

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getUri_type() {
        return uri_type;
    }

    public String getUri_url() {
        return uri_url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }

    public void setUri_url(String uri_url) {
        this.uri_url = uri_url;
    }
}
