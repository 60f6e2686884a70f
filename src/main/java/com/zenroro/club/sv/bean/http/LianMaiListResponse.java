/*
 * Exposes a response whose LianMaiListData wraps a list of LianMaiInfo entries, each holding a uid
 * and an appface string.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class LianMaiListResponse extends HttpBaseResponse {

    private LianMaiListData data;

    public LianMaiListData getData() {
        return data;
    }

    public static class LianMaiListData {

        private List<LianMaiInfo> list;

        public List<LianMaiInfo> getList() {
            return list;
        }
    }

    public static class LianMaiInfo {

        /**
         * uid is a String here, whereas PushLive in PushLiveListResponse stores uid as an int, so
         * comparing the two needs a conversion.
         */
        private String uid;
        private String appface;

        public String getUid() {
            return uid;
        }

        public String getAppface() {
            return appface;
        }
    }
}
