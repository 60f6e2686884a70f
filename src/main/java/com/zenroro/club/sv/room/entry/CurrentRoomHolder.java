/*
 * Process-wide single holder of one room id string, reached through getInstance(); clear() stores
 * an empty string rather than null.
 */
package com.zenroro.club.sv.room.entry;

public class CurrentRoomHolder {
    private static final CurrentRoomHolder instance = new CurrentRoomHolder();

    private String roomId;

    private CurrentRoomHolder() {}

    public static CurrentRoomHolder getInstance() {
        return instance;
    }

    public void clear() {
        setRoomId("");
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
