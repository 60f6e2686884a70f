/*
 * A list row that shows a title plus a four-column grid of recommended skills. The constructor
 * picks the title text once from the current user's gender: 1 gives one text and any other value
 * gives the other. It also attaches a TopSkillAdapter that starts with no data. bindItem then
 * gives that same adapter the item's skill list, so the grid stays empty until the first bind.
 */
package com.zenroro.club.sv.newlike.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendSkill;
import com.zenroro.club.sv.newlike.adapter.TopSkillAdapter;
import com.zenroro.club.sv.user.UserManager;

public class TopSkillViewHolder extends BetterViewHolder {


    private TextView titleView;
    private RecyclerView skillList;
    private TopSkillAdapter adapter;

    public TopSkillViewHolder(View itemView, ListTypeFactory factory) {
        super(itemView, factory);


        titleView = (TextView) itemView.findViewById(R.id.new_like_top_skill_title);
        // The gender is read only here, not in bindItem, so a reused holder keeps the title it was
        // built with.
        if(UserManager.getInstance().getGender() == 1){
            titleView.setText("推荐女生");
        }else{
            titleView.setText("推荐男生");
        }



        skillList = (RecyclerView) itemView.findViewById(R.id.new_like_top_skill_list);
        skillList.setLayoutManager(new GridLayoutManager(itemView.getContext(),4));
        skillList.setHasFixedSize(true);

        // The adapter starts with a null list and is filled only by bindItem.
        adapter = new TopSkillAdapter(itemView.getContext(),null);
        skillList.setAdapter(adapter);



    }


    @Override
    public void bindItem(Visitable visitable, int position) {

        // Every item bound to this holder must be a RecommendSkill, or the cast throws
        // ClassCastException.
        RecommendSkill recommendSkill = (RecommendSkill) visitable;

        adapter.setSkills(recommendSkill.getList());
        // The whole list is replaced, so the full data set is refreshed rather than single rows.
        adapter.notifyDataSetChanged();


    }
}
