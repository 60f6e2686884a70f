/*
 * Holds a smaller config reply with three values: global_bg, greet_button and reply_type. Two of
 * these share their names and types with InitCfg fields. The data field wraps all three in one
 * InitCfgSync.
 */
package com.zenroro.club.sv.bean.http.pay;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class InitCfgSyncResponse extends HttpBaseResponse {
    private InitCfgSync data;

    public InitCfgSync getData() {
        return data;
    }

    public void setData(InitCfgSync data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class. The ints read as 0 and global_bg reads as null when never
     * set.
     */
    public class InitCfgSync {
        private String global_bg;
        private int greet_button;
        private int reply_type;

        public String getGlobal_bg() {
            return global_bg;
        }

        public int getGreet_button() {
            return greet_button;
        }

        public int getReply_type() {
            return reply_type;
        }

        public void setGlobal_bg(String global_bg) {
            this.global_bg = global_bg;
        }

        public void setGreet_button(int greet_button) {
            this.greet_button = greet_button;
        }

        public void setReply_type(int reply_type) {
            this.reply_type = reply_type;
        }
    }
}
