/*
 * Holds a response whose data is a bare String, null if unset.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class StringResponse extends HttpBaseResponse {

    private String data;

    public String getData() {
        return data;
    }
}
