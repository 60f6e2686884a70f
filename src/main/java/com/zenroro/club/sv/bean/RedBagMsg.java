package com.zenroro.club.sv.bean;

public class RedBagMsg {

    private String uid;
    private String nickname;
    private int sex;
    private int level;
    private int costlevel;
    private int rcostlevel;
    private int mystery;
    private RoomHonor honor;
    private String msg;
    private RedBagInfo redbaginfo;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getLevel() {
        return level;
    }

    public int getCostlevel() {
        return costlevel;
    }

    public int getRcostlevel() {
        return rcostlevel;
    }

    public int getMystery() {
        return mystery;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public String getMsg() {
        return msg;
    }

    public RedBagInfo getRedbaginfo() {
        return redbaginfo;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCostlevel(int costlevel) {
        this.costlevel = costlevel;
    }

    public void setRcostlevel(int rcostlevel) {
        this.rcostlevel = rcostlevel;
    }

    public void setMystery(int mystery) {
        this.mystery = mystery;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRedbaginfo(RedBagInfo redbaginfo) {
        this.redbaginfo = redbaginfo;
    }

    public static class RedBagInfo {

        private int count;
        private int countdown;

        public int getCount() {
            return count;
        }

        public int getCountdown() {
            return countdown;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }
    }
}
