/*
 * Holds the payload of one response: the outer class keeps a single WheelSurf under data, and
 * WheelSurf keeps five numbers, one string and a list of WheelSurfGift. Nothing is computed or
 * checked here; each setter stores exactly what it is given and each getter hands it back
 * unchanged.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.WheelSurfGift;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class WheelSurfGetResponse extends HttpBaseResponse {
    /**
     * Stays null until setData is called, so a caller chaining getData() into a WheelSurf getter
     * has to handle the null case first.
     */
    private WheelSurf data;

    public WheelSurf getData() {
        return data;
    }

    public void setData(WheelSurf data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so code outside WheelSurfGetResponse must create it as outer.new
     * WheelSurf(), and every instance keeps a hidden reference to its enclosing response object.
     */
    public class WheelSurf{
        private int bao_val;
        /**
         * Held as long, unlike the int fields beside it, so values above 2147483647 fit here; an
         * unset value reads as 0.
         */
        private long coin;
        private int full_bao_val;
        private List<WheelSurfGift> list;
        private int price;
        private String tips;
        private int total;

        public int getBao_val() {
            return bao_val;
        }

        public long getCoin() {
            return coin;
        }

        public int getFull_bao_val() {
            return full_bao_val;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through the returned list
         * show up in this object; it is null when never set.
         */
        public List<WheelSurfGift> getList() {
            return list;
        }

        public int getPrice() {
            return price;
        }

        public String getTips() {
            return tips;
        }

        public int getTotal() {
            return total;
        }

        public void setBao_val(int bao_val) {
            this.bao_val = bao_val;
        }

        public void setCoin(long coin) {
            this.coin = coin;
        }

        public void setFull_bao_val(int full_bao_val) {
            this.full_bao_val = full_bao_val;
        }

        public void setList(List<WheelSurfGift> list) {
            this.list = list;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
