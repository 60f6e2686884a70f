/*
 * Wraps a reply whose data field is a list of SkillGirlBean entries. Each entry holds a user's
 * uid, nickname, appface, age, sex, a skill string and a selection flag. Only the flag has a
 * default other than Java's zero or null.
 */
package com.zenroro.club.sv.bean;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class SkillGirlResponse extends HttpBaseResponse {

    private List<SkillGirlBean> data;

    public List<SkillGirlBean> getData() {
        return data;
    }

    public void setData(List<SkillGirlBean> data) {
        this.data = data;
    }

    public static class SkillGirlBean {
        private int age;
        private String appface;
        private String nickname;
        private int sex;
        private String skill;
        private int uid;
        /**
         * Starts true, so every entry counts as selected until setSelect(false) is called.
         * Following bean naming, isSelect() and setSelect() expose this as a property named
         * select.
         */
        private boolean isSelect = true;

        public int getAge() {
            return age;
        }

        public String getAppface() {
            return appface;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public String getSkill() {
            return skill;
        }

        public int getUid() {
            return uid;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setSkill(String skill) {
            this.skill = skill;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
