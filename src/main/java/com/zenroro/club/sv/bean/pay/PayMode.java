/*
 * Defines three payment choices, each fixed with a numeric id, a display name and an icon
 * drawable.
 */
package com.zenroro.club.sv.bean.pay;

import com.axiaodiao.huacha.R;

public enum PayMode {
    AliPay(0, "支付宝支付", R.drawable.zhifubao),
    WechatPay(1, "微信支付", R.drawable.weixin),
    HuaWeiPay(2,"华为支付", R.drawable.huawei_icon);


    /**
     * The ids 0, 1 and 2 equal each constant's ordinal() today but are set separately, so
     * reordering the constants changes ordinal() and not id.
     */
    private final int id;
    private final String name;
    private final int redId;

    PayMode(int id, String name, int redId ){
        this.id = id;
        this.name = name;
        this.redId = redId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRedId() {
        return redId;
    }

}
