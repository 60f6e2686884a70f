package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class LiveRecordResponse extends HttpBaseResponse {

    private LiveRecordData data;

    public LiveRecordData getData() {
        return data;
    }

    public void setData(LiveRecordData data) {
        this.data = data;
    }

    public static class LiveRecordData {

        private List<LiveRecordBean> list;

        public List<LiveRecordBean> getList() {
            return list;
        }

        public void setList(List<LiveRecordBean> list) {
            this.list = list;
        }
    }

    public static class LiveRecordBean {

        private String title;
        private String hour;
        private String livetime;
        private String cash_num;
        private String gold_num;
        private String view_num;

        public String getTitle() {
            return title;
        }

        public String getHour() {
            return hour;
        }

        public String getLivetime() {
            return livetime;
        }

        public String getCash_num() {
            return cash_num;
        }

        public String getGold_num() {
            return gold_num;
        }

        public String getView_num() {
            return view_num;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public void setLivetime(String livetime) {
            this.livetime = livetime;
        }

        public void setCash_num(String cash_num) {
            this.cash_num = cash_num;
        }

        public void setGold_num(String gold_num) {
            this.gold_num = gold_num;
        }

        public void setView_num(String view_num) {
            this.view_num = view_num;
        }
    }
}
