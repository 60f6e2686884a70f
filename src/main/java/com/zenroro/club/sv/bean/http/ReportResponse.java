/*
 * Describes a response whose ReportData holds a list of ReportContent options, each with an int
 * rid, a name and a writable boolean click.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class ReportResponse extends HttpBaseResponse {

    private ReportData data;

    public ReportData getData() {
        return data;
    }

    public static class ReportData {

        private List<ReportContent> list;

        public List<ReportContent> getList() {
            return list;
        }
    }

    public static class ReportContent {

        private int rid;
        private String name;
        /**
         * click starts false and setClick changes it in place, so a value set on an entry stays on
         * that object inside the list.
         */
        private boolean click;

        public int getRid() {
            return rid;
        }

        public String getName() {
            return name;
        }

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }
    }
}
