/*
 * Exposes a response whose payload wraps a plain list of strings; getData and getList return the
 * stored references, so either may come back null.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class DisturbResponse extends HttpBaseResponse {

    private DisturbData data;

    public DisturbData getData() {
        return data;
    }

    public static class DisturbData {

        private List<String> list;

        public List<String> getList() {
            return list;
        }
    }
}
