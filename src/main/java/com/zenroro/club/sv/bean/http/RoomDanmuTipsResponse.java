package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RoomDanmuTipsResponse extends HttpBaseResponse {

    private RoomDanmuTips data;

    public RoomDanmuTips getData() {
        return data;
    }

    public void setData(RoomDanmuTips data) {
        this.data = data;
    }

    public static class RoomDanmuTips {

        private String dan_tips;

        public String getDan_tips() {
            return dan_tips;
        }

        public void setDan_tips(String dan_tips) {
            this.dan_tips = dan_tips;
        }
    }
}
