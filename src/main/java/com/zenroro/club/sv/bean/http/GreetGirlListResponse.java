/*
 * Exposes a response whose data is directly a list of GreetBean, handed back by reference without
 * copying.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.GreetBean;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class GreetGirlListResponse extends HttpBaseResponse {

    private List<GreetBean> data;

    public List<GreetBean> getData() {
        return data;
    }
}
