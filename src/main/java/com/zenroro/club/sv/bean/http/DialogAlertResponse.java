package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class DialogAlertResponse extends HttpBaseResponse {

    private Alert data;

    public Alert getData() {
        return data;
    }

    public void setData(Alert data) {
        this.data = data;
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

        public void setImg(String img) {
            this.img = img;
        }

        public void setUri_type(String uri_type) {
            this.uri_type = uri_type;
        }

        public void setUri_param(String uri_param) {
            this.uri_param = uri_param;
        }
    }
}
