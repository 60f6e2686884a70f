/*
 * Message text plus a nested RedBagInfo holding count and countdown ints. Only redbaginfo can be
 * replaced after creation, and it is null until set.
 */
package com.zenroro.club.sv.bean;

public class RedBagMsg {

    private String msg;
    private RedBagInfo redbaginfo;

    public String getMsg() {
        return msg;
    }

    public RedBagInfo getRedbaginfo() {
        return redbaginfo;
    }

    public void setRedbaginfo(RedBagInfo redbaginfo) {
        this.redbaginfo = redbaginfo;
    }

    /**
     * Static nested, so it can be created without an outer RedBagMsg.
     */
    public static class RedBagInfo {

        private int count;
        private int countdown;

        public int getCount() {
            return count;
        }

        public int getCountdown() {
            return countdown;
        }
    }
}
