/*
 * Holds a friend-matching reply that splits the returned people into two lists, contacts and
 * stranger. Both lists hold myFriends entries with age, avatar, level, nickname, sex, sign and
 * uid. The response's single data field carries the myFriendsBean that holds both lists. Accessors
 * only store and return values, so either list can be null independently of the other.
 */
package com.zenroro.club.sv.bean.http.pay;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class FriendMatchResponse extends HttpBaseResponse {
    private myFriendsBean data;

    public myFriendsBean getData() {
        return data;
    }

    public void setData(myFriendsBean data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so it is built through an enclosing response. The same
     * myFriends type fills both lists, so only the list an entry sits in tells a contact from a
     * stranger.
     */
    public class myFriendsBean {

        private List<myFriends> contacts;   //传递过来的好友
        private List<myFriends> stranger;   //传递过来的陌生人

        public List<myFriends> getContacts() {
            return contacts;
        }

        public List<myFriends> getStranger() {
            return stranger;
        }

        public void setContacts(List<myFriends> contacts) {
            this.contacts = contacts;
        }

        public void setStranger(List<myFriends> stranger) {
            this.stranger = stranger;
        }
    }

    /**
     * Static nested type, so entries can be created without a response instance. uid is a String,
     * while age, level, sex and beforeSecond are ints stored without range checks.
     */
    public static class myFriends {
        private int age;
        private String appface;   //头像
        private int beforeSecond;
        private int level;
        private String nickname;
        private int sex;    //性别
        private String sign;
        private String uid;

        public int getAge() {
            return age;
        }

        public String getAppface() {
            return appface;
        }

        public int getBeforeSecond() {
            return beforeSecond;
        }

        public int getLevel() {
            return level;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public String getSign() {
            return sign;
        }

        public String getUid() {
            return uid;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setBeforeSecond(int beforeSecond) {
            this.beforeSecond = beforeSecond;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
