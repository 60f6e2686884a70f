/*
 * Holds four values for a room PK notice: a toast text with its toast_time, and a content text
 * with a left_time. Nothing here links or checks the numbers, and unset ints read as 0.
 */
package com.zenroro.club.sv.bean;

public class RoomPKBao {

    private int toast_time;
    private String toast_content;
    private int left_time;
    private String content;


    public String getContent() {
        return content;
    }

    public int getLeft_time() {
        return left_time;
    }

    public String getToast_content() {
        return toast_content;
    }

    public int getToast_time() {
        return toast_time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLeft_time(int left_time) {
        this.left_time = left_time;
    }

    public void setToast_content(String toast_content) {
        this.toast_content = toast_content;
    }

    public void setToast_time(int toast_time) {
        this.toast_time = toast_time;
    }
}
