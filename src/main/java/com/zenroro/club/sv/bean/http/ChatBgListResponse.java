/*
 * Response model whose data pairs an int index with a list of ChatBg entries.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.ChatBg;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class ChatBgListResponse extends HttpBaseResponse {

    private ChatBgListData data;

    public ChatBgListData getData() {
        return data;
    }

    public void setData(ChatBgListData data) {
        this.data = data;
    }

    public  class  ChatBgListData {
        /**
         * A primitive int that stays 0 until set; nothing here checks it against the size of list.
         */
        private int index;
        private List<ChatBg> list;

        public int getIndex() {
            return index;
        }

        public List<ChatBg> getList() {
            return list;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setList(List<ChatBg> list) {
            this.list = list;
        }
    }

}
