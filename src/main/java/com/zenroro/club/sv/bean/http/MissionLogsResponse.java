/*
 * Response model whose data is a list of MissionLog entries, each carrying a face string, an etime
 * string, a nickname, an int type and a uid. Each entry extends SimpleVisitable, so it inherits
 * that type's members and can be passed wherever a SimpleVisitable is expected.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.recyclerview.SimpleVisitable;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class MissionLogsResponse extends HttpBaseResponse {

    /**
     * The list itself is the data, with no wrapper object around it.
     */
    private List<MissionLog> data;

    public List<MissionLog> getData() {
        return data;
    }

    public void setData(List<MissionLog> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each entry is tied to an enclosing MissionLogsResponse
     * instance.
     */
    public class MissionLog extends SimpleVisitable {
        private String appface;
        /**
         * Kept as a String; it is not parsed into a time value here.
         */
        private String etime;
        private String nickname;
        private int type;
        private String uid;

        public String getAppface() {
            return appface;
        }

        public String getEtime() {
            return etime;
        }

        public String getNickname() {
            return nickname;
        }

        public int getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
