/*
 * Models a response whose PushLiveData holds a list of PushLive entries, each with an int uid,
 * nickname and appface strings, an int level and an int status.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class PushLiveListResponse extends HttpBaseResponse {

    private PushLiveData data;

    public PushLiveData getData() {
        return data;
    }

    public static class PushLiveData {

        private List<PushLive> list;

        public List<PushLive> getList() {
            return list;
        }
    }

    public static class PushLive {

        private int uid;
        private String nickname;
        private String appface;
        private int level;
        /**
         * status is the only writable field; setStatus changes it in place on the entry, so the
         * change shows through the list returned by getList.
         */
        private int status;

        public int getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAppface() {
            return appface;
        }

        public int getLevel() {
            return level;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
