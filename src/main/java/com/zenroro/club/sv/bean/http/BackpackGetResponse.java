/*
 * Response model whose data is a list of BackpackGet items, each a Gift extended with an id, a
 * flag named isim, a count and a picture string.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class BackpackGetResponse extends HttpBaseResponse {

    /**
     * The list itself is the data, with no wrapper object around it.
     */
    private List<BackpackGet> data;

    public List<BackpackGet> getData() {
        return data;
    }

    public void setData(List<BackpackGet> data) {
        this.data = data;
    }

    /**
     * Static nested and a subclass of Gift, so each item carries Gift's members along with the
     * four fields below.
     */
    public static class BackpackGet extends Gift {
        private int id;
        private int isim;
        private int num;
        private String pic;

        public int getId() {
            return id;
        }

        public int getIsim() {
            return isim;
        }

        public int getNum() {
            return num;
        }

        public String getPic() {
            return pic;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIsim(int isim) {
            this.isim = isim;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
