/*
 * Response model whose data is an ApiData holding three address strings, named api, cdn and
 * upload, each reachable through its own getter and setter.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class ApiResponse extends HttpBaseResponse {

    private ApiData data;

    public ApiData getData() {
        return data;
    }

    public void setData(ApiData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ApiResponse.
     */
    public class ApiData {
        private String api;
        private String cdn;
        private String upload;
        public String getApi() {
            return api;
        }

        public String getCdn() {
            return cdn;
        }

        public String getUpload() {
            return upload;
        }

        public void setApi(String api) {
            this.api = api;
        }

        public void setCdn(String cdn) {
            this.cdn = cdn;
        }

        public void setUpload(String upload) {
            this.upload = upload;
        }
    }
}
