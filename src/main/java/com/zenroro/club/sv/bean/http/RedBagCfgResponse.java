/*
 * Models a response whose RedBagCfg payload holds a tips string and two lists: price, of
 * RedBagPrice, and task, of RedBagTask.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class RedBagCfgResponse extends HttpBaseResponse {

    private RedBagCfg data;

    public RedBagCfg getData() {
        return data;
    }

    public static class RedBagCfg {

        private String tips;
        /**
         * Either list is null when never assigned, which callers must tell apart from an empty
         * list.
         */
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
    }

    public static class RedBagTask {

        /**
         * taskid is a String here, while RedBag in RedBagListResponse stores taskid as an int, so
         * matching a task to a red bag needs a conversion.
         */
        private String taskid;
        private String title;

        public String getTaskid() {
            return taskid;
        }

        public String getTitle() {
            return title;
        }
    }
}
