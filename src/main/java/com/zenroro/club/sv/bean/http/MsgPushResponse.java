/*
 * Holds a response whose payload MsgPush is a flat group of twenty-four int settings, two
 * List<Integer> values and one String tab. MsgPush is a static nested class, so it can be built
 * and filled with no MsgPushResponse instance, unlike the inner classes in the neighbouring
 * response types. Every accessor is a plain read or write of one field, with no range check, no
 * copying and no dependency on the other fields.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class MsgPushResponse extends HttpBaseResponse {

    /**
     * Null until setData is called; callers reading settings must check it first.
     */
    private MsgPush data;
    public MsgPush getData() {
        return data;
    }

    public void setData(MsgPush data) {
        this.data = data;
    }

    /**
     * Being static, it holds no reference to an enclosing MsgPushResponse, so "new
     * MsgPushResponse.MsgPush()" works without an outer object.
     */
    public static class MsgPush {

        /**
         * Every int field reads 0 when never set, so the getters cannot tell an explicit 0 apart
         * from a missing value.
         */
        private int fast_chat_video;
        private int fast_chat_voice;
        private int hidden_location;
        private int hidden_wtop1;
        /**
         * Both lists stay null until set. An element may itself be a null Integer, and unboxing
         * such an element into an int throws NullPointerException.
         */
        private List<Integer> hiddenlive;
        private List<Integer> hiddenrec;
        private int imdnd;
        private int imdnd_approve;
        private int imdnd_level;
        private int imdnd_location;
        private int imdnd_sex;
        private int invisible;
        private int linkmic;
        private int live;
        private int live_invisible;
        private int minvisible;
        private int mystery;
        private int pk_invite_set;
        private int popularize;
        private int preview;
        private int shield_contact;
        private int strange;
        private int strange_realtime;
        private int sweet;
        /**
         * The only String among the settings; it defaults to null rather than 0 like the int
         * fields.
         */
        private String tab;
        private int tips;
        private int yueliao;

        public int getFast_chat_video() {
            return fast_chat_video;
        }

        public int getFast_chat_voice() {
            return fast_chat_voice;
        }

        public int getHidden_location() {
            return hidden_location;
        }

        public int getHidden_wtop1() {
            return hidden_wtop1;
        }

        /**
         * Hands back the stored list by reference, so editing the result changes the list held
         * here.
         */
        public List<Integer> getHiddenlive() {
            return hiddenlive;
        }

        public List<Integer> getHiddenrec() {
            return hiddenrec;
        }

        public int getImdnd() {
            return imdnd;
        }

        public int getImdnd_approve() {
            return imdnd_approve;
        }

        public int getImdnd_level() {
            return imdnd_level;
        }

        public int getImdnd_location() {
            return imdnd_location;
        }

        public int getImdnd_sex() {
            return imdnd_sex;
        }

        public int getInvisible() {
            return invisible;
        }

        public int getLinkmic() {
            return linkmic;
        }

        public int getLive() {
            return live;
        }

        public int getLive_invisible() {
            return live_invisible;
        }

        public int getMinvisible() {
            return minvisible;
        }

        public int getMystery() {
            return mystery;
        }

        public int getPk_invite_set() {
            return pk_invite_set;
        }

        public int getPopularize() {
            return popularize;
        }

        public int getPreview() {
            return preview;
        }

        public int getShield_contact() {
            return shield_contact;
        }

        public int getStrange() {
            return strange;
        }

        public int getStrange_realtime() {
            return strange_realtime;
        }

        public int getSweet() {
            return sweet;
        }

        public String getTab() {
            return tab;
        }

        public int getTips() {
            return tips;
        }

        public int getYueliao() {
            return yueliao;
        }

        /**
         * Setters accept any int without a range check; for example setFast_chat_video(7) stores 7
         * unchanged and getFast_chat_video() then returns 7.
         */
        public void setFast_chat_video(int fast_chat_video) {
            this.fast_chat_video = fast_chat_video;
        }

        public void setFast_chat_voice(int fast_chat_voice) {
            this.fast_chat_voice = fast_chat_voice;
        }

        public void setHidden_location(int hidden_location) {
            this.hidden_location = hidden_location;
        }

        public void setHidden_wtop1(int hidden_wtop1) {
            this.hidden_wtop1 = hidden_wtop1;
        }

        /**
         * Keeps the caller's list object itself, so later changes the caller makes to that list
         * show through getHiddenlive.
         */
        public void setHiddenlive(List<Integer> hiddenlive) {
            this.hiddenlive = hiddenlive;
        }

        public void setHiddenrec(List<Integer> hiddenrec) {
            this.hiddenrec = hiddenrec;
        }

        public void setImdnd(int imdnd) {
            this.imdnd = imdnd;
        }

        public void setImdnd_approve(int imdnd_approve) {
            this.imdnd_approve = imdnd_approve;
        }

        public void setImdnd_level(int imdnd_level) {
            this.imdnd_level = imdnd_level;
        }

        public void setImdnd_location(int imdnd_location) {
            this.imdnd_location = imdnd_location;
        }

        public void setImdnd_sex(int imdnd_sex) {
            this.imdnd_sex = imdnd_sex;
        }

        public void setInvisible(int invisible) {
            this.invisible = invisible;
        }

        public void setLinkmic(int linkmic) {
            this.linkmic = linkmic;
        }

        public void setLive(int live) {
            this.live = live;
        }

        public void setLive_invisible(int live_invisible) {
            this.live_invisible = live_invisible;
        }

        public void setMinvisible(int minvisible) {
            this.minvisible = minvisible;
        }

        public void setMystery(int mystery) {
            this.mystery = mystery;
        }

        public void setPk_invite_set(int pk_invite_set) {
            this.pk_invite_set = pk_invite_set;
        }

        public void setPopularize(int popularize) {
            this.popularize = popularize;
        }

        public void setPreview(int preview) {
            this.preview = preview;
        }

        public void setShield_contact(int shield_contact) {
            this.shield_contact = shield_contact;
        }

        public void setStrange(int strange) {
            this.strange = strange;
        }

        public void setStrange_realtime(int strange_realtime) {
            this.strange_realtime = strange_realtime;
        }

        public void setSweet(int sweet) {
            this.sweet = sweet;
        }

        /**
         * Accepts null, which getTab then returns as is.
         */
        public void setTab(String tab) {
            this.tab = tab;
        }

        public void setTips(int tips) {
            this.tips = tips;
        }

        public void setYueliao(int yueliao) {
            this.yueliao = yueliao;
        }
    }
}
