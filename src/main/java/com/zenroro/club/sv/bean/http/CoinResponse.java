package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class CoinResponse extends HttpBaseResponse {

    private CoinData data;

    public CoinData getData() {
        return data;
    }

    public void setData(CoinData data) {
        this.data = data;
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

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public void setBean(int bean) {
            this.bean = bean;
        }
    }
}
