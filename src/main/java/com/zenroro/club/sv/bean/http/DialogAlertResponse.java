/*
 * Carries a response whose payload is one Alert: an image string plus a uri_type and uri_param
 * pair, all read only through getters and null until assigned.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class DialogAlertResponse extends HttpBaseResponse {

    private Alert data;

    public Alert getData() {
        return data;
    }

    public static class Alert {

        private String img;
        private String uri_type;
        private String uri_param;

        public String getImg() {
            return img;
        }

        public String getUri_type() {
            return uri_type;
        }

        public String getUri_param() {
            return uri_param;
        }
    }
}
