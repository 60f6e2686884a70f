/*
 * Record of content, tips and url strings, each with a getter and a setter; a default-built
 * instance holds three nulls until set.
 */
package com.zenroro.club.sv.bean;

public class UpgradeGirlFunction {

    private String content;
    private String tips;
    private String url;

    public String getContent() {
        return content;
    }

    public String getTips() {
        return tips;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
