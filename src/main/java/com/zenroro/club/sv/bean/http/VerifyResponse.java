/*
 * Carries a verify reply: VerifyData holds five int values, each set and read on its own with no
 * checks. It is a non-static inner class, so its instances are tied to an enclosing
 * VerifyResponse.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class VerifyResponse extends HttpBaseResponse {
    private VerifyData data;

    public VerifyData getData() {
        return data;
    }

    public void setData(VerifyData data) {
        this.data = data;
    }

    public class VerifyData{
        /**
         * Each of the five ints reads 0 when never set, which can't be told apart from an explicit
         * 0.
         */
        private int realpersoncomplete;
        private int realpersonverify;
        private int userverify;
        private int zhimaverify;
        private int approve;

        public int getApprove() {
            return approve;
        }

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public int getRealpersonverify() {
            return realpersonverify;
        }

        public int getUserverify() {
            return userverify;
        }

        public int getZhimaverify() {
            return zhimaverify;
        }

        public void setApprove(int approve) {
            this.approve = approve;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public void setRealpersonverify(int realpersonverify) {
            this.realpersonverify = realpersonverify;
        }

        public void setUserverify(int userverify) {
            this.userverify = userverify;
        }

        public void setZhimaverify(int zhimaverify) {
            this.zhimaverify = zhimaverify;
        }
    }
}
