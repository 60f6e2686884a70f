/*
 * Share content record with a target link, icon URL, text, title, image and an int sys code. Every
 * field has a getter and a setter and only the default constructor exists, so callers start from
 * an instance whose strings are null and whose sys is 0, then fill in what they need.
 */
package com.zenroro.club.sv.bean;

public class ShareBean {

    private String targetUrl;
    private String imageIconURL;
    private String shareContent;
    private String shareTitle;
    private String img;
    private int sys;

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageIconURL() {
        return imageIconURL;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getImg() {
        return img;
    }

    public int getSys() {
        return sys;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setImageIconURL(String imageIconURL) {
        this.imageIconURL = imageIconURL;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }
}
