package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class RedBagListResponse extends HttpBaseResponse {

    private List<RedBag> data;

    public List<RedBag> getData() {
        return data;
    }

    public void setData(List<RedBag> data) {
        this.data = data;
    }

    public static class RedBag {

        private int id;
        private String nickname;
        private String appface;
        private String title;
        private int taskid;
        private String tasktitle;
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

        public void setId(int id) {
            this.id = id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTaskid(int taskid) {
            this.taskid = taskid;
        }

        public void setTasktitle(String tasktitle) {
            this.tasktitle = tasktitle;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public void setSnatched(int snatched) {
            this.snatched = snatched;
        }
    }
}
