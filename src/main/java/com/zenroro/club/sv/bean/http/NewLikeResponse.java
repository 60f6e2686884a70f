/*
 * Holds a response whose payload NewLikeData mixes int counters, single Strings, several String
 * arrays and a list of RecommendItem objects. A separate inner type, Trade, pairs a name with an
 * int id and implements Serializable. Both nested types are non-static inner classes, so each
 * instance keeps a reference to an enclosing NewLikeResponse. Accessors only store and return
 * fields, with no checks or copies.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;
import java.util.List;

public class NewLikeResponse extends HttpBaseResponse {

    /**
     * Null until setData runs, so every read of the payload needs a null check first.
     */
    private NewLikeData data;
    public NewLikeData getData() {
        return data;
    }

    public void setData(NewLikeData data) {
        this.data = data;
    }

    /**
     * Unset int fields read 0, and unset String, array and list fields read null.
     */
    public class NewLikeData {
        private String tab;
        private int near;

        private int newreg;
        private String video_bg;
        /**
         * Each array getter returns the stored array itself, so writing into an element changes
         * what every later caller sees.
         */
        private String[] supei_face;
        private String[] supei_boy;
        private String[] supei_girl;
        private String[] near_face;
        private String[] new_face;
        /**
         * Held as a String, not a number; nothing in this class parses or checks its format.
         */
        private String suliao_price;
        private String[] suliao_face;
        /**
         * Kept separately from suliao_face, and nothing keeps them consistent: a count of 5 with a
         * three-element array stays exactly as set.
         */
        private int suliao_count;

        private int free_num;
        private int guide_fast_chat;

        private int video_update;
        private String videopa_tips;

        /**
         * The items are RecommendItem objects stored by reference; the list is null, not empty,
         * when never set.
         */
        private List<RecommendItem> list;

        public int getFree_num() {
            return free_num;
        }

        public int getGuide_fast_chat() {
            return guide_fast_chat;
        }

        public List<RecommendItem> getList() {
            return list;
        }

        public int getNear() {
            return near;
        }

        public String[] getNear_face() {
            return near_face;
        }

        public String[] getNew_face() {
            return new_face;
        }

        public int getNewreg() {
            return newreg;
        }

        public int getSuliao_count() {
            return suliao_count;
        }

        public String[] getSuliao_face() {
            return suliao_face;
        }

        public String getSuliao_price() {
            return suliao_price;
        }

        public String[] getSupei_boy() {
            return supei_boy;
        }

        public String[] getSupei_face() {
            return supei_face;
        }

        public String[] getSupei_girl() {
            return supei_girl;
        }

        public String getTab() {
            return tab;
        }

        public String getVideo_bg() {
            return video_bg;
        }

        public int getVideo_update() {
            return video_update;
        }

        public String getVideopa_tips() {
            return videopa_tips;
        }

        public void setFree_num(int free_num) {
            this.free_num = free_num;
        }

        public void setGuide_fast_chat(int guide_fast_chat) {
            this.guide_fast_chat = guide_fast_chat;
        }

        public void setList(List<RecommendItem> list) {
            this.list = list;
        }

        public void setNear(int near) {
            this.near = near;
        }

        public void setNear_face(String[] near_face) {
            this.near_face = near_face;
        }

        public void setNew_face(String[] new_face) {
            this.new_face = new_face;
        }

        public void setNewreg(int newreg) {
            this.newreg = newreg;
        }

        public void setSuliao_count(int suliao_count) {
            this.suliao_count = suliao_count;
        }

        public void setSuliao_face(String[] suliao_face) {
            this.suliao_face = suliao_face;
        }

        public void setSuliao_price(String suliao_price) {
            this.suliao_price = suliao_price;
        }

        public void setSupei_boy(String[] supei_boy) {
            this.supei_boy = supei_boy;
        }

        public void setSupei_face(String[] supei_face) {
            this.supei_face = supei_face;
        }

        public void setSupei_girl(String[] supei_girl) {
            this.supei_girl = supei_girl;
        }

        public void setTab(String tab) {
            this.tab = tab;
        }

        public void setVideo_bg(String video_bg) {
            this.video_bg = video_bg;
        }

        public void setVideo_update(int video_update) {
            this.video_update = video_update;
        }

        public void setVideopa_tips(String videopa_tips) {
            this.videopa_tips = videopa_tips;
        }
    }

    /**
     * Serializing a Trade with Java serialization also covers the enclosing NewLikeResponse it
     * refers to, because it is an inner class.
     */
    public class Trade implements Serializable{

        private String name;
        /**
         * Plain int id, 0 when never set.
         */
        private int trade_id;

        public String getName() {
            return name;
        }

        public int getTrade_id() {
            return trade_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTrade_id(int trade_id) {
            this.trade_id = trade_id;
        }
    }
}
