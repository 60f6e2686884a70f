/*
 * Wraps a response whose LiveChatData holds a list of LiveManageBean, the same element type
 * LiveManageResponse uses, though without its max and used counts.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class LiveChatResponse extends HttpBaseResponse {

    private LiveChatData data;

    public LiveChatData getData() {
        return data;
    }

    public static class LiveChatData {

        private List<LiveManageBean> list;

        public List<LiveManageBean> getList() {
            return list;
        }
    }
}
