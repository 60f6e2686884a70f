/*
 * Exposes a response whose data is directly a list of strings, null when absent.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class SweetCircleReportResponse extends HttpBaseResponse {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
