/*
 * Describes a response whose LiveRecordData wraps a list of LiveRecordBean rows, each holding six
 * string fields: title, hour, livetime, cash_num, gold_num and view_num.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class LiveRecordResponse extends HttpBaseResponse {

    private LiveRecordData data;

    public LiveRecordData getData() {
        return data;
    }

    public static class LiveRecordData {

        private List<LiveRecordBean> list;

        public List<LiveRecordBean> getList() {
            return list;
        }
    }

    public static class LiveRecordBean {

        private String title;
        private String hour;
        private String livetime;
        /**
         * Unlike EndLiveTips, where cash_num and gold_num are ints, every figure here is a String,
         * so numeric use needs parsing and a default for null.
         */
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
    }
}
