/*
 * Holds a response whose payload RoomBoxGet carries three strings (img, msg, tips) and two ints
 * (left, round). RoomBoxGet is a non-static inner class, so each instance needs an enclosing
 * RoomBoxGetResponse, and its accessors only store and return fields.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RoomBoxGetResponse extends HttpBaseResponse {

    /**
     * Null until setData is called; callers must check it before reading the box fields.
     */
    private RoomBoxGet data;
    public RoomBoxGet getData() {
        return data;
    }

    public void setData(RoomBoxGet data) {
        this.data = data;
    }

    public class RoomBoxGet{

        private String img;
        /**
         * left and round are independent ints, 0 when missing, and nothing limits their range or
         * relates one to the other.
         */
        private int left;
        private String msg;
        private int round;
        private String tips;

        public String getImg() {
            return img;
        }

        public int getLeft() {
            return left;
        }

        public String getMsg() {
            return msg;
        }

        public int getRound() {
            return round;
        }

        public String getTips() {
            return tips;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setRound(int round) {
            this.round = round;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}
