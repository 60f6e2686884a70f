package com.zenroro.club.sv.liveroom.manager;

/**
 * Kinds of rows in the live room chat list.
 */
public enum RoomMsgType {
    Normal, Danmu, Win, Follow, Gift, Thumbsup, System, Master, InRoom, SystemNoble, PKMsg, PKStart,
    WheelSurfAward, WheelSurfBao, Share, RedBagSended
}
