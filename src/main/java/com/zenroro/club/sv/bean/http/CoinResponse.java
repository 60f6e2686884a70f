/*
 * HTTP response whose data, a CoinData, holds three int amounts: coin, gold and bean. Missing
 * values read as 0, since they are ints rather than objects.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class CoinResponse extends HttpBaseResponse {

    private CoinData data;

    public CoinData getData() {
        return data;
    }

    public static class CoinData {

        private int coin;
        private int gold;
        private int bean;

        public int getCoin() {
            return coin;
        }

        public int getGold() {
            return gold;
        }

        public int getBean() {
            return bean;
        }
    }
}
