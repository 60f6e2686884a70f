/*
 * Wraps the payload of a response in ChatRoomSendGiftData, a RoomUserBean subtype that adds
 * twenty-six fields: numbers, strings, two lists and a RoomBox. Each field has a matching getter
 * and setter pair that only stores or returns the value, so any consistency between related
 * fields, such as giftId and giftName, depends on whoever fills the object. Object fields start as
 * null and numeric ones as 0 until their setters run.
 */
package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomUserBean;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.List;

public class ChatRoomSendGiftResponse extends HttpBaseResponse {
    /**
     * Null until setData is called, so getData() must be checked before its getters are used.
     */
    private ChatRoomSendGiftData data;

    public ChatRoomSendGiftData getData() {
        return data;
    }

    public void setData(ChatRoomSendGiftData data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an enclosing response. Its inherited
     * RoomUserBean members sit alongside the fields declared here.
     */
    public static class ChatRoomSendGiftData extends RoomUserBean{
        /**
         * coin and winCoin are the only long fields in this class, so only these two can exceed
         * 2147483647; the other counters are int.
         */
        private long coin;
        private int effect;
        private int giftId;
        private String giftName;
        /**
         * giftNum, repeatNum and multiple are independent ints; no code here multiplies or
         * combines them, and setters accept zero or negative values unchanged.
         */
        private int giftNum;
        private int giftTime;
        private int historyBeanNum;
        private int id;
        private int live_invisible;
        private int magic_ball_gift_id;
        /**
         * The list of Gift objects is null unless set, and getMagic_ball_list returns the same
         * list instance rather than a copy.
         */
        private List<Gift> magic_ball_list;
        private String msg;
        private int multiple;
        private int repeatNum;
        /**
         * Holds RichMessage objects from the room bean package. The getter returns this list by
         * reference, so edits through it change the object.
         */
        private List<RichMessage> richText;
        private int rocketExpire;
        /**
         * room2_score and room_score are separate ints. Setting one leaves the other untouched,
         * and both read 0 when never set.
         */
        private int room2_score;
        private int room_score;
        private int sendGiftSort;
        private int show;
        private int sort;
        private int supergift;
        /**
         * svgaurl is a plain String with no format check, and it is null when absent.
         */
        private String svgaurl;
        /**
         * Null until setTreasure is called, so callers must check it before reading any RoomBox
         * member.
         */
        private RoomBox treasure;
        private long winCoin;
        /**
         * The leading underscore is kept in the accessor names, giving get_num and set_num rather
         * than get_Num and set_Num.
         */
        private int _num;

        public long getCoin() {
            return coin;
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

        public int getId() {
            return id;
        }

        public int getLive_invisible() {
            return live_invisible;
        }

        public int getMagic_ball_gift_id() {
            return magic_ball_gift_id;
        }

        /**
         * Returns the stored list reference directly, so it is null if no list was ever set.
         */
        public List<Gift> getMagic_ball_list() {
            return magic_ball_list;
        }

        public String getMsg() {
            return msg;
        }

        public int getMultiple() {
            return multiple;
        }

        public int getRepeatNum() {
            return repeatNum;
        }

        public List<RichMessage> getRichText() {
            return richText;
        }

        public int getRocketExpire() {
            return rocketExpire;
        }

        public int getRoom2_score() {
            return room2_score;
        }

        public int getRoom_score() {
            return room_score;
        }

        public int getSendGiftSort() {
            return sendGiftSort;
        }

        public int getShow() {
            return show;
        }

        public int getSort() {
            return sort;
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

        public long getWinCoin() {
            return winCoin;
        }

        /**
         * Named get_num to match the field _num. Code that derives property names from accessors
         * sees it under that underscored name.
         */
        public int get_num() {
            return _num;
        }

        public void setCoin(long coin) {
            this.coin = coin;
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

        /**
         * Stores the count as given, with no check for zero or negative numbers.
         */
        public void setGiftNum(int giftNum) {
            this.giftNum = giftNum;
        }

        public void setGiftTime(int giftTime) {
            this.giftTime = giftTime;
        }

        public void setHistoryBeanNum(int historyBeanNum) {
            this.historyBeanNum = historyBeanNum;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLive_invisible(int live_invisible) {
            this.live_invisible = live_invisible;
        }

        public void setMagic_ball_gift_id(int magic_ball_gift_id) {
            this.magic_ball_gift_id = magic_ball_gift_id;
        }

        public void setMagic_ball_list(List<Gift> magic_ball_list) {
            this.magic_ball_list = magic_ball_list;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setMultiple(int multiple) {
            this.multiple = multiple;
        }

        public void setRepeatNum(int repeatNum) {
            this.repeatNum = repeatNum;
        }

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

        public void setSendGiftSort(int sendGiftSort) {
            this.sendGiftSort = sendGiftSort;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setSupergift(int supergift) {
            this.supergift = supergift;
        }

        public void setSvgaurl(String svgaurl) {
            this.svgaurl = svgaurl;
        }

        public void setTreasure(RoomBox treasure) {
            this.treasure = treasure;
        }

        public void setWinCoin(long winCoin) {
            this.winCoin = winCoin;
        }

        public void set_num(int _num) {
            this._num = _num;
        }
    }
}
