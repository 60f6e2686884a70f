/*
 * Holds a response whose data is a MsgUserCache, and also defines RemarkNameBean, a mutable pair
 * of uid and name.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.cache.MsgUserCache;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class MyMatchFriendsResponse extends HttpBaseResponse {

    private MsgUserCache data;

    public MsgUserCache getData() {
        return data;
    }

    /**
     * Unlike the read-only response, RemarkNameBean has setters, so uid and name start null and
     * can be changed after creation.
     */
    public static class RemarkNameBean {

        private String uid;
        private String name;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
