/*
 * Holds a room message-list reply: a list of RoomGetMsg entries, each carrying a long id, two
 * strings, an int and an optional RoomGetMsgExt with many more values. Every class here only
 * stores values through paired getters and setters and runs no logic, so nothing is checked,
 * derived or defaulted beyond Java's own 0, 0L and null. Callers go from getData() to each entry
 * and then to its getExt(). Each of those steps can return null, so each needs a check before the
 * next one.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.List;

/**
 * Adds one data list to whatever HttpBaseResponse already carries, and nothing else.
 */
public class RoomGetMsgResponse extends HttpBaseResponse {
    /**
     * Null until setData runs, so a caller can tell a missing list (null) from an empty one only
     * by checking for null first.
     */
    private List<RoomGetMsg> data;

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it are seen by
     * anyone else holding this response.
     */
    public List<RoomGetMsg> getData() {
        return data;
    }

    /**
     * Keeps the given reference as it is; passing null clears the list.
     */
    public void setData(List<RoomGetMsg> data) {
        this.data = data;
    }

    /**
     * Static nested class, so an entry can be created on its own without an enclosing
     * RoomGetMsgResponse instance.
     */
    public static class RoomGetMsg{
        /**
         * Held as a long, so ids above Integer.MAX_VALUE (2147483647) keep their full value; 0
         * when never set.
         */
        private long msgid;
        private String fuid;
        private String attach;
        /**
         * Plain int with no range check; an unset value and an explicit zero both read back as 0.
         */
        private int custom;
        /**
         * Null when the entry has no extension object, so every getExt().getXxx() call needs a
         * null check on getExt() first.
         */
        private RoomGetMsgExt ext;

        public String getAttach() {
            return attach;
        }

        public int getCustom() {
            return custom;
        }

        public RoomGetMsgExt getExt() {
            return ext;
        }

        public String getFuid() {
            return fuid;
        }

        public long getMsgid() {
            return msgid;
        }

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public void setCustom(int custom) {
            this.custom = custom;
        }

        public void setExt(RoomGetMsgExt ext) {
            this.ext = ext;
        }

        public void setFuid(String fuid) {
            this.fuid = fuid;
        }

        public void setMsgid(long msgid) {
            this.msgid = msgid;
        }
    }

    /**
     * Static nested class whose fields are all independent: no setter touches any other field, and
     * no getter computes anything.
     */
    public static class RoomGetMsgExt{

        private String roomid;
        private String data;
        private int type;
        /**
         * score, room_score and room2_score are three separate ints; nothing here adds them up or
         * keeps them consistent.
         */
        private int score;
        private int room_score;
        private int room2_score;
        private int rocketExpire;
        private String nickname;
        private String appface;
        private String uid;
        private int level;
        private String roomin_content;
        private int sort;
        /**
         * Package-private rather than private, so code in this package can reach the list directly
         * as well as through getRichText and setRichText; both paths share the same reference.
         */
        List<RichMessage> richText;
        private int giftId;
        private String giftName;
        private String member;
        /**
         * super_dan2 and super_dan below are stored apart, and setting one leaves the other
         * unchanged.
         */
        private int super_dan2;
        private int super_dan;
        private String honor;
        private int costlevel;
        private String svgaurl;
        private int winCoin;
        private int multiple;
        private int giftNum;
        private int giftTime;
        private int effect;
        /**
         * Separate from repetNum further down; the two hold their own values, and a caller must
         * read the one that was actually set.
         */
        private int repeatNum;
        private int rcostlevel;
        private int mystery;
        /**
         * Nested RoomBox object that is null when never set, so read its members only after a null
         * check.
         */
        private RoomBox treasure;

        //隐身未对外展示
        private int live_invisible;
        /**
         * Like the ints around it, show defaults to 0 and has no range check.
         */
        private int show;
        private int sex;
        private int ctype;

        private int roomin_bg_type;
        private int supergift;

        //房间用的字段
        private int realLike;
        //历史上麦用户的总映票数
        private int historyBeanNum;
        /**
         * Stored and read apart from repeatNum; getRepetNum and setRepetNum touch only this field.
         */
        private int repetNum;

        public String getAppface() {
            return appface;
        }

        /**
         * costlevel and rcostlevel are two separate ints with no link kept between them.
         */
        public int getCostlevel() {
            return costlevel;
        }

        public int getCtype() {
            return ctype;
        }

        public String getData() {
            return data;
        }

        public int getEffect() {
            return effect;
        }

        public int getGiftId() {
            return giftId;
        }

        public String getGiftName() {
            return giftName;
        }

        public int getGiftNum() {
            return giftNum;
        }

        public int getGiftTime() {
            return giftTime;
        }

        public int getHistoryBeanNum() {
            return historyBeanNum;
        }

        public String getHonor() {
            return honor;
        }

        public int getLevel() {
            return level;
        }

        public int getLive_invisible() {
            return live_invisible;
        }

        public String getMember() {
            return member;
        }

        public int getMultiple() {
            return multiple;
        }

        public int getMystery() {
            return mystery;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRcostlevel() {
            return rcostlevel;
        }

        public int getRealLike() {
            return realLike;
        }

        public int getRepeatNum() {
            return repeatNum;
        }

        /**
         * Reads repetNum; repeatNum has its own getter, getRepeatNum, just above.
         */
        public int getRepetNum() {
            return repetNum;
        }

        /**
         * Hands back the stored list reference, or null when never set, never an empty list made
         * on the fly.
         */
        public List<RichMessage> getRichText() {
            return richText;
        }

        public int getRocketExpire() {
            return rocketExpire;
        }

        /**
         * Returns room2_score only; room_score and score have their own getters.
         */
        public int getRoom2_score() {
            return room2_score;
        }

        public int getRoom_score() {
            return room_score;
        }

        public String getRoomid() {
            return roomid;
        }

        public int getRoomin_bg_type() {
            return roomin_bg_type;
        }

        public String getRoomin_content() {
            return roomin_content;
        }

        public int getScore() {
            return score;
        }

        public int getSex() {
            return sex;
        }

        public int getShow() {
            return show;
        }

        public int getSort() {
            return sort;
        }

        public int getSuper_dan() {
            return super_dan;
        }

        public int getSuper_dan2() {
            return super_dan2;
        }

        public int getSupergift() {
            return supergift;
        }

        public String getSvgaurl() {
            return svgaurl;
        }

        public RoomBox getTreasure() {
            return treasure;
        }

        public int getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public int getWinCoin() {
            return winCoin;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setCostlevel(int costlevel) {
            this.costlevel = costlevel;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setEffect(int effect) {
            this.effect = effect;
        }

        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public void setGiftNum(int giftNum) {
            this.giftNum = giftNum;
        }

        public void setGiftTime(int giftTime) {
            this.giftTime = giftTime;
        }

        public void setHistoryBeanNum(int historyBeanNum) {
            this.historyBeanNum = historyBeanNum;
        }

        public void setHonor(String honor) {
            this.honor = honor;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLive_invisible(int live_invisible) {
            this.live_invisible = live_invisible;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public void setMultiple(int multiple) {
            this.multiple = multiple;
        }

        public void setMystery(int mystery) {
            this.mystery = mystery;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRcostlevel(int rcostlevel) {
            this.rcostlevel = rcostlevel;
        }

        public void setRealLike(int realLike) {
            this.realLike = realLike;
        }

        public void setRepeatNum(int repeatNum) {
            this.repeatNum = repeatNum;
        }

        public void setRepetNum(int repetNum) {
            this.repetNum = repetNum;
        }

        /**
         * Stores the caller's list reference, so later changes to that list show through
         * getRichText.
         */
        public void setRichText(List<RichMessage> richText) {
            this.richText = richText;
        }

        public void setRocketExpire(int rocketExpire) {
            this.rocketExpire = rocketExpire;
        }

        public void setRoom2_score(int room2_score) {
            this.room2_score = room2_score;
        }

        public void setRoom_score(int room_score) {
            this.room_score = room_score;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public void setRoomin_bg_type(int roomin_bg_type) {
            this.roomin_bg_type = roomin_bg_type;
        }

        public void setRoomin_content(String roomin_content) {
            this.roomin_content = roomin_content;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setSuper_dan(int super_dan) {
            this.super_dan = super_dan;
        }

        public void setSuper_dan2(int super_dan2) {
            this.super_dan2 = super_dan2;
        }

        public void setSupergift(int supergift) {
            this.supergift = supergift;
        }

        public void setSvgaurl(String svgaurl) {
            this.svgaurl = svgaurl;
        }

        /**
         * Passing null here clears the treasure, and getTreasure then returns null.
         */
        public void setTreasure(RoomBox treasure) {
            this.treasure = treasure;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setWinCoin(int winCoin) {
            this.winCoin = winCoin;
        }
    }
}
