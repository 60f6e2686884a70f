/*
 * Holds a sweet-circle list reply: a list of SweetCircleDynamic entries together with six ints and
 * one price message string. SweetCircleListData is a static nested class, so it can be created
 * without an enclosing response. All members are plain accessors. The ints read 0 and the list and
 * string read null until a setter runs.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class SweetCircleListResponse extends HttpBaseResponse {
    private SweetCircleListData data;

    public SweetCircleListData getData() {
        return data;
    }

    public void setData(SweetCircleListData data) {
        this.data = data;
    }


    public static class SweetCircleListData{
        /**
         * pnum, more_flg and islast are separate ints; the class keeps them consistent neither
         * with each other nor with the size of list.
         */
        private int pnum;
        /**
         * Returned by reference from getList; null rather than empty when unset.
         */
        private List<SweetCircleDynamic> list;
        private int more_flg;
        private int islast;
        /**
         * chat_flg, greet_flg and realtime_status are stored as ints with no range check.
         */
        private int chat_flg;
        private int greet_flg;
        private int realtime_status;
        /**
         * Only String field here; null until setVideo_price_msg runs.
         */
        private String video_price_msg;

        public int getChat_flg() {
            return chat_flg;
        }

        public int getGreet_flg() {
            return greet_flg;
        }

        public int getIslast() {
            return islast;
        }

        public List<SweetCircleDynamic> getList() {
            return list;
        }

        public int getMore_flg() {
            return more_flg;
        }

        public int getPnum() {
            return pnum;
        }

        public int getRealtime_status() {
            return realtime_status;
        }

        public String getVideo_price_msg() {
            return video_price_msg;
        }

        public void setChat_flg(int chat_flg) {
            this.chat_flg = chat_flg;
        }

        public void setGreet_flg(int greet_flg) {
            this.greet_flg = greet_flg;
        }

        public void setIslast(int islast) {
            this.islast = islast;
        }

        public void setList(List<SweetCircleDynamic> list) {
            this.list = list;
        }

        public void setMore_flg(int more_flg) {
            this.more_flg = more_flg;
        }

        public void setPnum(int pnum) {
            this.pnum = pnum;
        }

        public void setRealtime_status(int realtime_status) {
            this.realtime_status = realtime_status;
        }

        public void setVideo_price_msg(String video_price_msg) {
            this.video_price_msg = video_price_msg;
        }
    }

}
