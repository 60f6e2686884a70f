package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class MsgSystemOfficiResponse extends HttpBaseResponse {

    private MsgSystemData data;

    public MsgSystemData getData() {
        return data;
    }

    public void setData(MsgSystemData data) {
        this.data = data;
    }

    public static class MsgSystemData {

        private List<MsgSystem> list;

        public List<MsgSystem> getList() {
            return list;
        }

        public void setList(List<MsgSystem> list) {
            this.list = list;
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
        private long timeline;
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

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setTimeline(long timeline) {
            this.timeline = timeline;
        }

        public void setCat(int cat) {
            this.cat = cat;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
