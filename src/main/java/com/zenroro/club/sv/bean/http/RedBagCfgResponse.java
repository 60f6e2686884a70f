package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class RedBagCfgResponse extends HttpBaseResponse {

    private RedBagCfg data;

    public RedBagCfg getData() {
        return data;
    }

    public void setData(RedBagCfg data) {
        this.data = data;
    }

    public static class RedBagCfg {

        private String tips;
        private List<RedBagPrice> price;
        private List<RedBagTask> task;

        public String getTips() {
            return tips;
        }

        public List<RedBagPrice> getPrice() {
            return price;
        }

        public List<RedBagTask> getTask() {
            return task;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setPrice(List<RedBagPrice> price) {
            this.price = price;
        }

        public void setTask(List<RedBagTask> task) {
            this.task = task;
        }
    }

    public static class RedBagPrice {

        private String priceid;
        private String title;
        private String tips;

        public String getPriceid() {
            return priceid;
        }

        public String getTitle() {
            return title;
        }

        public String getTips() {
            return tips;
        }

        public void setPriceid(String priceid) {
            this.priceid = priceid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }

    public static class RedBagTask {

        private String taskid;
        private String title;

        public String getTaskid() {
            return taskid;
        }

        public String getTitle() {
            return title;
        }

        public void setTaskid(String taskid) {
            this.taskid = taskid;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
