/*
 * Models a response whose MsgSystemData holds a list of MsgSystem records, each combining user
 * fields (uid, nickname, appface, age, sex, level) with message fields (title, content, image,
 * tips, timeline, cat, url, value).
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class MsgSystemOfficiResponse extends HttpBaseResponse {

    private MsgSystemData data;

    public MsgSystemData getData() {
        return data;
    }

    public static class MsgSystemData {

        private List<MsgSystem> list;

        public List<MsgSystem> getList() {
            return list;
        }
    }

    public static class MsgSystem {

        private String uid;
        private String nickname;
        private String appface;
        private int age;
        private int sex;
        private int level;
        private String title;
        private String content;
        private String image;
        private String tips;
        /**
         * timeline is a long that defaults to 0 when absent; this class fixes no unit for it, so
         * callers turning it into a date must know how the value was produced.
         */
        private long timeline;
        /**
         * cat is a plain int with no constants defined here; it and url and value are left to
         * callers to interpret, and they default to 0, null and null.
         */
        private int cat;
        private String url;
        private String value;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAppface() {
            return appface;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        public int getLevel() {
            return level;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public String getTips() {
            return tips;
        }

        public long getTimeline() {
            return timeline;
        }

        public int getCat() {
            return cat;
        }

        public String getUrl() {
            return url;
        }

        public String getValue() {
            return value;
        }
    }
}
