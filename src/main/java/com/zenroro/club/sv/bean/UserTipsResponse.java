/*
 * Wraps a reply in which UserTipsResponse extends HttpBaseResponse and adds data of type
 * UserTipsData. UserTipsData holds an is_admin flag and a UserTipsInfo with one user's profile,
 * levels, honor and flags. All three classes implement Serializable. The two nested ones are inner
 * classes, so each of their instances is tied to an enclosing UserTipsResponse.
 */
package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping fields changes it, and older serialized copies then fail to read back.
 */
public class UserTipsResponse extends HttpBaseResponse implements Serializable {

    private UserTipsData data;

    public UserTipsData getData() {
        return data;
    }

    public void setData(UserTipsData data) {
        this.data = data;
    }

    /**
     * As a non-static inner class it holds a hidden reference to its UserTipsResponse, and Java
     * serialization writes that enclosing object along with it. New instances need outer.new
     * UserTipsData().
     */
    public class UserTipsData implements Serializable {
        /**
         * Separate from UserTipsInfo.is_admin; the two are set independently and nothing here
         * keeps them equal.
         */
        private int is_admin;
        private UserTipsInfo userinfo;

        public int getIs_admin() {
            return is_admin;
        }

        public UserTipsInfo getUserinfo() {
            return userinfo;
        }

        public void setIs_admin(int is_admin) {
            this.is_admin = is_admin;
        }

        public void setUserinfo(UserTipsInfo userinfo) {
            this.userinfo = userinfo;
        }
    }

    /**
     * Also an inner class, so serializing it writes the enclosing UserTipsResponse as well. Its
     * fields are the profile values for one user, with uid and numid held as ints.
     */
    public class UserTipsInfo implements Serializable {

        private int age;
        /**
         * Held next to nickname as a second name string, and nothing here chooses between them.
         */
        private String original_name;
        private int mystery;
        private int sex;
        private String appface;
        private int follow;
        private int isgoldmaster;
        private String intro;
        private int is_block;
        private String royal_card_bg;
        private int costlevel;
        private int is_admin;
        /**
         * Serializing this object also serializes honor, so a non-null RoomHonor must itself be
         * serializable or writing fails with NotSerializableException.
         */
        private RoomHonor honor;
        private String location;
        private int isVerfy;
        private int uid;
        private int numid;
        private int level;
        private String nickname;
        private int rcostlevel;

        public int getAge() {
            return age;
        }

        public String getAppface() {
            return appface;
        }

        public int getCostlevel() {
            return costlevel;
        }

        public int getFollow() {
            return follow;
        }

        public RoomHonor getHonor() {
            return honor;
        }

        public String getIntro() {
            return intro;
        }

        public int getIsVerfy() {
            return isVerfy;
        }

        public int getIs_admin() {
            return is_admin;
        }

        public int getIs_block() {
            return is_block;
        }

        public int getIsgoldmaster() {
            return isgoldmaster;
        }

        public int getLevel() {
            return level;
        }

        public String getLocation() {
            return location;
        }

        public int getMystery() {
            return mystery;
        }

        public String getNickname() {
            return nickname;
        }

        public int getNumid() {
            return numid;
        }

        public String getOriginal_name() {
            return original_name;
        }

        public int getRcostlevel() {
            return rcostlevel;
        }

        public String getRoyal_card_bg() {
            return royal_card_bg;
        }

        public int getSex() {
            return sex;
        }

        public int getUid() {
            return uid;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setCostlevel(int costlevel) {
            this.costlevel = costlevel;
        }

        public void setFollow(int follow) {
            this.follow = follow;
        }

        public void setHonor(RoomHonor honor) {
            this.honor = honor;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public void setIsVerfy(int isVerfy) {
            this.isVerfy = isVerfy;
        }

        public void setIs_admin(int is_admin) {
            this.is_admin = is_admin;
        }

        public void setIs_block(int is_block) {
            this.is_block = is_block;
        }

        public void setIsgoldmaster(int isgoldmaster) {
            this.isgoldmaster = isgoldmaster;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setMystery(int mystery) {
            this.mystery = mystery;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setNumid(int numid) {
            this.numid = numid;
        }

        public void setOriginal_name(String original_name) {
            this.original_name = original_name;
        }

        public void setRcostlevel(int rcostlevel) {
            this.rcostlevel = rcostlevel;
        }

        public void setRoyal_card_bg(String royal_card_bg) {
            this.royal_card_bg = royal_card_bg;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

    }

}
