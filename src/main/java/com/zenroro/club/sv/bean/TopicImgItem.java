/*
 * Describes one entry in a Topic's list: the posting user (uid, nickname, appface), a dynamic_id,
 * content text, an img_url and a video_url, plus a topicType string. All fields are strings,
 * including uid and dynamic_id, and nothing here requires either img_url or video_url to be set.
 */
package com.zenroro.club.sv.bean;

public class TopicImgItem {
    private String uid;
    private String dynamic_id;
    private String content;
    private String img_url;
    private String nickname;
    private String appface;
    private String video_url;
    /**
     * Kept as a free-form string; no allowed values are checked or listed here.
     */
    private String topicType;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public String getUid() {
        return uid;
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    public String getContent() {
        return content;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppface() {
        return appface;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }
}
