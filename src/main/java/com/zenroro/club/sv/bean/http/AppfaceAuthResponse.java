/*
 * Response model whose data is an AppfaceAuthData carrying two image strings and an int reason
 * code, each exposed through a getter and setter.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;

public class AppfaceAuthResponse extends HttpBaseResponse {

    private AppfaceAuthData data;

    public AppfaceAuthData getData() {
        return data;
    }

    public void setData(AppfaceAuthData data) {
        this.data = data;
    }

    /**
     * Implements Serializable, and as a non-static inner class it keeps a reference to its
     * enclosing response.
     */
    public class  AppfaceAuthData implements Serializable{

        private String appface_img;
        private String realPerson_img;
        /**
         * A primitive int, so it reads 0 until setReason stores another value.
         */
        private int reason;

        public String getAppface_img() {
            return appface_img;
        }

        public String getRealPerson_img() {
            return realPerson_img;
        }

        public int getReason() {
            return reason;
        }

        public void setAppface_img(String appface_img) {
            this.appface_img = appface_img;
        }

        public void setRealPerson_img(String realPerson_img) {
            this.realPerson_img = realPerson_img;
        }

        public void setReason(int reason) {
            this.reason = reason;
        }
    }
}
