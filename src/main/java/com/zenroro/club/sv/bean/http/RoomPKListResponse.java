/*
 * Carries a PK list reply: RoomPKListData groups three lists named all, recent and notice, and
 * each holds RoomPKItem entries. Each item stores strings for img, nickname, uid and record and
 * ints for charmLevel, state and second. The classes only store and return values. RoomPKListData
 * and RoomPKItem are non-static inner classes, so each instance keeps a reference to a
 * RoomPKListResponse and can only be built through one, as in response.new RoomPKItem().
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class RoomPKListResponse extends HttpBaseResponse {
    private RoomPKListData data;

    public RoomPKListData getData() {
        return data;
    }

    public void setData(RoomPKListData data) {
        this.data = data;
    }


    public class RoomPKListData{
        /**
         * The three lists are unrelated to one another; nothing here keeps them in step, and each
         * may be null on its own.
         */
        private List<RoomPKItem> all;
        private List<RoomPKItem> recent;
        private List<RoomPKItem> notice;

        public List<RoomPKItem> getAll() {
            return all;
        }

        public List<RoomPKItem> getNotice() {
            return notice;
        }

        public List<RoomPKItem> getRecent() {
            return recent;
        }

        public void setAll(List<RoomPKItem> all) {
            this.all = all;
        }

        public void setNotice(List<RoomPKItem> notice) {
            this.notice = notice;
        }

        public void setRecent(List<RoomPKItem> recent) {
            this.recent = recent;
        }
    }

    public class RoomPKItem{
        private String img;
        private String nickname;
        private String uid;
        private int charmLevel;
        private int state;
        /**
         * Held as a String rather than a number, so any numeric use must parse it at the caller.
         */
        private String record;
        /**
         * Plain int, 0 when never set, with no unit fixed by this class.
         */
        private int second;

        public int getCharmLevel() {
            return charmLevel;
        }

        public String getImg() {
            return img;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRecord() {
            return record;
        }

        public int getSecond() {
            return second;
        }

        public int getState() {
            return state;
        }

        public String getUid() {
            return uid;
        }

        public void setCharmLevel(int charmLevel) {
            this.charmLevel = charmLevel;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRecord(String record) {
            this.record = record;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
