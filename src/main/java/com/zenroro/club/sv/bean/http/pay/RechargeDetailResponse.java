/*
 * Holds a recharge history reply. data is a Gold that wraps an ArrayList of RechargeDetail rows,
 * each with a coin count, a pay method and a timeline string. Accessors only store and return
 * values.
 */
package com.zenroro.club.sv.bean.http.pay;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.ArrayList;

public class RechargeDetailResponse extends HttpBaseResponse {
    private Gold data;

    public Gold getData() {
        return data;
    }

    public void setData(Gold data) {
        this.data = data;
    }

    public class Gold {
        private ArrayList<RechargeDetail> list;

        public ArrayList<RechargeDetail> getList() {
            return list;
        }

        public void setList(ArrayList<RechargeDetail> list) {
            this.list = list;
        }
    }

    /**
     * timeline is kept as a String, so sorting or comparing rows by time needs parsing first. coin
     * is an int with no sign check.
     */
    public class RechargeDetail {
        private int coin;
        private String paymethod;
        private String timeline;

        public int getCoin() {
            return coin;
        }

        public String getPaymethod() {
            return paymethod;
        }

        public String getTimeline() {
            return timeline;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setPaymethod(String paymethod) {
            this.paymethod = paymethod;
        }

        public void setTimeline(String timeline) {
            this.timeline = timeline;
        }
    }
}
