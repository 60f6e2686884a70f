/*
 * Carries a response whose RealName payload holds five strings: realname, card_num, phone,
 * bankName and bankNum.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RealNameResponse extends HttpBaseResponse {

    private RealName data;

    public RealName getData() {
        return data;
    }

    public static class RealName {

        private String realname;
        /**
         * All five are Strings, so card_num, phone and bankNum keep any leading zeros that a
         * numeric type would drop.
         */
        private String card_num;
        private String phone;
        private String bankName;
        private String bankNum;

        public String getRealname() {
            return realname;
        }

        public String getCard_num() {
            return card_num;
        }

        public String getPhone() {
            return phone;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankNum() {
            return bankNum;
        }
    }
}
