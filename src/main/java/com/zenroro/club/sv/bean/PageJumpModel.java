/*
 * Stores the data for one entry that leads elsewhere: text and image fields, a uid, a live flag, a
 * uri_type/uri_url target and a list of Tag items, each with its own icon, roomid and tag. All
 * values are plain properties; the class only holds them and never opens the target itself.
 */
package com.zenroro.club.sv.bean;

import java.util.List;

public class PageJumpModel {

    /**
     *
        "uri_type": "", //跳转类型（web:WKWebView页面,）
        "uri_url": "", //跳转地址 uri_type有值直接用WKWebView打开uri_url
        "tag": "直播", //首页banner标识
        "appface_webp": "webp图片", //uid的头像
        "tagIndex": 0, //红点 1为有 0为无

     */

    private String type;
    /**
     * icon, title, subtitle, intro and nickname are independent strings; none serves as a fallback
     * for another.
     */
    private String icon;
    private String title;
    private String subtitle;
    private String intro;
    private String nickname;
    /**
     * uid is a string here, while LiveFollowTipsBean keeps uid as an int.
     */
    private String uid;
    /**
     * beforeSecond and isLive are ints with no range checks, and isLive is not mapped to a
     * boolean.
     */
    private int beforeSecond;
    private int isLive;
    private String appface_webp;
    private String uri_type;
    private String uri_url;
    /**
     * Tag entries nest under this model; getList returns the stored reference, which is null when
     * unset.
     */
    private List<Tag> list;
    /**
     * This outer tag is separate from the tag field inside each Tag item.
     */
    private String tag;
    private int tagIndex;

    public String getAppface_webp() {
        return appface_webp;
    }

    public int getBeforeSecond() {
        return beforeSecond;
    }

    public String getIcon() {
        return icon;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsLive() {
        return isLive;
    }

    public List<Tag> getList() {
        return list;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag() {
        return tag;
    }

    public int getTagIndex() {
        return tagIndex;
    }

    public String getTitle() {
        return title;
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

    public void setAppface_webp(String appface_webp) {
        this.appface_webp = appface_webp;
    }

    public void setBeforeSecond(int beforeSecond) {
        this.beforeSecond = beforeSecond;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setList(List<Tag> list) {
        this.list = list;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagIndex(int tagIndex) {
        this.tagIndex = tagIndex;
    }

    public void setTitle(String title) {
        this.title = title;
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

    /**
     * Non-static inner class, so creating one with new needs an enclosing PageJumpModel. Its
     * roomid is a string, unlike the int roomid in HallMasterData.
     */
    public class Tag {
        private String icon;
        private String roomid;
        private String tag;

        public String getIcon() {
            return icon;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getTag() {
            return tag;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
