/*
 * Shared base for feed post rows. The constructor stores the row type and lets the subclass
 * inflate its own media layout into the item's ViewStub. It then looks up the common header, text,
 * action-bar and comment views. The comment list gets a linear layout manager and an adapter over
 * a fresh empty list, so callers fill that adapter rather than create one.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.base.ui.view.LikeView;
import com.zenroro.club.sv.sweetcircle.list.SweetCircleCommentAdapter;
import com.zenroro.club.sv.sweetcircle.view.ExpandTextView;

import java.util.ArrayList;

public abstract class BaseSweetCircleHolder extends RecyclerView.ViewHolder{
	/**
	 * Stored before setupViewStub runs and also passed to it, though ImageGridHolder,
	 * NineImageHolder, SingleImageHolder and TwoImageHolder do not read it.
	 */
	public int type;

	public ImageView photo;
	public TextView name;
	public LinearLayout honor;
	public TextView level;
	public View recommend;
	public TextView privateTag;
	public TextView viewStatus;
	public TextView time;
	public SimpleDraweeView headEffect;
	public View follow;

	public ExpandTextView content;

	public View loveBtn;
	public ImageView love;
	public View loveTips;
	public LikeView loveAnim;
	public TextView loveNum;
	public TextView giftNum;
	public TextView viewNum;
	public View gift;
	public View msg;
	public View option;

	public View commentLayout;
	public RecyclerView commentList;
	public View commentMore;

	public BaseSweetCircleHolder(View itemView,int type) {
		super(itemView);
		this.type = type;
		// This runs inside the super constructor, before the shared lookups below, so the shared
		// fields are still null here. Any subclass field set here must have no initializer,
		// because Java runs initializers after super() returns and would overwrite it. Inflating
		// replaces the stub in itemView, so the views inside it can also be found from itemView.
		setupViewStub(type,(ViewStub) itemView.findViewById(R.id.sweet_circle_list_item_viewstub));

		photo = (ImageView) itemView.findViewById(R.id.sweet_circle_list_item_photo);
		name = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_name);
		honor = (LinearLayout)itemView.findViewById(R.id.sweet_circle_list_item_honor);
		level = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_level);
		recommend = itemView.findViewById(R.id.sweet_circle_list_item_recommend);
		privateTag = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_private);
		viewStatus = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_view_status);
		time = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_time);
		headEffect = (SimpleDraweeView) itemView.findViewById(R.id.user_head_effect);
		follow = itemView.findViewById(R.id.sweet_circle_list_item_follow);

		content = (ExpandTextView) itemView.findViewById(R.id.sweet_circle_list_item_content);

		loveBtn = itemView.findViewById(R.id.sweet_circle_list_item_love_btn);
		love = (ImageView) itemView.findViewById(R.id.sweet_circle_list_item_love);
		loveTips = itemView.findViewById(R.id.sweet_circle_list_item_love_tips);
		loveAnim = (LikeView) itemView.findViewById(R.id.sweet_circle_list_item_love_anim);
		loveNum = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_love_num);
		giftNum = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_gift_num);
		viewNum = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_view_num);
		gift = itemView.findViewById(R.id.sweet_circle_list_item_gift);
		msg = itemView.findViewById(R.id.sweet_circle_list_item_msg);
		option = itemView.findViewById(R.id.sweet_circle_list_item_option);

		commentLayout = itemView.findViewById(R.id.sweet_circle_list_item_comment_layout);
		commentList = (RecyclerView)itemView.findViewById(R.id.sweet_circle_list_item_comment_list);
		// Turning off nested scrolling keeps this inner list from taking scroll events meant for
		// the outer feed. Fixed size tells RecyclerView that adapter changes do not alter the
		// list's own bounds.
		commentList.setNestedScrollingEnabled(false);
		commentList.setHasFixedSize(true);
		SweetCircleCommentAdapter adapter = new SweetCircleCommentAdapter(itemView.getContext(),new ArrayList<>());
		commentList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
		commentList.setAdapter(adapter);
		commentMore = itemView.findViewById(R.id.sweet_circle_list_item_comment_more);
	}

	/**
	 * Implementations must inflate their media layout into the stub and keep its views.
	 * ImageGridHolder, NineImageHolder, SingleImageHolder and TwoImageHolder reject a null stub
	 * with IllegalArgumentException.
	 */
	public abstract void setupViewStub(int type,ViewStub viewStub);
}
