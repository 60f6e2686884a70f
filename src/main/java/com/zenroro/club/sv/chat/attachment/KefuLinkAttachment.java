package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.bean.KefuLink;
import com.zenroro.club.sv.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import d.a.a.b_2;
import d.a.a.e_2;

/**
 * Type 230 message: msg text plus a list of title/url links. Links are read but not turned back
 * into title/url objects.
 */
public class KefuLinkAttachment extends BaseAttachment {

    private String msg;
    private List<KefuLink> links;

    public KefuLinkAttachment() {
        super(230);
    }

    @Override
    protected e_2 toPayload() {
        e_2 data = new e_2();
        data.put("msg", msg);
        data.put("link", links);
        return data;
    }

    @Override
    protected void fromPayload(e_2 data) {

        try {
            msg = data.i("msg");
            b_2 linkArray = data.e("link");
            // links stays null when link is absent. An empty array gives an empty list.
            if (linkArray != null) {
                links = new ArrayList<>();
                for (int i = 0; i < linkArray.size(); i++) {
                    // Each element is cast to e_2. A non-object element throws, which is logged
                    // below, and links stays partly filled.
                    e_2 linkObj = (e_2) linkArray.get(i);
                    KefuLink link = new KefuLink();
                    link.setTitle(linkObj.i("title"));
                    link.setUrl(linkObj.i("url"));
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
