/*
 * Attachment for code 230 with a message text and a list of title/url links read from the "link"
 * array. toPayload writes msg and the KefuLink list back under the same keys.
 */
package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.bean.KefuLink;
import com.zenroro.club.sv.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class KefuLinkAttachment extends BaseAttachment {

    private String msg;
    private List<KefuLink> links;

    public KefuLinkAttachment() {
        super(230);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = new JSONObject();
        data.put("msg", msg);
        data.put("link", links);
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {

        try {
            msg = data.getString("msg");
            // If "link" is absent, links stays null rather than becoming an empty list, so callers
            // of getLinks must handle null.
            JSONArray linkArray = data.getJSONArray("link");
            if (linkArray != null) {
                links = new ArrayList<>();
                for (int i = 0; i < linkArray.size(); i++) {
                    // Each element is cast to JSONObject. A non-object element throws, which is logged
                    // below, and links stays partly filled.
                    JSONObject linkObj = (JSONObject) linkArray.get(i);
                    KefuLink link = new KefuLink();
                    link.setTitle(linkObj.getString("title"));
                    link.setUrl(linkObj.getString("url"));
                    links.add(link);
                }
            }
        } catch (Exception e) {
            LogUtil.getInstance().error(e);

        }
    }

    public String getMsg() {
        return msg;
    }

    public List<KefuLink> getLinks() {
        return links;
    }
}
