/*
 * User record with int uid and numid, nickname, avatar, sex and a token string. It has getters
 * only, so every value comes from outside this class.
 */
package com.zenroro.club.sv.bean;

public class UserInfo {

    private int uid;
    private int numid;
    private String nickname;
    private String appface;
    private int sex;
    private String token;

    public int getUid() {
        return uid;
    }

    public int getNumid() {
        return numid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppface() {
        return appface;
    }

    public int getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }
}
