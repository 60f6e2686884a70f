package com.zenroro.club.sv.bean;

public class LiveManageBean {

    private int uid;
    private String nickname;
    private String appface;
    private int age;
    private int sex;
    private int wealthLevel;
    private int charmLevel;
    private int mystery;
    private int videoverify;

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppface() {
        return appface;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

    public int getMystery() {
        return mystery;
    }

    public int getVideoverify() {
        return videoverify;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setWealthLevel(int wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    public void setCharmLevel(int charmLevel) {
        this.charmLevel = charmLevel;
    }

    public void setMystery(int mystery) {
        this.mystery = mystery;
    }

    public void setVideoverify(int videoverify) {
        this.videoverify = videoverify;
    }
}
