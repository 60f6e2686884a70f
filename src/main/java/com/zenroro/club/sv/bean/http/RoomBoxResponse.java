package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RoomBoxResponse extends HttpBaseResponse {

    private RoomBoxResult data;

    public RoomBoxResult getData() {
        return data;
    }

    public void setData(RoomBoxResult data) {
        this.data = data;
    }

    public static class RoomBoxResult {

        private int coin;
        private String msg;
        private String nickname;
        private String appface;
        private int sex;
        private int level;
        private int costlevel;
        private int rcostlevel;
        private int mystery;
        private RoomHonor honor;

        public int getCoin() {
            return coin;
        }

        public String getMsg() {
            return msg;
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

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAppface(String appface) {
            this.appface = appface;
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
    }
}
