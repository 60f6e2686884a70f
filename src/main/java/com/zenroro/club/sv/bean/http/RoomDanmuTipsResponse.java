/*
 * Wraps a response whose single value is dan_tips, a string inside RoomDanmuTips that reads null
 * when never set.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RoomDanmuTipsResponse extends HttpBaseResponse {

    private RoomDanmuTips data;

    public RoomDanmuTips getData() {
        return data;
    }

    public static class RoomDanmuTips {

        private String dan_tips;

        public String getDan_tips() {
            return dan_tips;
        }
    }
}
