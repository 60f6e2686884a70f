/*
 * Carries a response whose only value is need_level, an int inside LianMaiSweetTips that reads 0
 * when never set.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class LianMaiSweetTipsResponse extends HttpBaseResponse {

    private LianMaiSweetTips data;

    public LianMaiSweetTips getData() {
        return data;
    }

    public static class LianMaiSweetTips {

        private int need_level;

        public int getNeed_level() {
            return need_level;
        }
    }
}
