/*
 * HTTP response whose data, a CustomServiceData, holds a single url string; both data and url can
 * be null.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class CustomServiceResponse extends HttpBaseResponse {

    private CustomServiceData data;

    public CustomServiceData getData() {
        return data;
    }

    public static class CustomServiceData {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
