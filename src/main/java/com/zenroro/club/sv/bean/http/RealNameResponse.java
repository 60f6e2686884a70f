package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RealNameResponse extends HttpBaseResponse {

    private RealName data;

    public RealName getData() {
        return data;
    }

    public void setData(RealName data) {
        this.data = data;
    }

    public static class RealName {

        private String realname;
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

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setCard_num(String card_num) {
            this.card_num = card_num;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setBankNum(String bankNum) {
            this.bankNum = bankNum;
        }
    }
}
