/*
 * Exposes a response whose data is directly a list of RedBag entries, each with an int id,
 * nickname and appface strings, a title, a task id and task title, and two ints, countdown and
 * snatched.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class RedBagListResponse extends HttpBaseResponse {

    private List<RedBag> data;

    public List<RedBag> getData() {
        return data;
    }

    public static class RedBag {

        private int id;
        private String nickname;
        private String appface;
        private String title;
        private int taskid;
        private String tasktitle;
        /**
         * countdown and snatched are plain ints that default to 0; no unit or allowed values are
         * fixed here, and nothing in this class changes countdown, so it keeps whatever value was
         * stored.
         */
        private int countdown;
        private int snatched;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAppface() {
            return appface;
        }

        public String getTitle() {
            return title;
        }

        public int getTaskid() {
            return taskid;
        }

        public String getTasktitle() {
            return tasktitle;
        }

        public int getCountdown() {
            return countdown;
        }

        public int getSnatched() {
            return snatched;
        }
    }
}
