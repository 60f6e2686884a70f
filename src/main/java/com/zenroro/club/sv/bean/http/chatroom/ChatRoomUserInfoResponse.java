/*
 * Describes one response whose payload, ChatRoomUserInfo, is a RoomUserBean subtype gathering room
 * and host details with several nested objects. Four static nested classes each hold a small group
 * of values that ChatRoomUserInfo references by field: ExtRichText through ext_richtext,
 * WheelSurfBao through wheel_bao, EffectRank through effectRank and StreamInfo through streamInfo.
 * It also points at types defined elsewhere, such as RoomPKInfo, RedBagMsg.RedBagInfo, RoomHonor,
 * Event and RoomHistoryTextMsg. Every accessor here only stores or returns a field; nothing is
 * computed, checked or kept in step between fields.
 */
package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomHistoryTextMsg;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomPKInfo;
import com.zenroro.club.sv.bean.RoomUserBean;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.List;

public class ChatRoomUserInfoResponse extends HttpBaseResponse {
    /**
     * Null until setData runs, so every path through getData() needs a null check.
     */
    private ChatRoomUserInfo data;

    public ChatRoomUserInfo getData() {
        return data;
    }

    public void setData(ChatRoomUserInfo data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an enclosing response. ChatRoomUserInfo holds at
     * most one instance, in ext_richtext.
     */
    public static class ExtRichText {

        /**
         * ctype and type are two separate ints. Neither setter touches the other, and both read 0
         * when unset.
         */
        private int ctype;
        /**
         * The getter returns this list by reference, not as a copy; it is null when never set.
         */
        private List<RichMessage> richText;
        /**
         * roomin_bg_type is an int and roomin_content a String. They are set independently, so one
         * may be present without the other.
         */
        private int roomin_bg_type;
        private String roomin_content;
        private int type;

        public int getCtype() {
            return ctype;
        }

        public List<RichMessage> getRichText() {
            return richText;
        }

        public int getRoomin_bg_type() {
            return roomin_bg_type;
        }

        public String getRoomin_content() {
            return roomin_content;
        }

        public int getType() {
            return type;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public void setRichText(List<RichMessage> richText) {
            this.richText = richText;
        }

        public void setRoomin_bg_type(int roomin_bg_type) {
            this.roomin_bg_type = roomin_bg_type;
        }

        public void setRoomin_content(String roomin_content) {
            this.roomin_content = roomin_content;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Static nested holder of three values reached through ChatRoomUserInfo.wheel_bao. It does no
     * timing of its own: countdown is a stored int, not a running timer.
     */
    public static class WheelSurfBao {
        /**
         * Reads 0 when not set, which looks the same as a countdown that was set to zero.
         */
        private int countdown;
        private int giftid;
        private String msg;

        public int getCountdown() {
            return countdown;
        }

        public int getGiftid() {
            return giftid;
        }

        public String getMsg() {
            return msg;
        }

        public void setCountdown(int countdown) {
            this.countdown = countdown;
        }

        public void setGiftid(int giftid) {
            this.giftid = giftid;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Static nested holder reached through ChatRoomUserInfo.effectRank. Its rank and bgType are
     * plain ints with no range check.
     */
    public static class EffectRank {
        private int bgType;
        private int rank;
        private String tips;

        public int getBgType() {
            return bgType;
        }

        public int getRank() {
            return rank;
        }

        public String getTips() {
            return tips;
        }

        public void setBgType(int bgType) {
            this.bgType = bgType;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }

    /**
     * Static nested holder reached through ChatRoomUserInfo.streamInfo, pairing a status number
     * with a content string.
     */
    public static class StreamInfo {
        private String content;
        /**
         * Defaults to 0, so an unset status and a status of 0 cannot be distinguished.
         */
        private int status;

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * A non-static inner class, so outside code must create it as outer.new ChatRoomUserInfo(),
     * and each instance keeps a hidden reference to its ChatRoomUserInfoResponse.
     */
    public class ChatRoomUserInfo extends RoomUserBean{
        /**
         * 管理列表
         */
        private List<String> admins;
        /**
         * A list of RoomHistoryTextMsg objects. The getter returns it by reference, and it is null
         * when absent.
         */
        private List<RoomHistoryTextMsg> broad_msg;
        private int broadcast_err;
        /**
         * car is an int and car_svg a String, each set separately. Nothing here ties one to the
         * other.
         */
        private int car;
        private String car_svg;
        /**
         * chatRoomid, roomid, room_numid and numid are four independent fields of mixed types
         * (String, int, String, int). No setter updates the others, so any code that changes one
         * must set each of the others it relies on.
         */
        private String chatRoomid;
        /**
         * Held as int, so it cannot exceed 2147483647.
         */
        private int coin;
        /**
         * A list of strings returned by reference, null when never set.
         */
        private List<String> dayGirlGod;
        private int effect;
        /**
         * Null unless set; it holds the EffectRank nested class declared above.
         */
        private EffectRank effectRank;
        /**
         * 活动
         */
        private List<Event> event;
        /**
         * Holds the ExtRichText nested class declared above, and stays null when never set.
         */
        private ExtRichText ext_richtext;
        /**
         * firstPay, follow, isMember, islive and likeFlag are stored as ints, not booleans, so any
         * integer value can be stored and read back unchanged.
         */
        private int firstPay;
        private int follow;
        private String from_msg;
        private int historyBeanNum;
        private int isMember;
        private int islive;
        /**
         * Kept as a raw String; no colour parsing happens in this class.
         */
        private String levelBgColor;
        private int likeFlag;
        private int live_invisible;
        /**
         * live_type and live_invisible are separate ints with no range check, both 0 when unset.
         */
        private int live_type;
        private String masterIcon;
        /**
         * 主播名字
         */
        private String masterName;
        private String member;
        private int numid;
        /**
         * PK信息
         */
        private RoomPKInfo pkinfo;
        /**
         * pushMsg and pushStream are plain Strings, each null until its setter runs.
         */
        private String pushMsg;
        private String pushStream;
        private String radiobg;
        /**
         * Typed as the nested class RedBagInfo inside RedBagMsg, and null until setRedbag is
         * called.
         */
        private RedBagMsg.RedBagInfo redbag;
        private int rocketExpire;
        /**
         * Null unless a RoomHonor is set, so callers should check it before use.
         */
        private RoomHonor room_honor;
        private String room_numid;
        /**
         * 背景图
         */
        private String roombg;
        /**
         * 房间id
         */
        private int roomid;
        /**
         * 房间名
         */
        private String roomname;
        /**
         * royal_msg, royal_num and royal_version are set independently of one another, and the two
         * ints default to 0.
         */
        private String royal_msg;
        private int royal_num;
        private int royal_version;
        /**
         * An int kept separately from any sort value on other response types; it defaults to 0.
         */
        private int sort;
        /**
         * Null until set, so reading its status or content needs a null check first.
         */
        private StreamInfo streamInfo;
        /**
         * Null when absent; it holds the WheelSurfBao nested class declared above.
         */
        private WheelSurfBao wheel_bao;

        /**
         * Returns the stored admin list itself, so changes made by the caller alter this object.
         */
        public List<String> getAdmins() {
            return admins;
        }

        public List<RoomHistoryTextMsg> getBroad_msg() {
            return broad_msg;
        }

        public int getBroadcast_err() {
            return broadcast_err;
        }

        public int getCar() {
            return car;
        }

        public String getCar_svg() {
            return car_svg;
        }

        public String getChatRoomid() {
            return chatRoomid;
        }

        public int getCoin() {
            return coin;
        }

        public List<String> getDayGirlGod() {
            return dayGirlGod;
        }

        public int getEffect() {
            return effect;
        }

        public EffectRank getEffectRank() {
            return effectRank;
        }

        public List<Event> getEvent() {
            return event;
        }

        public ExtRichText getExt_richtext() {
            return ext_richtext;
        }

        public int getFirstPay() {
            return firstPay;
        }

        public int getFollow() {
            return follow;
        }

        public String getFrom_msg() {
            return from_msg;
        }

        public int getHistoryBeanNum() {
            return historyBeanNum;
        }

        public int getIsMember() {
            return isMember;
        }

        public int getIslive() {
            return islive;
        }

        public String getLevelBgColor() {
            return levelBgColor;
        }

        public int getLikeFlag() {
            return likeFlag;
        }

        public int getLive_invisible() {
            return live_invisible;
        }

        public int getLive_type() {
            return live_type;
        }

        public String getMasterIcon() {
            return masterIcon;
        }

        public String getMasterName() {
            return masterName;
        }

        public String getMember() {
            return member;
        }

        public int getNumid() {
            return numid;
        }

        public RoomPKInfo getPkinfo() {
            return pkinfo;
        }

        public String getPushMsg() {
            return pushMsg;
        }

        public String getPushStream() {
            return pushStream;
        }

        public String getRadiobg() {
            return radiobg;
        }

        public RedBagMsg.RedBagInfo getRedbag() {
            return redbag;
        }

        public int getRocketExpire() {
            return rocketExpire;
        }

        public RoomHonor getRoom_honor() {
            return room_honor;
        }

        public String getRoom_numid() {
            return room_numid;
        }

        public String getRoombg() {
            return roombg;
        }

        public int getRoomid() {
            return roomid;
        }

        public String getRoomname() {
            return roomname;
        }

        public String getRoyal_msg() {
            return royal_msg;
        }

        public int getRoyal_num() {
            return royal_num;
        }

        public int getRoyal_version() {
            return royal_version;
        }

        public int getSort() {
            return sort;
        }

        public StreamInfo getStreamInfo() {
            return streamInfo;
        }

        public WheelSurfBao getWheel_bao() {
            return wheel_bao;
        }

        public void setAdmins(List<String> admins) {
            this.admins = admins;
        }

        public void setBroad_msg(List<RoomHistoryTextMsg> broad_msg) {
            this.broad_msg = broad_msg;
        }

        public void setBroadcast_err(int broadcast_err) {
            this.broadcast_err = broadcast_err;
        }

        public void setCar(int car) {
            this.car = car;
        }

        public void setCar_svg(String car_svg) {
            this.car_svg = car_svg;
        }

        public void setChatRoomid(String chatRoomid) {
            this.chatRoomid = chatRoomid;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setDayGirlGod(List<String> dayGirlGod) {
            this.dayGirlGod = dayGirlGod;
        }

        public void setEffect(int effect) {
            this.effect = effect;
        }

        public void setEffectRank(EffectRank effectRank) {
            this.effectRank = effectRank;
        }

        public void setEvent(List<Event> event) {
            this.event = event;
        }

        public void setExt_richtext(ExtRichText ext_richtext) {
            this.ext_richtext = ext_richtext;
        }

        public void setFirstPay(int firstPay) {
            this.firstPay = firstPay;
        }

        public void setFollow(int follow) {
            this.follow = follow;
        }

        public void setFrom_msg(String from_msg) {
            this.from_msg = from_msg;
        }

        public void setHistoryBeanNum(int historyBeanNum) {
            this.historyBeanNum = historyBeanNum;
        }

        public void setIsMember(int isMember) {
            this.isMember = isMember;
        }

        public void setIslive(int islive) {
            this.islive = islive;
        }

        public void setLevelBgColor(String levelBgColor) {
            this.levelBgColor = levelBgColor;
        }

        public void setLikeFlag(int likeFlag) {
            this.likeFlag = likeFlag;
        }

        public void setLive_invisible(int live_invisible) {
            this.live_invisible = live_invisible;
        }

        public void setLive_type(int live_type) {
            this.live_type = live_type;
        }

        public void setMasterIcon(String masterIcon) {
            this.masterIcon = masterIcon;
        }

        public void setMasterName(String masterName) {
            this.masterName = masterName;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public void setNumid(int numid) {
            this.numid = numid;
        }

        public void setPkinfo(RoomPKInfo pkinfo) {
            this.pkinfo = pkinfo;
        }

        public void setPushMsg(String pushMsg) {
            this.pushMsg = pushMsg;
        }

        public void setPushStream(String pushStream) {
            this.pushStream = pushStream;
        }

        public void setRadiobg(String radiobg) {
            this.radiobg = radiobg;
        }

        public void setRedbag(RedBagMsg.RedBagInfo redbag) {
            this.redbag = redbag;
        }

        public void setRocketExpire(int rocketExpire) {
            this.rocketExpire = rocketExpire;
        }

        public void setRoom_honor(RoomHonor room_honor) {
            this.room_honor = room_honor;
        }

        public void setRoom_numid(String room_numid) {
            this.room_numid = room_numid;
        }

        public void setRoombg(String roombg) {
            this.roombg = roombg;
        }

        /**
         * Stores the room id as given, without updating chatRoomid, room_numid or numid.
         */
        public void setRoomid(int roomid) {
            this.roomid = roomid;
        }

        public void setRoomname(String roomname) {
            this.roomname = roomname;
        }

        public void setRoyal_msg(String royal_msg) {
            this.royal_msg = royal_msg;
        }

        public void setRoyal_num(int royal_num) {
            this.royal_num = royal_num;
        }

        public void setRoyal_version(int royal_version) {
            this.royal_version = royal_version;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setStreamInfo(StreamInfo streamInfo) {
            this.streamInfo = streamInfo;
        }

        public void setWheel_bao(WheelSurfBao wheel_bao) {
            this.wheel_bao = wheel_bao;
        }
    }
}
