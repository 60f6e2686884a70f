/*
 * Response model whose data pairs a list of AutoReply entries with an int named selected.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.AutoReply;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class AutoReplyResponse extends HttpBaseResponse {

    private AutoReplyData data;

    public AutoReplyData getData() {
        return data;
    }

    public void setData(AutoReplyData data) {
        this.data = data;
    }

    public  class AutoReplyData {
        private List<AutoReply> list;
        /**
         * A primitive int that stays 0 until set; the shown code keeps it separate from the list
         * and never checks it against the list.
         */
        private int selected;

        public List<AutoReply> getList() {
            return list;
        }

        public int getSelected() {
            return selected;
        }

        public void setList(List<AutoReply> list) {
            this.list = list;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }
}
