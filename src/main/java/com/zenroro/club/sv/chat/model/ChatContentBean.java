/*
 * Serializable holder for an int code and a content string, with plain getters and setters.
 */
package com.zenroro.club.sv.chat.model;

import java.io.Serializable;

public class ChatContentBean implements Serializable {
    private int code;
    private String content;


    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
