/*
 * Models a share response: InvitationShare holds a share URL, a QR code string and a ShareCfg,
 * which in turn holds two ShareItem entries, qq and pengyou.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class InvitationShareResponse extends HttpBaseResponse {

    private InvitationShare data;

    public InvitationShare getData() {
        return data;
    }

    public static class InvitationShare {

        private String shareUrl;
        private String qrcode;
        /**
         * Reaching an item takes getData, then getShareCfg, then getQq or getPengyou; each step
         * can return null, so each step needs its own check.
         */
        private ShareCfg shareCfg;

        public String getShareUrl() {
            return shareUrl;
        }

        public String getQrcode() {
            return qrcode;
        }

        public ShareCfg getShareCfg() {
            return shareCfg;
        }
    }

    public static class ShareCfg {

        private ShareItem qq;
        private ShareItem pengyou;

        public ShareItem getQq() {
            return qq;
        }

        public ShareItem getPengyou() {
            return pengyou;
        }
    }

    /**
     * ShareItem is also used by RoomShareResponse as its shareCfg, so changing its fields affects
     * both responses.
     */
    public static class ShareItem {

        private String icon;
        private String content;
        private String title;
        private String img;
        private int sys;

        public String getIcon() {
            return icon;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public int getSys() {
            return sys;
        }
    }
}
