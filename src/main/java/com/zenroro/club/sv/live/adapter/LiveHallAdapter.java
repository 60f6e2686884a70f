/*
 * Renders HallMasterData rows in a multi-type list. Each row's model_type selects one of three
 * registered item providers: hall entries, an empty-follow footer and follow recommendations.
 */
package com.zenroro.club.sv.live.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.hall.provider.FollowBottomEmptyProvider;
import com.zenroro.club.sv.hall.provider.FollowRecommendProvider;
import com.zenroro.club.sv.hall.provider.HallListItemProvider;

import java.util.List;

public class LiveHallAdapter extends MultipleItemRvAdapter<HallMasterData, BaseViewHolder> {

    /**
     * Passed to FollowBottomEmptyProvider when the providers are registered; it stays false with
     * the one-argument constructor.
     */
    private boolean showHeader;

    public LiveHallAdapter(List<HallMasterData> data) {
        super(data);
        finishInitialize();
    }

    @Override
    protected int getViewType(HallMasterData hallMasterData) {
        // Must match the view type of one of the providers registered below.
        return hallMasterData.getModel_type();
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new HallListItemProvider());
        mProviderDelegate.registerProvider(new FollowBottomEmptyProvider(showHeader));
        mProviderDelegate.registerProvider(new FollowRecommendProvider());
    }

    public LiveHallAdapter(List<HallMasterData> data, boolean showHeader) {
        super(data);
        // Set before finishInitialize, which registers the providers, so FollowBottomEmptyProvider
        // receives the given value.
        this.showHeader = showHeader;
        finishInitialize();
    }
}
