package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class IntimacyResponse extends HttpBaseResponse {

    private Intimacy data;

    public Intimacy getData() {
        return data;
    }

    public void setData(Intimacy data) {
        this.data = data;
    }

    public static class Intimacy {

        private int level;
        private int nextlevel;
        private int score;
        private int nextscore;
        private Price price;
        private Price bean;

        public int getLevel() {
            return level;
        }

        public int getNextlevel() {
            return nextlevel;
        }

        public int getScore() {
            return score;
        }

        public int getNextscore() {
            return nextscore;
        }

        public Price getPrice() {
            return price;
        }

        public Price getBean() {
            return bean;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setNextlevel(int nextlevel) {
            this.nextlevel = nextlevel;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setNextscore(int nextscore) {
            this.nextscore = nextscore;
        }

        public void setPrice(Price price) {
            this.price = price;
        }

        public void setBean(Price bean) {
            this.bean = bean;
        }
    }

    public static class Price {

        private String live;
        private String voice;

        public String getLive() {
            return live;
        }

        public String getVoice() {
            return voice;
        }

        public void setLive(String live) {
            this.live = live;
        }

        public void setVoice(String voice) {
            this.voice = voice;
        }
    }
}
