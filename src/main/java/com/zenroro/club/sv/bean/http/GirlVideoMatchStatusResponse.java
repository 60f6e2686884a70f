/*
 * Response model whose data is a GirlVideoMatchStatus holding three count-like values as strings,
 * plus a list of face strings.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class GirlVideoMatchStatusResponse extends HttpBaseResponse {

    private GirlVideoMatchStatus data;

    public GirlVideoMatchStatus getData() {
        return data;
    }

    public void setData(GirlVideoMatchStatus data) {
        this.data = data;
    }

    public class GirlVideoMatchStatus {
        /**
         * chatnum, onlinenum and recomnum are kept as Strings, so any arithmetic or comparison
         * requires parsing first.
         */
        private String chatnum;
        /**
         * Returned by getFaces as the same list object that was stored, not a copy.
         */
        private List<String> faces;
        private String onlinenum;
        private String recomnum;

        public String getChatnum() {
            return chatnum;
        }

        public List<String> getFaces() {
            return faces;
        }

        public String getOnlinenum() {
            return onlinenum;
        }

        public String getRecomnum() {
            return recomnum;
        }

        public void setChatnum(String chatnum) {
            this.chatnum = chatnum;
        }

        public void setFaces(List<String> faces) {
            this.faces = faces;
        }

        public void setOnlinenum(String onlinenum) {
            this.onlinenum = onlinenum;
        }

        public void setRecomnum(String recomnum) {
            this.recomnum = recomnum;
        }
    }
}
