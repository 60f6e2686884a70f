/*
 * Holds one chat-room message as plain fields filled through setters and read by
 * RoomMsgAdapterNew, which uses type to choose a rendering branch and getItemType to choose the
 * row layout. The fields that steer rendering there are mystery (1 hides level badges) and sex (2
 * adds a second badge from rcostlevel). giftId against baoGiftId shows the gift icon only when
 * they differ, and nicknameColor is parsed with Color.parseColor. room's hid picks a background
 * and its title is shown for SystemNoble, and honor yields one image per entry.
 */
package com.zenroro.club.sv.room.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;

import java.util.List;

public class RoomMsgBean implements MultiItemEntity {
    private RoomMsgType type;
    private String uid;
    private int mystery;
    private String nickname;
    private String nicknameColor;
    private String msg;
    private int giftId;
    private int baoGiftId;
    private long winCoin;
    private String appface;
    private int costlevel;
    private int rcostlevel;
    private int level;
    private int sex;
    private HonorRoom room;
    private List<HonorRoom> honor;

    public RoomMsgType getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public int getMystery() {
        return mystery;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNicknameColor() {
        return nicknameColor;
    }

    public String getMsg() {
        return msg;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getBaoGiftId() {
        return baoGiftId;
    }

    public long getWinCoin() {
        return winCoin;
    }

    public String getAppface() {
        return appface;
    }

    public int getCostlevel() {
        return costlevel;
    }

    public int getRcostlevel() {
        return rcostlevel;
    }

    public int getLevel() {
        return level;
    }

    public HonorRoom getRoom() {
        return room;
    }

    public List<HonorRoom> getHonor() {
        return honor;
    }

    public int getSex() {
        return sex;
    }

    public void setType(RoomMsgType type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMystery(int mystery) {
        this.mystery = mystery;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNicknameColor(String nicknameColor) {
        this.nicknameColor = nicknameColor;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setBaoGiftId(int baoGiftId) {
        this.baoGiftId = baoGiftId;
    }

    public void setWinCoin(long winCoin) {
        this.winCoin = winCoin;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setCostlevel(int costlevel) {
        this.costlevel = costlevel;
    }

    public void setRcostlevel(int rcostlevel) {
        this.rcostlevel = rcostlevel;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRoom(HonorRoom room) {
        this.room = room;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setHonor(List<HonorRoom> honor) {
        this.honor = honor;
    }

    @Override
    public int getItemType() {
        // 1 selects the red-background layout registered in RoomMsgAdapterNew; every other type,
        // including a null type, gives 0.
        return (type == RoomMsgType.Share || type == RoomMsgType.RedBagSended || type == RoomMsgType.WheelSurfBao) ? 1 : 0;
    }
}
