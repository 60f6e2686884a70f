package com.faceunity.beautycontrolview;

import com.faceunity.beautycontrolview.o.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FaceUnity's filter list (the SDK is not served): a few filters, each with a plain
 * colour as its icon.
 */
public enum d_2 {
    origin("原图", android.R.color.darker_gray),
    bailiang1("白亮", android.R.color.white),
    fennen1("粉嫩", android.R.color.holo_red_light),
    xiaoqingxin1("小清新", android.R.color.holo_green_light),
    lengsediao1("冷色调", android.R.color.holo_blue_light),
    nuansediao1("暖色调", android.R.color.holo_orange_light);

    private final String label;
    private final int icon;

    d_2(String label, int icon) {
        this.label = label;
        this.icon = icon;
    }

    public b_2 a() {
        return new b_2(label, name(), icon);
    }

    /** Every filter, in order. */
    public static List<b_2> b() {
        List<b_2> filters = new ArrayList<>();
        for (d_2 filter : values()) {
            filters.add(filter.a());
        }
        return filters;
    }
}
