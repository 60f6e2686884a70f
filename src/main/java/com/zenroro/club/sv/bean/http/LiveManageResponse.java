package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class LiveManageResponse extends HttpBaseResponse {

    private LiveManageData data;

    public LiveManageData getData() {
        return data;
    }

    public void setData(LiveManageData data) {
        this.data = data;
    }

    public static class LiveManageData {

        private List<LiveManageBean> list;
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

        public void setList(List<LiveManageBean> list) {
            this.list = list;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setUsed(int used) {
            this.used = used;
        }
    }
}
