package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class EndLiveTipsResponse extends HttpBaseResponse {

    private EndLiveTips data;

    public EndLiveTips getData() {
        return data;
    }

    public void setData(EndLiveTips data) {
        this.data = data;
    }

    public static class EndLiveTips {

        private String live_time;
        private int cash_num;
        private int gold_num;
        private String fans_num;
        private String view_num;

        public String getLive_time() {
            return live_time;
        }

        public int getCash_num() {
            return cash_num;
        }

        public int getGold_num() {
            return gold_num;
        }

        public String getFans_num() {
            return fans_num;
        }

        public String getView_num() {
            return view_num;
        }

        public void setLive_time(String live_time) {
            this.live_time = live_time;
        }

        public void setCash_num(int cash_num) {
            this.cash_num = cash_num;
        }

        public void setGold_num(int gold_num) {
            this.gold_num = gold_num;
        }

        public void setFans_num(String fans_num) {
            this.fans_num = fans_num;
        }

        public void setView_num(String view_num) {
            this.view_num = view_num;
        }
    }
}
