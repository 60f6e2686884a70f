/*
 * Response model whose data is an ImCheck record: pricing and income ints, counters for illegal
 * and illegal_seconds, two realperson ints, an id string, a hang-up message and a coin value.
 * Every field is exposed through a plain getter and setter.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class ImCheckResponse extends HttpBaseResponse {

    private ImCheck data;

    public ImCheck getData() {
        return data;
    }

    public void setData(ImCheck data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an enclosing ImCheckResponse.
     */
    public  static class ImCheck {
        /**
         * Held as a String while the other numeric-looking fields are ints, so a numeric use
         * requires parsing.
         */
        private String free;
        private int illegal;
        private int illegal_seconds;
        private int income;
        private int price;
        private int realpersoncomplete;
        private int realpersonverify;
        private String rt_id;
        /**
         * The leading underscore in the name carries over to the accessors get_hangup_msg and
         * set_hangup_msg.
         */
        private String _hangup_msg;
        /**
         * Starts at -1 rather than the default 0, so a record whose set_mycoin was never called
         * returns -1 from get_mycoin. A caller can therefore tell an unset value apart from a real
         * 0.
         */
        private int _mycoin = -1;

        public String getFree() {
            return free;
        }

        public int getIllegal() {
            return illegal;
        }

        public int getIllegal_seconds() {
            return illegal_seconds;
        }

        public int getIncome() {
            return income;
        }

        public int getPrice() {
            return price;
        }

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public int getRealpersonverify() {
            return realpersonverify;
        }

        public String getRt_id() {
            return rt_id;
        }

        public String get_hangup_msg() {
            return _hangup_msg;
        }

        public int get_mycoin() {
            return _mycoin;
        }

        public void setFree(String free) {
            this.free = free;
        }

        public void setIllegal(int illegal) {
            this.illegal = illegal;
        }

        public void setIllegal_seconds(int illegal_seconds) {
            this.illegal_seconds = illegal_seconds;
        }

        public void setIncome(int income) {
            this.income = income;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public void setRealpersonverify(int realpersonverify) {
            this.realpersonverify = realpersonverify;
        }

        public void setRt_id(String rt_id) {
            this.rt_id = rt_id;
        }

        public void set_hangup_msg(String _hangup_msg) {
            this._hangup_msg = _hangup_msg;
        }

        public void set_mycoin(int _mycoin) {
            this._mycoin = _mycoin;
        }
    }
}
