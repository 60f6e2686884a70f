package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class PushLiveListResponse extends HttpBaseResponse {

    private PushLiveData data;

    public PushLiveData getData() {
        return data;
    }

    public void setData(PushLiveData data) {
        this.data = data;
    }

    public static class PushLiveData {

        private List<PushLive> list;

        public List<PushLive> getList() {
            return list;
        }

        public void setList(List<PushLive> list) {
            this.list = list;
        }
    }

    public static class PushLive {

        private int uid;
        private String nickname;
        private String appface;
        private int level;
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

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
