/*
 * Response model whose data is a GirlVideoMatchStart holding five int fields and an rtmp string,
 * each kept as given through plain getters and setters.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class GirlVideoMatchStartResponse extends HttpBaseResponse {
    private GirlVideoMatchStart data;

    public GirlVideoMatchStart getData() {
        return data;
    }

    public void setData(GirlVideoMatchStart data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing
     * GirlVideoMatchStartResponse.
     */
    public class GirlVideoMatchStart {
        /**
         * This and the other int fields are primitives, so each reads 0 until its setter stores a
         * value.
         */
        private int facescore;
        private int realname;
        private int realperson;
        private int realpersoncomplete;
        /**
         * The only String field in the record, stored and returned as given.
         */
        private String rtmp;
        /**
         * No constants or checks in the shown code limit which values state may hold.
         */
        private int state;

        public int getFacescore() {
            return facescore;
        }

        public int getRealname() {
            return realname;
        }

        public int getRealperson() {
            return realperson;
        }

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public String getRtmp() {
            return rtmp;
        }

        public int getState() {
            return state;
        }

        public void setFacescore(int facescore) {
            this.facescore = facescore;
        }

        public void setRealname(int realname) {
            this.realname = realname;
        }

        public void setRealperson(int realperson) {
            this.realperson = realperson;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public void setRtmp(String rtmp) {
            this.rtmp = rtmp;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

}
