/*
 * Describes a response whose Intimacy payload pairs current and next level and score values with
 * two Price objects, price and bean, each holding live and voice strings.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class IntimacyResponse extends HttpBaseResponse {

    private Intimacy data;

    public Intimacy getData() {
        return data;
    }

    public static class Intimacy {

        /**
         * level and nextlevel, and score and nextscore, are independent ints that default to 0;
         * nothing here checks that next exceeds current, so a ratio such as score divided by
         * nextscore divides by zero when nextscore is 0.
         */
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
    }
}
