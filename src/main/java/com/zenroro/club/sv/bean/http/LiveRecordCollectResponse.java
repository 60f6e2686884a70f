/*
 * Carries a response whose data is a list of LiveRecordCollectData groups, each with period, hour
 * and cash_num strings plus a nested list of LiveRecordCollectBean rows.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class LiveRecordCollectResponse extends HttpBaseResponse {

    private List<LiveRecordCollectData> data;

    public List<LiveRecordCollectData> getData() {
        return data;
    }

    public static class LiveRecordCollectData {

        private String period;
        private String hour;
        private String cash_num;
        private List<LiveRecordCollectBean> list;
        /**
         * openTag is the only writable field in this file; it starts false and lives on the
         * object, so toggling it changes the state seen by anyone holding the same instance.
         */
        private boolean openTag;

        public String getPeriod() {
            return period;
        }

        public String getHour() {
            return hour;
        }

        public String getCash_num() {
            return cash_num;
        }

        public List<LiveRecordCollectBean> getList() {
            return list;
        }

        public boolean isOpenTag() {
            return openTag;
        }

        public void setOpenTag(boolean openTag) {
            this.openTag = openTag;
        }
    }

    public static class LiveRecordCollectBean {

        /**
         * Row values are all strings, so any numeric use needs parsing and a plan for null or
         * non-numeric text.
         */
        private String hour;
        private String livetime;
        private String cash_num;

        public String getHour() {
            return hour;
        }

        public String getLivetime() {
            return livetime;
        }

        public String getCash_num() {
            return cash_num;
        }
    }
}
