/*
 * Response model whose data is a GirlGuideTask holding an int step and a list of url strings.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.List;

public class GirlGuideTaskResponse extends HttpBaseResponse {

    private GirlGuideTask data;

    public GirlGuideTask getData() {
        return data;
    }

    public void setData(GirlGuideTask data) {
        this.data = data;
    }

    public  class GirlGuideTask {
        /**
         * Starts at 0 as a primitive int; the shown code never relates it to the url list.
         */
        private int step;
        private List<String> url;

        public int getStep() {
            return step;
        }

        public List<String> getUrl() {
            return url;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setUrl(List<String> url) {
            this.url = url;
        }
    }
}
