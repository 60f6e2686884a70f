/*
 * Feeds a list of SweetCircleDynamic entries to a multi-type list, mapping each entry's type
 * string to a view type number and registering five item providers.
 */
package com.zenroro.club.sv.newlike.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.newlike.provider.BannerItemProvider;
import com.zenroro.club.sv.newlike.provider.DefaultItemProvider;
import com.zenroro.club.sv.newlike.provider.LiveItemProvider;
import com.zenroro.club.sv.newlike.provider.TopicItemProvider;
import com.zenroro.club.sv.newlike.provider.VshowItemProvider;

import java.util.List;

public class NewLikeHallAdapter extends MultipleItemRvAdapter<SweetCircleDynamic, BaseViewHolder> {

    public NewLikeHallAdapter(List<SweetCircleDynamic> data) {
        super(data);
        finishInitialize();
    }

    @Override
    protected int getViewType(SweetCircleDynamic viewModel) {
        // Mapping examples: "live" gives 2, "vshow" 3, "ads" 1, "allTopic" 4, and a null or
        // unknown type such as "post" falls to 0.
        String type = viewModel.getType();
        if (type != null) {
            if (type.equals("live")) {
                return 2;
            } else if (type.equals("vshow")) {
                return 3;
            } else if (type.equals("chat") || type.equals("banner") || type.equals("ads")) {
                return 1;
            } else if (type.equals("hotTopic") || type.equals("allTopic")) {
                return 4;
            }
        }
        return 0;
    }

    @Override
    public void registerItemProvider() {
        // An entry is drawn only if a registered provider reports the number getViewType returned
        // for it, so a new type needs both a case there and a provider here.
        mProviderDelegate.registerProvider(new LiveItemProvider());
        mProviderDelegate.registerProvider(new VshowItemProvider());
        mProviderDelegate.registerProvider(new BannerItemProvider());
        mProviderDelegate.registerProvider(new TopicItemProvider());
        mProviderDelegate.registerProvider(new DefaultItemProvider());
    }
}
