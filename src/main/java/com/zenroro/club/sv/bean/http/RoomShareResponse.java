/*
 * Holds a response whose RoomShare payload has a share URL and a single
 * InvitationShareResponse.ShareItem as shareCfg, unlike InvitationShare, whose shareCfg groups two
 * items.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RoomShareResponse extends HttpBaseResponse {

    private RoomShare data;

    public RoomShare getData() {
        return data;
    }

    public static class RoomShare {

        private String shareUrl;
        private InvitationShareResponse.ShareItem shareCfg;

        public String getShareUrl() {
            return shareUrl;
        }

        public InvitationShareResponse.ShareItem getShareCfg() {
            return shareCfg;
        }
    }
}
