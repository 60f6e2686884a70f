/*
 * Holds one feed item. It covers the post (dynamic_id, img, cover, screenshot, verfy_video, type)
 * and its author (uid, nickname, appface and appface_webp, intro, location, online). It also holds
 * a distance, an optional topic, a link given as uri_type plus uri_url, and two lists of Skill and
 * HonorTag values. It only stores values; nothing here picks which image to show or resolves the
 * link.
 */
package com.zenroro.club.sv.bean;

import java.util.List;

public class VideoShowInfo {


    private String dynamic_id;
    /**
     * Stored as a plain int; an unset value reads as 0, the same as an explicit 0.
     */
    private int is_tj;
    private String verfy_video;
    private String uid;
    private String appface;
    /**
     * A second avatar string kept next to appface. The two are set separately, and nothing here
     * falls back from one to the other.
     */
    private String appface_webp;
    private String img;
    private String cover;
    private String screenshot;
    private String intro;
    private String nickname;
    /**
     * A float with no unit conversion or rounding here, so any display formatting happens in the
     * caller.
     */
    private float distance;

    /**
     * topicId and topicName are set independently, and if never set both are null.
     */
    private String topicId;
    private String topicName;

    private List<Skill> skills;

    /**
     * The link target is split into a type string and a url string, and nothing here checks that
     * one is set when the other is.
     */
    private String uri_type;
    private String uri_url;

    private String type;

    private int online;

    private String location;

    /**
     * Like skills, returned by reference, so edits to the list from a getter change this object;
     * null until set.
     */
    private List<HonorTag> tag;

    public String getAppface() {
        return appface;
    }

    public String getAppface_webp() {
        return appface_webp;
    }

    public String getCover() {
        return cover;
    }

    public float getDistance() {
        return distance;
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    public String getImg() {
        return img;
    }

    public String getIntro() {
        return intro;
    }

    public int getIs_tj() {
        return is_tj;
    }

    public String getLocation() {
        return location;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOnline() {
        return online;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public List<Skill> getSkills() {
        return skills;
    }

    public List<HonorTag> getTag() {
        return tag;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUri_type() {
        return uri_type;
    }

    public String getUri_url() {
        return uri_url;
    }

    public String getVerfy_video() {
        return verfy_video;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setAppface_webp(String appface_webp) {
        this.appface_webp = appface_webp;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIs_tj(int is_tj) {
        this.is_tj = is_tj;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setSkills(List<Skill> skills) {
        this.skills = skills;
    }

    public void setTag(List<HonorTag> tag) {
        this.tag = tag;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }

    public void setUri_url(String uri_url) {
        this.uri_url = uri_url;
    }

    public void setVerfy_video(String verfy_video) {
        this.verfy_video = verfy_video;
    }
}
