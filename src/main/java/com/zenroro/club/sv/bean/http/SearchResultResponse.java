/*
 * Carries a response whose data is one Search result, not a list: uid, nickname and appface
 * strings plus int sex, level and isLive.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class SearchResultResponse extends HttpBaseResponse {

    private Search data;

    public Search getData() {
        return data;
    }

    public static class Search {

        private String uid;
        private String nickname;
        private String appface;
        private int sex;
        private int level;
        /**
         * isLive is an int rather than a boolean and defaults to 0; this class gives its values no
         * meaning, so tests against it are up to callers.
         */
        private int isLive;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAppface() {
            return appface;
        }

        public int getSex() {
            return sex;
        }

        public int getLevel() {
            return level;
        }

        public int getIsLive() {
            return isLive;
        }
    }
}
