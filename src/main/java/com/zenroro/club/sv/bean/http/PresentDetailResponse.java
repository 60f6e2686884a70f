/*
 * Describes a response whose PresentDetailData holds a list of PresentDetail entries, each with
 * datetime, mode and money strings and an int state.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class PresentDetailResponse extends HttpBaseResponse {

    private PresentDetailData data;

    public PresentDetailData getData() {
        return data;
    }

    public static class PresentDetailData {

        private List<PresentDetail> list;

        public List<PresentDetail> getList() {
            return list;
        }
    }

    public static class PresentDetail {

        private String datetime;
        private String mode;
        private String money;
        /**
         * state is an int with no constants here and defaults to 0, so callers decide what each
         * value means; money is a String and needs parsing for arithmetic.
         */
        private int state;

        public String getDatetime() {
            return datetime;
        }

        public String getMode() {
            return mode;
        }

        public String getMoney() {
            return money;
        }

        public int getState() {
            return state;
        }
    }
}
