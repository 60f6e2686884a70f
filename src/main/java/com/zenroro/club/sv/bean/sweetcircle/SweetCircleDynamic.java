/*
 * A Serializable SweetCircleItem subtype holding everything one feed post needs: author identity
 * and status, text, media, counters, flags, topic, and the comments shown under it. It is plain
 * data, with getters and setters that store and return values unchanged. Its one piece of view
 * state is isExpand, which lives beside the fetched data. Serializing an instance also writes the
 * nested tag, skill, honor, image and comment objects, so each of them must be serializable at
 * runtime.
 */
package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.bean.HonorTag;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.circle.SweetCircleItem;

import java.io.Serializable;
import java.util.List;

/**
 * No setter or getter validates its input, so callers must not rely on ranges for any flag or
 * count.
 */
public class SweetCircleDynamic extends SweetCircleItem implements Serializable {

    /**
     * Every int field in this class reads 0 until a setter or deserialization assigns it, so 0
     * cannot be told apart from a value that was never sent.
     */
    private int tjflg;
    /**
     * Stays null until setTag is called; getTag hands back this same list, so changes made through
     * it alter this post.
     */
    private List<HonorTag> tag;
    private int isFollow;
    private int noticeflg;
    private String title;
    private String content;
    private String intro;
    private String time;
    private int visible;
    private String location;
    private String tip;
    private int viewnum;
    private int zanflg;
    private int fast_chat_voice;
    private int fast_chat_video;
    private String verfy_video;
    private String uri_url;
    private String uri_type;

    /**
     * Comment entries of type SweetCircleComment; null until setComments runs, and returned as the
     * same list reference rather than a copy.
     */
    private List<SweetCircleComment> comments;
    private String dynamic_id;//	动态id
    private String uid;
    private String topicId;
    private String topicName;

    private int sex;
    /**
     * Stored apart from onlineflg; the two are set through separate setters and nothing keeps them
     * equal.
     */
    private int online;

    /**
     * Reads onlineflg, whose declaration sits below this accessor; Java allows a field to be used
     * before its textual declaration inside a method body.
     */
    public int getOnlineflg() {
        return onlineflg;
    }

    public void setOnlineflg(int onlineflg) {
        this.onlineflg = onlineflg;
    }

    private int onlineflg;
    private List<Skill> skills;
    private String nickname;
    private String uname;
    private int level;
    private int zannum;
    private int commentsflg;
    /**
     * Images use a list, while video is a single SweetCircleImg; neither is derived from the
     * other.
     */
    private List<SweetCircleImg> imgs;
    private SweetCircleImg video;

    private String img;
    private String screenshot;

    private RoomHonor honor;

    private int distance;
    private int liveflg;
    /**
     * An int here, while SweetCircleComment keeps its gift count as a String.
     */
    private int giftnum;

    private String attend;
    private String appface;
    /**
     * Starts false and changes only through setExpand. It is not transient, so a serialized post
     * carries its expanded state along with the data.
     */
    private boolean isExpand = false;

    public String getVerfy_video() {
        return verfy_video;
    }

    public void setVerfy_video(String verfy_video) {
        this.verfy_video = verfy_video;
    }

    public String getImg() {
        return img;
    }

    public String getAppface() {
        return appface;
    }

    /**
     * The boolean getter uses the is-prefix and its setter is setExpand, so bean-style tools see
     * the property as "expand".
     */
    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public int getDistance() {
        return distance;
    }

    public String getAttend() {
        return attend;
    }

    public int getLiveflg() {
        return liveflg;
    }

    /**
     * Returns the stored count as is; no arithmetic on gifts happens in this class.
     */
    public int getGiftnum() {
        return giftnum;
    }

    public void setGiftnum(int giftnum) {
        this.giftnum = giftnum;
    }

    public int getOnline() {
        return online;
    }

    public List<Skill> getSkills() {
        return skills;
    }

    public void setSkills(List<Skill> skills) {
        this.skills = skills;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public List<HonorTag> getTag() {
        return tag;
    }

    public void setTag(List<HonorTag> tag) {
        this.tag = tag;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getNoticeflg() {
        return noticeflg;
    }

    public String getUname() {
        return uname;
    }

    public int getLevel() {
        return level;
    }

    public String getUri_type() {
        return uri_type;
    }

    public String getUri_url() {
        return uri_url;
    }

    public int getFast_chat_video() {
        return fast_chat_video;
    }

    public int getFast_chat_voice() {
        return fast_chat_voice;
    }

    public int getVisible() {
        return visible;
    }

    public int getViewnum() {
        return viewnum;
    }

    public void setNoticeflg(int noticeflg) {
        this.noticeflg = noticeflg;
    }

    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }

    public void setUri_url(String uri_url) {
        this.uri_url = uri_url;
    }

    public void setFast_chat_video(int fast_chat_video) {
        this.fast_chat_video = fast_chat_video;
    }

    public void setFast_chat_voice(int fast_chat_voice) {
        this.fast_chat_voice = fast_chat_voice;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public void setViewnum(int viewnum) {
        this.viewnum = viewnum;
    }

    /**
     * May return null when no comments were set; callers should check before iterating.
     */
    public List<SweetCircleComment> getComments() {
        return comments;
    }

    public String getDynamic_id() {
        return dynamic_id;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Returns the stored list itself, so adding to it changes this post's images directly.
     */
    public List<SweetCircleImg> getImgs() {
        return imgs;
    }

    public String getContent() {
        return content;
    }

    public String getIntro() {
        return intro;
    }

    public String getLocation() {
        return location;
    }

    public String getNickname() {
        return nickname;
    }

    public int getCommentsflg() {
        return commentsflg;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getTjflg() {
        return tjflg;
    }

    public int getZanflg() {
        return zanflg;
    }

    public int getZannum() {
        return zannum;
    }

    public void setComments(List<SweetCircleComment> comments) {
        this.comments = comments;
    }

    public void setDynamic_id(String dynamic_id) {
        this.dynamic_id = dynamic_id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setImgs(List<SweetCircleImg> imgs) {
        this.imgs = imgs;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCommentsflg(int commentsflg) {
        this.commentsflg = commentsflg;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTjflg(int tjflg) {
        this.tjflg = tjflg;
    }

    public void setZanflg(int zanflg) {
        this.zanflg = zanflg;
    }

    public void setZannum(int zannum) {
        this.zannum = zannum;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * Returns the separate video entry, which may be null even when imgs is populated.
     */
    public SweetCircleImg getVideo() {
        return video;
    }

    public void setVideo(SweetCircleImg video) {
        this.video = video;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLiveflg(int liveflg) {
        this.liveflg = liveflg;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAttend(String attend) {
        this.attend = attend;
    }

    /**
     * Stores the given RoomHonor reference directly; passing null clears the honor.
     */
    public void setHonor(RoomHonor mHonor) {
        this.honor = mHonor;
    }
}
