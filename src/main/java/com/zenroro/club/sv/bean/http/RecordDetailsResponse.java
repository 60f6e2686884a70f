/*
 * Holds a response whose payload is a list of RecordDetails entries rather than a single object.
 * Each entry pairs four int amounts with three strings, and RecordDetails is a non-static inner
 * class tied to an enclosing RecordDetailsResponse.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class RecordDetailsResponse extends HttpBaseResponse {

    /**
     * Null, not an empty list, until setData runs, so callers iterating it must check first.
     */
    private List<RecordDetails> data;

    public List<RecordDetails> getData() {
        return data;
    }

    public void setData(List<RecordDetails> data) {
        this.data = data;
    }

    public class RecordDetails {

        /**
         * The four numeric fields bean, coin, coin_type and gold are independent ints, each 0 when
         * missing.
         */
        private int bean;
        private int coin;
        private int coin_type;
        private int gold;
        private String msg;
        /**
         * timeline and ymd are kept as plain Strings; nothing here parses them as dates or checks
         * that they agree.
         */
        private String timeline;
        private String ymd;

        public int getBean() {
            return bean;
        }

        public int getCoin() {
            return coin;
        }

        public int getCoin_type() {
            return coin_type;
        }

        public int getGold() {
            return gold;
        }

        public String getMsg() {
            return msg;
        }

        public String getTimeline() {
            return timeline;
        }

        public String getYmd() {
            return ymd;
        }

        public void setBean(int bean) {
            this.bean = bean;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setCoin_type(int coin_type) {
            this.coin_type = coin_type;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setTimeline(String timeline) {
            this.timeline = timeline;
        }

        public void setYmd(String ymd) {
            this.ymd = ymd;
        }
    }
}
