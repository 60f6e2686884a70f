/*
 * Holds a response whose data is a bare int, which reads 0 if unset.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class IMSendMultiResponse extends HttpBaseResponse {

    private int data;

    public int getData() {
        return data;
    }
}
