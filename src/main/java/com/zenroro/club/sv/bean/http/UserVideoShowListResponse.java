/*
 * Carries a user's video-show list reply: a list of VideoShowInfo plus more_flg and pnum ints,
 * held in a non-static inner class tied to its enclosing response.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class UserVideoShowListResponse extends HttpBaseResponse {
    private UserVideoShowListData data;

    public UserVideoShowListData getData() {
        return data;
    }

    public void setData(UserVideoShowListData data) {
        this.data = data;
    }


    /**
     * Same list as VideoShowListResponse's data, plus two ints.
     */
    public class UserVideoShowListData{
        private List<VideoShowInfo> list;
        /**
         * Neither int is checked against the list's size.
         */
        private int more_flg;
        private int pnum;

        public List<VideoShowInfo> getList() {
            return list;
        }

        public int getMore_flg() {
            return more_flg;
        }

        public int getPnum() {
            return pnum;
        }

        public void setList(List<VideoShowInfo> list) {
            this.list = list;
        }

        public void setMore_flg(int more_flg) {
            this.more_flg = more_flg;
        }

        public void setPnum(int pnum) {
            this.pnum = pnum;
        }
    }
}
