/*
 * Holds a response whose payload, reached only through getData/setData, is one MsgCardData object
 * carrying strings, ints, a RoomHonor, a list of hobby strings and a list of VideoShow entries.
 * Both nested types are non-static inner classes, so every instance keeps a reference to an
 * enclosing MsgCardResponse and has to be created through one. No method checks or copies a value:
 * each setter stores what it is given and each getter returns it unchanged.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class MsgCardResponse extends HttpBaseResponse {

    /**
     * Stays null until setData is called, so callers must null-check getData() before reading any
     * card field.
     */
    private MsgCardData data;

    public MsgCardData getData() {
        return data;
    }

    public void setData(MsgCardData data) {
        this.data = data;
    }

    /**
     * Fields never set read back as defaults: distance, level and sex as 0, and the String, List
     * and RoomHonor fields as null.
     */
    public class MsgCardData {

        private String appface;
        private int distance;
        private List<String> hobby;
        private RoomHonor honor;
        private int level;
        private String location;
        private String nickname;
        private int sex;
        private List<VideoShow> vshow;

        public String getAppface() {
            return appface;
        }

        public int getDistance() {
            return distance;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it are seen by every later
         * caller of getHobby.
         */
        public List<String> getHobby() {
            return hobby;
        }

        public RoomHonor getHonor() {
            return honor;
        }

        public int getLevel() {
            return level;
        }

        public String getLocation() {
            return location;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        /**
         * Returns the same list reference that setVshow stored; an absent list stays null rather
         * than empty.
         */
        public List<VideoShow> getVshow() {
            return vshow;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public void setHobby(List<String> hobby) {
            this.hobby = hobby;
        }

        public void setHonor(RoomHonor honor) {
            this.honor = honor;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setVshow(List<VideoShow> vshow) {
            this.vshow = vshow;
        }
    }

    /**
     * Its three String values start as null, and nothing here requires any of them to be present
     * or non-empty.
     */
    public class VideoShow {
        private String dynamic_id;
        private String screenshot;
        private String verfy_video;

        public String getDynamic_id() {
            return dynamic_id;
        }

        public String getScreenshot() {
            return screenshot;
        }

        public String getVerfy_video() {
            return verfy_video;
        }

        public void setDynamic_id(String dynamic_id) {
            this.dynamic_id = dynamic_id;
        }

        public void setScreenshot(String screenshot) {
            this.screenshot = screenshot;
        }

        public void setVerfy_video(String verfy_video) {
            this.verfy_video = verfy_video;
        }
    }
}
