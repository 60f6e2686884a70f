/*
 * Carries a response whose ImSettings payload holds five int settings: isup, isnopush, isfeed,
 * isfollow and isblack.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class ImSettingsResponse extends HttpBaseResponse {

    private ImSettings data;

    public ImSettings getData() {
        return data;
    }

    public static class ImSettings {

        /**
         * Each setting is a plain int with no range check that defaults to 0; the getters return
         * the raw number and leave its meaning to callers.
         */
        private int isup;
        private int isnopush;
        private int isfeed;
        private int isfollow;
        private int isblack;

        public int getIsup() {
            return isup;
        }

        public int getIsnopush() {
            return isnopush;
        }

        public int getIsfeed() {
            return isfeed;
        }

        public int getIsfollow() {
            return isfollow;
        }

        public int getIsblack() {
            return isblack;
        }
    }
}
