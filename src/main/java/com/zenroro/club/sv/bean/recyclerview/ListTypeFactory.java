/*
 * Translates between list items, layout resource ids and view holders for RecyclerViewMainAdapter.
 * type picks a layout id from an item's runtime class. The adapter inflates that layout and passes
 * the view and the same id to onCreateViewHolder, which builds the matching holder. In this class
 * getFrom returns null and clickItem does nothing.
 */
package com.zenroro.club.sv.bean.recyclerview;

import android.view.View;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.view.lrecyclerview.DiverViewHolder;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.recyclerview.diver.Diver;
import com.zenroro.club.sv.bean.recyclerview.live.NewLiveList;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendBanner;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendSkill;
import com.zenroro.club.sv.hall.provider.HallListViewHolder;
import com.zenroro.club.sv.hall.provider.TopRecommendViewHolder;
import com.zenroro.club.sv.newlike.holder.BannerViewHolder;
import com.zenroro.club.sv.newlike.holder.BoyRecommendViewHolder;
import com.zenroro.club.sv.newlike.holder.GirlRecommendViewHolder;
import com.zenroro.club.sv.newlike.holder.TopSkillViewHolder;

public class ListTypeFactory {

    /**
     * Returns null for any id not listed, and the adapter passes that value on unchanged. Every id
     * that type() can return has a case here, and new_like_recommend_boy_item_layout has one too,
     * although type() never returns it.
     */
    public BetterViewHolder onCreateViewHolder(View v, int layoutId){
        BetterViewHolder holder;
        switch (layoutId){
            case R.layout.lrecyclerview_diver_layout:
                holder=new DiverViewHolder(v);
                break;
            case R.layout.new_like_top_skill_layout:
                holder=new TopSkillViewHolder(v,this);
                break;
            case R.layout.new_like_recommend_item_layout:
                holder=new GirlRecommendViewHolder(v,this);
                break;
            case R.layout.new_like_top_banner_layout:
                holder=new BannerViewHolder(v);
                break;
            case R.layout.new_like_recommend_boy_item_layout:
                holder=new BoyRecommendViewHolder(v,this);
                break;
            case R.layout.hall_list_item_layout:
                // This is the only holder given null as its second argument; the other holders
                // that take two arguments receive this factory.
                holder=new HallListViewHolder(v,null);
                break;
            case R.layout.live_hall_top_new_layout:
                holder=new TopRecommendViewHolder(v,this);
                break;
            default:
                holder=null;
                break;
        }
        return holder;
    }


    /**
     * Tests the classes in order and returns the first match, so an item of several listed types
     * gets the earlier layout. A null or unmatched item gives 0.
     */
    public int type(Visitable item){
        if (item instanceof RecommendSkill){
            return R.layout.new_like_top_skill_layout;
        }else if (item instanceof RecommendItem){
            return R.layout.new_like_recommend_item_layout;
        }else if (item instanceof RecommendBanner){
            return R.layout.new_like_top_banner_layout;
        }else if (item instanceof Diver){
            return R.layout.lrecyclerview_diver_layout;
        }else if (item instanceof HallMasterData){
            return R.layout.hall_list_item_layout;
        }else if (item instanceof NewLiveList){
            return R.layout.live_hall_top_new_layout;
        }
        return 0;
    }

    public String getFrom() {
        return null;
    }

    /**
     * The position is ignored in this class.
     */
    public void clickItem(int position) {
    }
}
