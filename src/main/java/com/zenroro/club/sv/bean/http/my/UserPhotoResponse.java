/*
 * Holds a reply listing a user's photos. The response carries one UserPhotoData, which pairs a
 * maxCount with a list of UserPhoto entries, each having an image URL, key, pid and timeline.
 * Accessors only store and return values, so nothing ties the list size to maxCount.
 */
package com.zenroro.club.sv.bean.http.my;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

import java.util.ArrayList;

public class UserPhotoResponse extends HttpBaseResponse {
    private UserPhotoData data;

    public UserPhotoData getData() {
        return data;
    }

    public void setData(UserPhotoData data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so code must build it through an enclosing
     * UserPhotoResponse. photo is null, not empty, when it was never set.
     */
    public class UserPhotoData {
        private int maxCount;
        private ArrayList<UserPhoto> photo;

        public int getMaxCount() {
            return maxCount;
        }

        public ArrayList<UserPhoto> getPhoto() {
            return photo;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public void setPhoto(ArrayList<UserPhoto> photo) {
            this.photo = photo;
        }
    }
    /**
     * Unlike UserPhotoData, this class is static, so entries can be created without a response
     * instance.
     */
    public static class UserPhoto {
        private String img_url;
        private String key;
        private int pid;
        private String timeline;

        public String getImg_url() {
            return this.img_url;
        }

        public String getKey() {
            return this.key;
        }

        public int getPid() {
            return this.pid;
        }

        public String getTimeline() {
            return this.timeline;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setTimeline(String timeline) {
            this.timeline = timeline;
        }
    }
}
