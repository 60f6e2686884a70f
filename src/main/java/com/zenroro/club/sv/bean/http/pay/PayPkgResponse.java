/*
 * Holds a reply listing pay packages. data wraps a list of PayPkg, each with a title, subtitle,
 * colour, coin amount, countdown values and a list of PayPkgDetail rows with text and picture
 * fields. All three nested classes are non-static inner classes, so building one in code needs an
 * enclosing PayPkgResponse. Accessors store and return values with no checks.
 */
package com.zenroro.club.sv.bean.http.pay;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class PayPkgResponse extends HttpBaseResponse {
    private PayPkgData data;

    public PayPkgData getData() {
        return data;
    }

    public void setData(PayPkgData data) {
        this.data = data;
    }

    public class PayPkgData {
        /**
         * Null when never set, so callers must treat a missing list separately from an empty one.
         */
        private List<PayPkg> list;

        public List<PayPkg> getList() {
            return list;
        }

        public void setList(List<PayPkg> list) {
            this.list = list;
        }
    }

    public class PayPkg {
        private String bgcolor;
        /**
         * countdown and countdownGetTime are longs stored independently. Nothing in this class
         * relates one to the other or decrements countdown.
         */
        private long countdown;
        private long countdownGetTime;
        private List<PayPkgDetail> detail;
        private int id;
        /**
         * Plain int, with no check that it is positive.
         */
        private int paycoin;
        private String subtitle;
        private String title;

        public String getBgcolor() {
            return bgcolor;
        }

        public long getCountdown() {
            return countdown;
        }

        public long getCountdownGetTime() {
            return countdownGetTime;
        }

        public List<PayPkgDetail> getDetail() {
            return detail;
        }

        public int getId() {
            return id;
        }

        public int getPaycoin() {
            return paycoin;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public void setBgcolor(String bgcolor) {
            this.bgcolor = bgcolor;
        }

        public void setCountdown(long countdown) {
            this.countdown = countdown;
        }

        public void setCountdownGetTime(long countdownGetTime) {
            this.countdownGetTime = countdownGetTime;
        }

        public void setDetail(List<PayPkgDetail> detail) {
            this.detail = detail;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPaycoin(int paycoin) {
            this.paycoin = paycoin;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One row in a PayPkg's detail list. It has four independent String fields, and any of them is
     * null when unset.
     */
    public class PayPkgDetail {
        private String desc;
        private String info;
        private String info1;
        private String pic;

        public String getDesc() {
            return desc;
        }

        public String getInfo() {
            return info;
        }

        public String getInfo1() {
            return info1;
        }

        public String getPic() {
            return pic;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setInfo1(String info1) {
            this.info1 = info1;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
