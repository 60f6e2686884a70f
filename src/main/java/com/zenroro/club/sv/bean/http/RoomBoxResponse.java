/*
 * Carries a response whose RoomBoxResult reports a coin amount and a msg together with nickname,
 * appface, sex, level, costlevel, rcostlevel, mystery and a RoomHonor.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RoomBoxResponse extends HttpBaseResponse {

    private RoomBoxResult data;

    public RoomBoxResult getData() {
        return data;
    }

    public static class RoomBoxResult {

        /**
         * coin and the level-like values are ints that default to 0, so a missing value reads the
         * same as an explicit 0.
         */
        private int coin;
        private String msg;
        private String nickname;
        private String appface;
        private int sex;
        private int level;
        private int costlevel;
        private int rcostlevel;
        private int mystery;
        /**
         * honor is the only nested object and stays null when absent, so callers must check it
         * before reading from it.
         */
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
    }
}
