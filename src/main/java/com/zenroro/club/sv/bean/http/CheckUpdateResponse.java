/*
 * HTTP response whose data, a CheckUpdateData, carries an int updateType plus update URL, message
 * and newest version strings. Nothing here compares versions or interprets updateType. data and
 * each string stay null unless filled, and updateType stays 0.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class CheckUpdateResponse extends HttpBaseResponse {

    private CheckUpdateData data;

    public CheckUpdateData getData() {
        return data;
    }

    public static class CheckUpdateData {

        private int updateType;
        private String updateUrl;
        private String updateMessage;
        private String newestVersion;

        public int getUpdateType() {
            return updateType;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public String getUpdateMessage() {
            return updateMessage;
        }

        public String getNewestVersion() {
            return newestVersion;
        }
    }
}
