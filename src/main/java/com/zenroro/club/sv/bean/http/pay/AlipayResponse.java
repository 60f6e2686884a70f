/*
 * Holds the reply to a payment request. It carries one AlipayData with a charge number, a
 * signature, the signed data, the signature type and a signurl. Each accessor just stores or
 * returns its string, so any absent value is null.
 */
package com.zenroro.club.sv.bean.http.pay;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class AlipayResponse extends HttpBaseResponse {
    private AlipayData data;

    public AlipayData getData() {
        return data;
    }

    public void setData(AlipayData data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class. Every getter returns null for a field that was not set, so
     * code that builds a payment call from these values must check each one.
     */
    public class AlipayData {
        private String charge_no;
        private String sign;
        private String sign_data;
        private String sign_type;
        private String signurl;

        public String getCharge_no() {
            return charge_no;
        }

        public String getSign() {
            return sign;
        }

        public String getSign_data() {
            return sign_data;
        }

        public String getSign_type() {
            return sign_type;
        }

        public String getSignurl() {
            return signurl;
        }

        public void setCharge_no(String charge_no) {
            this.charge_no = charge_no;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setSign_data(String sign_data) {
            this.sign_data = sign_data;
        }

        public void setSign_type(String sign_type) {
            this.sign_type = sign_type;
        }

        public void setSignurl(String signurl) {
            this.signurl = signurl;
        }
    }
}
