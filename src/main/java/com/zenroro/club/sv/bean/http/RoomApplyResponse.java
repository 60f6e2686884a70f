/*
 * Holds a response whose payload RoomApplyData combines a Banner, a RoomApplyCfg and four int
 * values. The cfg in turn holds four slots that all use the same RoomApplyItem type, so each slot
 * carries the same two strings and two ints. The three nested types implement Serializable and are
 * non-static inner classes, so each keeps a reference to an enclosing RoomApplyResponse. Accessors
 * only store and return fields.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;

public class RoomApplyResponse extends HttpBaseResponse {


    /**
     * Null until setData is called; reading the banner or cfg needs a null check at each level.
     */
    private RoomApplyData data;
    public RoomApplyData getData() {
        return data;
    }

    public void setData(RoomApplyData data) {
        this.data = data;
    }

    /**
     * Java serialization of this inner object also writes the enclosing RoomApplyResponse it
     * refers to.
     */
    public class RoomApplyData implements Serializable{

        private Banner banner;
        private RoomApplyCfg cfg;
        /**
         * No check ties the minimum and maximum code rates together: setting min to 800 and max to
         * 500 stores both unchanged.
         */
        private int code_rate_max;
        private int code_rate_min;
        private int high_px;
        /**
         * A raw int, 0 when never set; its meaning is not defined here.
         */
        private int state;

        public Banner getBanner() {
            return banner;
        }

        public RoomApplyCfg getCfg() {
            return cfg;
        }

        public int getCode_rate_max() {
            return code_rate_max;
        }

        public int getCode_rate_min() {
            return code_rate_min;
        }

        public int getHigh_px() {
            return high_px;
        }

        public int getState() {
            return state;
        }

        public void setBanner(Banner banner) {
            this.banner = banner;
        }

        public void setCfg(RoomApplyCfg cfg) {
            this.cfg = cfg;
        }

        public void setCode_rate_max(int code_rate_max) {
            this.code_rate_max = code_rate_max;
        }

        public void setCode_rate_min(int code_rate_min) {
            this.code_rate_min = code_rate_min;
        }

        public void setHigh_px(int high_px) {
            this.high_px = high_px;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * All four slots are the same RoomApplyItem type, and each is null until set, so code reading
     * one slot must check it separately.
     */
    public class RoomApplyCfg implements Serializable{

        private RoomApplyItem charm_level;
        private RoomApplyItem qq;
        private RoomApplyItem realname;
        private RoomApplyItem realperson;

        public RoomApplyItem getCharm_level() {
            return charm_level;
        }

        public RoomApplyItem getQq() {
            return qq;
        }

        public RoomApplyItem getRealname() {
            return realname;
        }

        public RoomApplyItem getRealperson() {
            return realperson;
        }

        public void setCharm_level(RoomApplyItem charm_level) {
            this.charm_level = charm_level;
        }

        public void setQq(RoomApplyItem qq) {
            this.qq = qq;
        }

        public void setRealname(RoomApplyItem realname) {
            this.realname = realname;
        }

        public void setRealperson(RoomApplyItem realperson) {
            this.realperson = realperson;
        }
    }

    public class RoomApplyItem implements Serializable{

        private String intro_word;
        /**
         * Stored as an int next to status, and neither value is checked against the other.
         */
        private int realpersoncomplete;
        private int status;
        private String title_word;

        public String getIntro_word() {
            return intro_word;
        }

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle_word() {
            return title_word;
        }

        public void setIntro_word(String intro_word) {
            this.intro_word = intro_word;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle_word(String title_word) {
            this.title_word = title_word;
        }
    }
}
