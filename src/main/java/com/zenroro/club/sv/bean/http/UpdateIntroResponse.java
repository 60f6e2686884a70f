/*
 * Carries an intro-update reply whose data holds two int values with plain accessors and no logic.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class UpdateIntroResponse extends HttpBaseResponse {
    private UpdateIntro data;

    public UpdateIntro getData() {
        return data;
    }

    public void setData(UpdateIntro data) {
        this.data = data;
    }


    /**
     * Same two field names as VerifyResponse.VerifyData but a separate type, so the two can't be
     * used in place of each other.
     */
    public class UpdateIntro{
        private int realpersoncomplete;
        private int realpersonverify;

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public int getRealpersonverify() {
            return realpersonverify;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public void setRealpersonverify(int realpersonverify) {
            this.realpersonverify = realpersonverify;
        }
    }
}
