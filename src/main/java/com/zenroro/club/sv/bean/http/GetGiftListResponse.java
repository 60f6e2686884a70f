/*
 * Response model whose data is a Giftlist wrapping one ArrayList of Gift objects under real_gift.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.ArrayList;

public class GetGiftListResponse extends HttpBaseResponse {

    /**
     * Static nested, so it can be created without an enclosing response instance.
     */
    public static class Giftlist {
        private ArrayList<Gift> real_gift;

        public ArrayList<Gift> getReal_gift() {
            return real_gift;
        }

        public void setReal_gift(ArrayList<Gift> real_gift) {
            this.real_gift = real_gift;
        }
    }

    private Giftlist data;

    public Giftlist getData() {
        return data;
    }

    public void setData(Giftlist data) {
        this.data = data;
    }
}
