package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class MyCashResponse extends HttpBaseResponse {

    private MyCash data;

    public MyCash getData() {
        return data;
    }

    public void setData(MyCash data) {
        this.data = data;
    }

    public static class MyCash {

        private int yuan;
        private String today;
        private String today_bean;
        private String today_gold;
        private String yesterday;
        private String yesterday_bean;
        private String yesterday_gold;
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

        public void setYuan(int yuan) {
            this.yuan = yuan;
        }

        public void setToday(String today) {
            this.today = today;
        }

        public void setToday_bean(String today_bean) {
            this.today_bean = today_bean;
        }

        public void setToday_gold(String today_gold) {
            this.today_gold = today_gold;
        }

        public void setYesterday(String yesterday) {
            this.yesterday = yesterday;
        }

        public void setYesterday_bean(String yesterday_bean) {
            this.yesterday_bean = yesterday_bean;
        }

        public void setYesterday_gold(String yesterday_gold) {
            this.yesterday_gold = yesterday_gold;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public void setMonth_bean(String month_bean) {
            this.month_bean = month_bean;
        }

        public void setMonth_gold(String month_gold) {
            this.month_gold = month_gold;
        }
    }
}
