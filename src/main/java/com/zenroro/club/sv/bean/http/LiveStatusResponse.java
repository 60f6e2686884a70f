/*
 * Response model whose data is a LiveStatus holding background and cover strings, an int named
 * bg_statue and a room name.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class LiveStatusResponse extends HttpBaseResponse {
    private LiveStatus data;

    public LiveStatus getData() {
        return data;
    }

    public void setData(LiveStatus data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing LiveStatusResponse.
     */
    public class LiveStatus {
        private String bg;
        /**
         * A primitive int that reads 0 until setBg_statue is called; the shown code gives it no
         * meaning or range.
         */
        private int bg_statue;
        private String cover;
        private String roomname;

        public String getBg() {
            return bg;
        }

        public int getBg_statue() {
            return bg_statue;
        }

        public String getCover() {
            return cover;
        }

        public String getRoomname() {
            return roomname;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public void setBg_statue(int bg_statue) {
            this.bg_statue = bg_statue;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setRoomname(String roomname) {
            this.roomname = roomname;
        }
    }
}
