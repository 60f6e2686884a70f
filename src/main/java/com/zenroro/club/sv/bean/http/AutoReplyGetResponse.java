/*
 * HTTP response whose data is a list of AutoReply entries, returned as the list itself, or null if
 * unset.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.AutoReply;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class AutoReplyGetResponse extends HttpBaseResponse {

    private List<AutoReply> data;

    public List<AutoReply> getData() {
        return data;
    }
}
