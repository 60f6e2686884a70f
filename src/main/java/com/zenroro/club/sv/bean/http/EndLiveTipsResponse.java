/*
 * Carries the figures of an EndLiveTips payload, with each getter handing back its field
 * unchanged.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class EndLiveTipsResponse extends HttpBaseResponse {

    private EndLiveTips data;

    public EndLiveTips getData() {
        return data;
    }

    public static class EndLiveTips {

        /**
         * cash_num and gold_num are ints that default to 0, while live_time, fans_num and view_num
         * are strings that stay null if unset, so callers must handle the two kinds differently.
         */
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
    }
}
