/*
 * HTTP response whose data is a list of PageJumpModel entries, or null when nothing filled it.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.PageJumpModel;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class CommunityTopResponse extends HttpBaseResponse {

    private List<PageJumpModel> data;

    public List<PageJumpModel> getData() {
        return data;
    }
}
