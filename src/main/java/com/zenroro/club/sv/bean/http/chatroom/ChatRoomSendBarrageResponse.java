/*
 * Wraps the payload of a response in ChatRoomSendBarrageData. That class adds seven fields of its
 * own to everything it inherits from RoomUserBean. Access is through plain getters and setters,
 * with no validation and no derived values.
 */
package com.zenroro.club.sv.bean.http.chatroom;

import com.zenroro.club.sv.bean.RoomUserBean;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class ChatRoomSendBarrageResponse extends HttpBaseResponse {
    /**
     * Null until setData runs. Unset int fields in the payload read as 0, so a zero cannot be told
     * apart from a value that was never supplied.
     */
    private ChatRoomSendBarrageData data;

    public ChatRoomSendBarrageData getData() {
        return data;
    }

    public void setData(ChatRoomSendBarrageData data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without a ChatRoomSendBarrageResponse instance, and as a
     * RoomUserBean subtype it can be passed wherever a RoomUserBean is expected.
     */
    public static class ChatRoomSendBarrageData extends RoomUserBean {
        private int bg;
        private int bindphone;
        /**
         * An int here, so amounts above 2147483647 cannot be held, whereas the coin fields in the
         * gift and wheel responses are long.
         */
        private int coin;
        private String member;
        private int price;
        private int super_dan;
        private int super_dan2;

        public int getBg() {
            return bg;
        }

        public int getBindphone() {
            return bindphone;
        }

        public int getCoin() {
            return coin;
        }

        public String getMember() {
            return member;
        }

        public int getPrice() {
            return price;
        }

        public int getSuper_dan() {
            return super_dan;
        }

        public int getSuper_dan2() {
            return super_dan2;
        }

        public void setBg(int bg) {
            this.bg = bg;
        }

        public void setBindphone(int bindphone) {
            this.bindphone = bindphone;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setSuper_dan(int super_dan) {
            this.super_dan = super_dan;
        }

        public void setSuper_dan2(int super_dan2) {
            this.super_dan2 = super_dan2;
        }
    }
}
