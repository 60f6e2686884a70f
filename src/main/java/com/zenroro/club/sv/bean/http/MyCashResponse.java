/*
 * Carries a response whose MyCash payload reports one int, yuan, and nine strings for today,
 * yesterday and month, each period having a plain, a _bean and a _gold variant.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class MyCashResponse extends HttpBaseResponse {

    private MyCash data;

    public MyCash getData() {
        return data;
    }

    public static class MyCash {

        /**
         * yuan is the only int and defaults to 0, while every period figure is a String that stays
         * null if absent and needs parsing before arithmetic.
         */
        private int yuan;
        private String today;
        private String today_bean;
        private String today_gold;
        private String yesterday;
        private String yesterday_bean;
        private String yesterday_gold;
        /**
         * The three periods share one naming pattern, so adding another period means three more
         * fields and three more getters.
         */
        private String month;
        private String month_bean;
        private String month_gold;

        public int getYuan() {
            return yuan;
        }

        public String getToday() {
            return today;
        }

        public String getToday_bean() {
            return today_bean;
        }

        public String getToday_gold() {
            return today_gold;
        }

        public String getYesterday() {
            return yesterday;
        }

        public String getYesterday_bean() {
            return yesterday_bean;
        }

        public String getYesterday_gold() {
            return yesterday_gold;
        }

        public String getMonth() {
            return month;
        }

        public String getMonth_bean() {
            return month_bean;
        }

        public String getMonth_gold() {
            return month_gold;
        }
    }
}
