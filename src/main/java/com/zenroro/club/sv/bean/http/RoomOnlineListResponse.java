/*
 * Wraps an online-list reply in one RoomOnlineInfo holding two ints and a list of RoomUserInfo,
 * all set and read through accessors with no checks. Its toString is the only method in the file
 * that builds a value.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RoomUserInfo;

import java.util.List;

public class RoomOnlineListResponse extends HttpBaseResponse {
    private RoomOnlineInfo data;

    public RoomOnlineInfo getData() {
        return data;
    }

    public void setData(RoomOnlineInfo data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be built without an enclosing response.
     */
    public static class RoomOnlineInfo{

        private int online;
        /**
         * Null when never set, not an empty list.
         */
        private List<RoomUserInfo> tops;
        private int royal;

        public int getOnline() {
            return online;
        }

        public int getRoyal() {
            return royal;
        }

        public List<RoomUserInfo> getTops() {
            return tops;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public void setRoyal(int royal) {
            this.royal = royal;
        }

        public void setTops(List<RoomUserInfo> tops) {
            this.tops = tops;
        }

        /**
         * Concatenates the three fields in order. For example, online=3, tops=null and royal=0
         * give "RoomOnlineInfo{online=3, tops=null, royal=0}", and a filled list prints in List's
         * own "[a, b]" form.
         */
        @Override
        public String toString() {
            return "RoomOnlineInfo{" +
                    "online=" + online +
                    ", tops=" + tops +
                    ", royal=" + royal +
                    '}';
        }
    }
}
