package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class LianMaiSweetTipsResponse extends HttpBaseResponse {

    private LianMaiSweetTips data;

    public LianMaiSweetTips getData() {
        return data;
    }

    public void setData(LianMaiSweetTips data) {
        this.data = data;
    }

    public static class LianMaiSweetTips {

        private int need_level;

        public int getNeed_level() {
            return need_level;
        }

        public void setNeed_level(int need_level) {
            this.need_level = need_level;
        }
    }
}
