/*
 * Carries a royal-seat reply: RoomRoyalSeatData bundles a list of RoomUserInfo, one RoomRoyal with
 * two title strings, and an appface string. Both classes are non-static inner classes tied to an
 * enclosing RoomRoyalSeatResponse, and both only store values.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RoomUserInfo;

import java.util.List;

public class RoomRoyalSeatResponse extends HttpBaseResponse {
    private RoomRoyalSeatData data;

    public RoomRoyalSeatData getData() {
        return data;
    }

    public void setData(RoomRoyalSeatData data) {
        this.data = data;
    }

    public class RoomRoyalSeatData{
        /**
         * Null when never set; the getter returns this same reference.
         */
        private List<RoomUserInfo> list;
        /**
         * Null when never set, so check it before calling getTitle1 or getTitle2.
         */
        private RoomRoyal royal;
        private String appface;

        public String getAppface() {
            return appface;
        }

        public List<RoomUserInfo> getList() {
            return list;
        }

        public RoomRoyal getRoyal() {
            return royal;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setList(List<RoomUserInfo> list) {
            this.list = list;
        }

        public void setRoyal(RoomRoyal royal) {
            this.royal = royal;
        }
    }

    public class RoomRoyal{
        private String title1;
        private String title2;

        public String getTitle1() {
            return title1;
        }

        public String getTitle2() {
            return title2;
        }

        public void setTitle1(String title1) {
            this.title1 = title1;
        }

        public void setTitle2(String title2) {
            this.title2 = title2;
        }
    }
}
