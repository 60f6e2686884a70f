/*
 * Describes a response whose LiveManageData holds a list of LiveManageBean together with two int
 * counters, max and used.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class LiveManageResponse extends HttpBaseResponse {

    private LiveManageData data;

    public LiveManageData getData() {
        return data;
    }

    public static class LiveManageData {

        private List<LiveManageBean> list;
        /**
         * max and used are independent ints that default to 0; nothing here ties used to the list
         * size or caps it at max.
         */
        private int max;
        private int used;

        public List<LiveManageBean> getList() {
            return list;
        }

        public int getMax() {
            return max;
        }

        public int getUsed() {
            return used;
        }
    }
}
