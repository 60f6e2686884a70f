/*
 * Gift message for code 2, holding the gift's id, name, picture, animation url, counts and coin
 * values. toPayload and fromPayload use the same key spellings ("giftID", "supergift", "svgaurl").
 * fromPayload also reads "coin_type". The int constructor lets SweetCircleGiftAttachment reuse the
 * parsing under code 401.
 */
package com.zenroro.club.sv.chat.attachment;

import com.alibaba.fastjson.JSONObject;

public class GiftAttachment extends BaseAttachment {

    private String giftId;
    private int sexLabel;
    private int giftNum;
    private int winCoin;
    private int multiple;
    private int bean;
    private String giftName;
    private String pic;
    private int superGift;
    private String svgaUrl;
    private int effect;
    private String coinType;

    public GiftAttachment() {
        super(2);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = new JSONObject();
        data.put("giftID", giftId);
        data.put("sexLabel", sexLabel);
        data.put("giftNum", giftNum);
        data.put("winCoin", winCoin);
        data.put("multiple", multiple);
        data.put("bean", bean);
        data.put("giftName", giftName);
        data.put("pic", pic);
        data.put("supergift", superGift);
        data.put("svgaurl", svgaUrl);
        data.put("effect", effect);
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {
        // getIntValue turns missing numeric keys into 0, so a partial gift payload still loads
        // without throwing.
        giftId = data.getString("giftID");
        sexLabel = data.getIntValue("sexLabel");
        giftNum = data.getIntValue("giftNum");
        winCoin = data.getIntValue("winCoin");
        multiple = data.getIntValue("multiple");
        bean = data.getIntValue("bean");
        giftName = data.getString("giftName");
        pic = data.getString("pic");
        superGift = data.getIntValue("supergift");
        svgaUrl = data.getString("svgaurl");
        effect = data.getIntValue("effect");
        try {
            coinType = data.getString("coin_type");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getCoinType() {
        return coinType;
    }

    public int getEffect() {
        return effect;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNum() {
        // A missing or zero count is reported as 1. For example, data without "giftNum" loads 0,
        // and this returns 1.
        return giftNum == 0?1:giftNum;
    }

    public String getPic() {
        return pic;
    }

    public int getSuperGift() {
        return superGift;
    }

    public String getSvgaUrl() {
        return svgaUrl;
    }

    public int getWinCoin() {
        return winCoin;
    }

    /**
     * Used by subclasses to keep these fields under another type code.
     */
    public GiftAttachment(int type) {
        super(type);
    }

    public int getBean() {
        return bean;
    }
}
