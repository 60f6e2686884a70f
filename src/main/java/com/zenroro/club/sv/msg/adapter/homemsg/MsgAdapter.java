/*
 * Maps recent contacts to two row types for a multi-type recycler list. getViewType returns 1 for
 * contacts whose id SystemMessageConfig reports as a title row, and 0 otherwise, including for
 * null entries. The constructor calls finishInitialize() after super so that providers get
 * registered.
 */
package com.zenroro.club.sv.msg.adapter.homemsg;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class MsgAdapter extends MultipleItemRvAdapter<RecentContact, BaseViewHolder> {

    public MsgAdapter(List<RecentContact> data) {
        super(data);
        finishInitialize();
    }

    @Override
    protected int getViewType(RecentContact recentContact) {
        if (recentContact == null) {
            return 0;
        }
        if (SystemMessageConfig.isMsgTitleUI(recentContact.getContactId())) {
            return 1;
        }
        return 0;
    }

    @Override
    public void registerItemProvider() {

        // Registers the contact and title row providers, which handle types 0 and 1.
        mProviderDelegate.registerProvider(new ContactItemProvider());
        mProviderDelegate.registerProvider(new TitleItemProvider());

    }
}
