/*
 * Binds one full-width recommendation card from a RecommendItem. It shows the avatar, nickname, a
 * sex and age badge, a level badge when the current user's gender is 2, a verification icon,
 * distance plus trade, an activity or live indicator, honor tags and a private-chat button. The
 * lower slot shows the voice intro player, up to three skill chips, or neither. The voice player
 * uses the shared AudioPlayer and the URL-as-tag check, so stale tick callbacks stay out of
 * recycled cards. The whole bind runs in a try block, so an exception is only logged and leaves
 * the card partly bound.
 */
package com.zenroro.club.sv.newlike.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.audio.AudioPlayer;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

public class GirlRecommendViewHolder extends BetterViewHolder {

	private SimpleDraweeView avatar;
	private TextView nickname;
	private TextView age;
	private TextView level;
	private View authIcon;
	private LinearLayout tagLayout;
	private TextView positionTrade;
	/**
	 * Fixed at three, so skills after the third are never shown.
	 */
	private TextView[] interestViews = new TextView[3];
	private View voiceShowLayout;
	private TextView voiceShowLength;
	private TextView online;
	private Context context;
	private View p2pButton;
	private View interestParent;
	/**
	 * Used only to read getFrom() when opening the user page; it may be null.
	 */
	private ListTypeFactory factory;

	public GirlRecommendViewHolder(View view, ListTypeFactory typeFactory) {
		super(view, typeFactory);
		context = view.getContext();
		avatar = (SimpleDraweeView) view.findViewById(R.id.new_like_recommend_item_photo);
		tagLayout = (LinearLayout) view.findViewById(R.id.new_list_recommend_item_tag_layout);
		nickname = (TextView) view.findViewById(R.id.new_like_recommend_item_nickname);
		age = (TextView) view.findViewById(R.id.new_like_recommend_item_age);
		level = (TextView) view.findViewById(R.id.new_like_recommend_item_level);
		authIcon = view.findViewById(R.id.new_like_recommend_item_auth);
		positionTrade = (TextView) view.findViewById(R.id.new_like_recommend_item_positon_trade);
		interestParent = view.findViewById(R.id.new_like_recommend_item_interest_parent);
		interestViews[0] = (TextView) view.findViewById(R.id.new_like_recommend_item_interest1);
		interestViews[1] = (TextView) view.findViewById(R.id.new_like_recommend_item_interest2);
		interestViews[2] = (TextView) view.findViewById(R.id.new_like_recommend_item_interest3);
		voiceShowLayout = view.findViewById(R.id.new_like_recommend_item_voice_show_layout);
		voiceShowLength = (TextView) view.findViewById(R.id.new_like_recommend_item_voice_show_length);
		online = (TextView) view.findViewById(R.id.new_like_recommend_item_online);
		p2pButton = view.findViewById(R.id.new_like_recommend_item_p2p);

		factory = typeFactory;
	}

	@Override
	public void bindItem(Visitable visitable, final int position) {
		try {
			final RecommendItem item = (RecommendItem) visitable;
			String photo = item.getAppface_webp();
			if (photo != null && photo.length() > 0) {
				ImageLoader.loadImage(avatar, photo);
			} else {
				avatar.setImageURI((String) null);
			}
			nickname.setText(item.getNickname());
			CommonUtils.setSexBackground(age, item.getSex(), item.getAge());
			// The level badge is hidden in the else branch as well, so a recycled card does not
			// keep the previous state.
			if (UserManager.getInstance().getGender() == 2) {
				level.setVisibility(View.VISIBLE);
				CommonUtils.setLevelBadge(level, 1, item.getLevel());
			} else {
				level.setVisibility(View.GONE);
			}
			int isVerfy = item.getIsVerfy();
			if (isVerfy == 1) {
				authIcon.setVisibility(View.VISIBLE);
			} else {
				authIcon.setVisibility(View.GONE);
			}
			String posString = CommonUtils.formatDistance(item.getDistance(), item.getLocation());
			// Without a trade name only the distance is shown; otherwise the trade name is
			// appended directly after the distance text.
			if (item.getTrade() == null || item.getTrade().getName() == null || item.getTrade().getName().equals("")) {
				positionTrade.setText(posString);
			} else {
				positionTrade.setText(String.valueOf(posString + "" + item.getTrade().getName()));
			}
			// Text colour signals the state. A last-active text of 5 or more characters is shown
			// in gray with its last two characters cut. Shorter text and live users get empty text
			// with a different colour each.
			if (item.getIsLive() == 0) {
				String activeTime = CommonUtils.formatActiveTime(item.getBeforeSecond());
				if (activeTime.length() >= 5) {
					online.setText(activeTime.substring(0, activeTime.length() - 2));
					online.setTextColor(context.getResources().getColor(R.color.gray_99));
				} else {
					online.setText("");
					online.setTextColor(context.getResources().getColor(R.color.color_07da66));
				}
			} else {
				online.setText("");
				online.setTextColor(context.getResources().getColor(R.color.color_ff5676));
			}
			// Clearing the tag first stops tick callbacks still bound to this view from writing
			// once the card shows another item.
			voiceShowLength.setTag("");
			if (item.getVoiceintro() != null && !TextUtils.isEmpty(item.getVoiceintro().getUrl()) && item.getVoiceintro().getDuration() > 0) {
				// The voice player and the skill chips share one slot, and a playable voice intro
				// takes priority.
				if (interestParent.getVisibility() != View.GONE) {
					interestParent.setVisibility(View.GONE);
				}
				voiceShowLength.setTag(item.getVoiceintro().getUrl());
				voiceShowLayout.setVisibility(View.VISIBLE);
				if (AudioPlayer.getInstance().isCurrentUrl(item.getVoiceintro().getUrl())) {
					// Shows elapsed time formatted by TimeUtil. Example: a 20000 ms duration with
					// 5000 ms remaining formats 15000.
					voiceShowLength.setText(TimeUtil.formatTime(item.getVoiceintro().getDuration() - AudioPlayer.getInstance().getPosition()));
					// Attaches the running countdown to this card's view; this has an effect only
					// while the clip is playing.
					AudioPlayer.getInstance().resume(new AudioPlayer.ProgressListener() {
						@Override
						public void onTick(long millisUntilFinished) {
							LogUtil.getInstance().debug("onTick:"+millisUntilFinished+",name:"+item.getNickname()+",format:"+TimeUtil.formatTime(item.getVoiceintro().getDuration() - millisUntilFinished));
							String url = (String) voiceShowLength.getTag();
							if (url != null && AudioPlayer.getInstance().isCurrentUrl(url))
								voiceShowLength.setText(TimeUtil.formatTime(item.getVoiceintro().getDuration() - millisUntilFinished));
						}

						@Override
						public void onFinish() {

						}
					});
				} else {
					// A clip that is not loaded shows its full duration.
					voiceShowLength.setText(TimeUtil.formatTime(item.getVoiceintro().getDuration()));
				}
				voiceShowLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pauses or resumes the loaded clip, and otherwise starts this one with a
						// countdown from its full duration.
						AudioPlayer.getInstance().play(item.getVoiceintro().getUrl(), item.getVoiceintro().getDuration(), new AudioPlayer.ProgressListener() {
							@Override
							public void onTick(long millisUntilFinished) {
								LogUtil.getInstance().debug("onTick:"+millisUntilFinished+",name:"+item.getNickname()+",format:"+TimeUtil.formatTime(item.getVoiceintro().getDuration() - millisUntilFinished));
								String url = (String) voiceShowLength.getTag();
								if (url != null && AudioPlayer.getInstance().isCurrentUrl(url))
									voiceShowLength.setText(TimeUtil.formatTime(item.getVoiceintro().getDuration() - millisUntilFinished));
							}

							@Override
							public void onFinish() {

							}
						});
						if (typeFactory != null)
							typeFactory.clickItem(position);
					}
				}));
			} else if (item.getSkills() != null && item.getSkills().size() > 0) {
				if (voiceShowLayout.getVisibility() != View.GONE) {
					voiceShowLayout.setVisibility(View.GONE);
				}
				if (interestParent.getVisibility() != View.VISIBLE) {
					interestParent.setVisibility(View.VISIBLE);
				}
				// Fills the chips in order from the first skills and hides the unused ones.
				// Example: two skills show chips 0 and 1 and hide chip 2; five skills show only
				// the first three.
				for (int i = 0; i < interestViews.length; i++) {
					if (i < item.getSkills().size()) {
						interestViews[i].setText(item.getSkills().get(i).getName());
						if (interestViews[i].getVisibility() != View.VISIBLE) {
							interestViews[i].setVisibility(View.VISIBLE);
						}
					} else {
						if (interestViews[i].getVisibility() != View.GONE) {
							interestViews[i].setVisibility(View.GONE);
						}
					}
				}
			} else {
				// With neither a playable voice intro nor any skills, both slots are hidden.
				if (interestParent.getVisibility() != View.GONE) {
					interestParent.setVisibility(View.GONE);
				}
				if (voiceShowLayout.getVisibility() != View.GONE) {
					voiceShowLayout.setVisibility(View.GONE);
				}
			}
			CommonUtils.addHonorTags(context, item.getHonor(), true, 1, tagLayout);
			// Resets the card to full width with no margins on every bind.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(params);
			itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getIsLive() == 0) {
						startChat(item);
					} else {
						WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
						JumpHelper.openUserRoom(contextWeakReference, String.valueOf(item.getUid()), "");
					}
				}
			}));
			// The private-chat button appears only when the sort type is 0, and it opens a chat
			// session with the uid and nickname.
			if (UserManager.getInstance().getSortType() == 0) {
				p2pButton.setVisibility(View.VISIBLE);
				p2pButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SessionHelper.startChatting(context, item.getUid() + "", null, item.getNickname());
					}
				}));
			} else {
				p2pButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Views set before a failure keep their new values, and the rest keep the previous
			// item's content.
			LogUtil.getInstance().error(e);
		}
	}

	/**
	 * Opens the user page with the uid string, the avatar URL and the factory's source value, or
	 * null when there is no factory.
	 */
	private void startChat(RecommendItem item) {
        String uid = "" + item.getUid();
        String appface = item.getAppface_webp();
        JumpHelper.openUserInfoHuacha(context, uid, appface, factory != null ? factory.getFrom() : null);
    }

}
