package com.zenroro.club.sv.room.bean;

/**
 * One piece of a rich text line from the server: a text ("text") in its colour, or a gift
 * ("giftid") whose content is the gift id.
 */
public class RichMessage {
    private String type;
    private String content;
    private String color;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
