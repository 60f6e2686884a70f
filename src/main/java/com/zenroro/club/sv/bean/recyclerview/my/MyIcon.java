/*
 * Plain holder for one entry: a dot flag, a drawable id, title, tips and icon strings, an Intent,
 * and the uri_type and uri_param strings, each reached through its own getter and setter.
 */
package com.zenroro.club.sv.bean.recyclerview.my;

import android.content.Intent;

public class MyIcon {
    private boolean showPoint;

    /**
     * Reads 0 when never set, and 0 is not a valid Android resource id.
     */
    private int resId;

    private String title;

    private String tips;

    private String icon;

    /**
     * The Intent is stored by reference, not copied, and never read from or written to JSON.
     */
    private transient Intent intent;

    private String  uri_type;

    private String uri_param;

    public String getIcon() {
        return icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getResId() {
        return resId;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public String getUri_param() {
        return uri_param;
    }

    public String getUri_type() {
        return uri_type;
    }


    public boolean isShowPoint() {
        return showPoint;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * An object built by deserialization has null here until this setter is called again.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri_param(String uri_param) {
        this.uri_param = uri_param;
    }

    public void setUri_type(String uri_type) {
        this.uri_type = uri_type;
    }
}
