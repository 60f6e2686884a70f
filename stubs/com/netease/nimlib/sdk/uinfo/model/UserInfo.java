package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

/* Stand-in for the NetEase NIM SDK (not served): a user's name and avatar as the IM cloud stand-in keeps them. */
public class UserInfo implements Serializable {
    private final String account;
    private final String name;
    private final String avatar;

    public UserInfo(String account, String name, String avatar) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
