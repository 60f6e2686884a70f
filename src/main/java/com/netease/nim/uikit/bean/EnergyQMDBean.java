/*
 * Holds a set of levels, flags, prices, text and balance values as plain fields with getters and
 * setters, with no logic beyond storing and returning values. Two Bubble values, two string pairs,
 * several int flags, a nested ChatRoomTips and a To object are kept side by side. coin, bean and
 * gold start at -1, and their setters accept int while the fields are long.
 */
package com.netease.nim.uikit.bean;

import com.zenroro.club.sv.bean.Bubble;

public class EnergyQMDBean {
    private Bubble bleft;
    private Bubble bright;
    private int charmLevel;
    private int encrypt;
    private int hideTopIcon;
    private String mleft;
    private String mright;
    private String need_verify;
    private String price_video;
    private String price_voice;
    private int privateMsg;
    private int sexLabel;
    private int sweetLevel;
    private ChatRoomTips tips;
    private To to;
    private String user_bg;
    /**
     * Starts at -1 rather than Java's default 0, so a value that was never set can be told apart
     * from a real zero; bean and gold below follow the same rule.
     */
    private long coin = -1;
    private long bean = -1;
    private long gold = -1;

    /**
     * Non-static inner class: every instance keeps a reference to an enclosing EnergyQMDBean, so
     * code that creates one directly needs an outer instance, as in outer.new ChatRoomTips().
     */
    public class ChatRoomTips {
        private String content;

        public String getContent() {
            return this.content;
        }

        public String getIcon() {
            return this.icon;
        }

        public String getUri_type() {
            return this.uri_type;
        }

        public String getUri_value() {
            return this.uri_value;
        }

        public void setContent(String str) {
            this.content = str;
        }

        public void setIcon(String str) {
            this.icon = str;
        }

        public void setUri_type(String str) {
            this.uri_type = str;
        }

        public void setUri_value(String str) {
            this.uri_value = str;
        }

        /**
         * These fields sit after the accessors that use them, which Java allows; all three are
         * null until set.
         */
        private String icon;
        private String uri_type;
        private String uri_value;
    }

    public long getBean() {
        return this.bean;
    }

    public Bubble getBleft() {
        return this.bleft;
    }

    public Bubble getBright() {
        return this.bright;
    }

    public int getCharmLevel() {
        return this.charmLevel;
    }

    public long getCoin() {
        return this.coin;
    }

    public int getEncrypt() {
        return this.encrypt;
    }

    public long getGold() {
        return this.gold;
    }

    public int getHideTopIcon() {
        return this.hideTopIcon;
    }

    public String getMleft() {
        return this.mleft;
    }

    public String getMright() {
        return this.mright;
    }

    public String getNeed_verify() {
        return this.need_verify;
    }

    public String getPrice_video() {
        return this.price_video;
    }

    public String getPrice_voice() {
        return this.price_voice;
    }

    public int getPrivateMsg() {
        return this.privateMsg;
    }

    public int getSexLabel() {
        return this.sexLabel;
    }

    public int getSweetLevel() {
        return this.sweetLevel;
    }

    /**
     * Returns null until setTips is called, as with every object field here.
     */
    public ChatRoomTips getTips() {
        return this.tips;
    }

    public To getTo() {
        return this.to;
    }

    public String getUser_bg() {
        return this.user_bg;
    }

    /**
     * Takes an int and widens it into the long field, so setBean(5) stores 5L; passing -1 puts
     * back the unset marker, and values beyond int range cannot be set this way.
     */
    public void setBean(int i) {
        this.bean = i;
    }

    public void setBleft(Bubble bubble) {
        this.bleft = bubble;
    }

    public void setBright(Bubble bubble) {
        this.bright = bubble;
    }

    public void setCharmLevel(int i) {
        this.charmLevel = i;
    }

    /**
     * Same int-to-long widening as setBean.
     */
    public void setCoin(int i) {
        this.coin = i;
    }

    public void setEncrypt(int i) {
        this.encrypt = i;
    }

    /**
     * Same int-to-long widening as setBean.
     */
    public void setGold(int i) {
        this.gold = i;
    }

    public void setHideTopIcon(int i) {
        this.hideTopIcon = i;
    }

    public void setMleft(String str) {
        this.mleft = str;
    }

    public void setMright(String str) {
        this.mright = str;
    }

    public void setNeed_verify(String str) {
        this.need_verify = str;
    }

    public void setPrice_video(String str) {
        this.price_video = str;
    }

    public void setPrice_voice(String str) {
        this.price_voice = str;
    }

    public void setPrivateMsg(int i) {
        this.privateMsg = i;
    }

    public void setSexLabel(int i) {
        this.sexLabel = i;
    }

    public void setSweetLevel(int i) {
        this.sweetLevel = i;
    }

    public void setTips(ChatRoomTips chatRoomTips) {
        this.tips = chatRoomTips;
    }

    public void setTo(To to) {
        this.to = to;
    }

    public void setUser_bg(String str) {
        this.user_bg = str;
    }
}
