/*
 * Groups honor data as serializable plain properties: a color string, an HonorTag list, a Head,
 * one HonorRoom plus a list u of them, an Integer list tags and an int array user.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;
import java.util.List;

public class RoomHonor implements Serializable{

    private String color;
    private List<HonorTag> medal;
    private Head head;
    private HonorRoom room;
    private List<HonorRoom> u;
    /**
     * Elements are boxed Integers, so unboxing a null element into an int throws
     * NullPointerException.
     */
    private List<Integer> tags;
    private int[] user;

    public String getColor() {
        return color;
    }

    public Head getHead() {
        return head;
    }

    public List<HonorTag> getMedal() {
        return medal;
    }

    public HonorRoom getRoom() {
        return room;
    }

    public List<Integer> getTags() {
        return tags;
    }

    public List<HonorRoom> getU() {
        return u;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this object's data.
     */
    public int[] getUser() {
        return user;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public void setMedal(List<HonorTag> medal) {
        this.medal = medal;
    }

    public void setRoom(HonorRoom room) {
        this.room = room;
    }

    public void setTags(List<Integer> tags) {
        this.tags = tags;
    }

    public void setU(List<HonorRoom> u) {
        this.u = u;
    }

    public void setUser(int[] user) {
        this.user = user;
    }
}
