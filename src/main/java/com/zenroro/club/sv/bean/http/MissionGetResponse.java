/*
 * Response model whose data is a MissionUserInfo describing one user: face, screenshot and video
 * strings, content and price text, tips, a uid and the ints sex, timeout and type. All values pass
 * through plain getters and setters with no checks or conversions.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class MissionGetResponse extends HttpBaseResponse {
    private MissionUserInfo data;

    public MissionUserInfo getData() {
        return data;
    }

    public void setData(MissionUserInfo data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an enclosing MissionGetResponse.
     */
    public static class MissionUserInfo {
        private String appface;
        private String content;
        private String price_content;
        private String screenshot;
        /**
         * This and timeout and type are primitive ints, so each reads 0 until its setter runs.
         */
        private int sex;
        /**
         * No unit is recorded here; the value is returned exactly as stored.
         */
        private int timeout;
        private String tips;
        private int type;
        /**
         * Kept as a String, unlike the int fields beside it.
         */
        private String uid;
        /**
         * The spelling verfy_video is carried into the accessor names getVerfy_video and
         * setVerfy_video.
         */
        private String verfy_video;

        public String getAppface() {
            return appface;
        }

        public String getContent() {
            return content;
        }

        public String getPrice_content() {
            return price_content;
        }

        public String getScreenshot() {
            return screenshot;
        }

        public int getSex() {
            return sex;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getTips() {
            return tips;
        }

        public int getType() {
            return type;
        }

        public String getUid() {
            return uid;
        }

        public String getVerfy_video() {
            return verfy_video;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPrice_content(String price_content) {
            this.price_content = price_content;
        }

        public void setScreenshot(String screenshot) {
            this.screenshot = screenshot;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setVerfy_video(String verfy_video) {
            this.verfy_video = verfy_video;
        }
    }

}
