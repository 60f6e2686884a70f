/*
 * Wraps a response whose RedBagSend payload holds richText, a list of RichMessage from the room
 * package, returned by reference and null if absent.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RichMessage;

import java.util.List;

public class RedBagSendResponse extends HttpBaseResponse {

    private RedBagSend data;

    public RedBagSend getData() {
        return data;
    }

    public static class RedBagSend {

        private List<RichMessage> richText;

        public List<RichMessage> getRichText() {
            return richText;
        }
    }
}
