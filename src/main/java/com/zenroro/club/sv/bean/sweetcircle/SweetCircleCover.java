/*
 * A Serializable SweetCircleItem subtype holding a cover's type as an int code and the target
 * user's id. It only stores and returns the two values; cover_type reads 0 until it is set.
 */
package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.circle.SweetCircleItem;

import java.io.Serializable;

public class SweetCircleCover extends SweetCircleItem implements Serializable {

    private int cover_type;//	封面类型
    private String touid;//	目标人id

    public int getCover_type() {
        return cover_type;
    }

    public String getTouid() {
        return touid;
    }

    public void setCover_type(int cover_type) {
        this.cover_type = cover_type;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }
}
