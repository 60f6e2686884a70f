/*
 * Backs a RecyclerView of PageJumpModel entries of three kinds. An entry with a non-empty type
 * shows a title, a subtitle and an icon that can cycle through several tags with scale animations.
 * An entry with a uid shows a user avatar with a live badge or an activity badge. An entry with
 * neither is a view-all tile that opens NewLikeMyActivity. setItems replaces the data and appends
 * that tile once the list holds 8 or more entries. Each MsgTopViewHolder owns its animators and
 * its current tag index; bind discards the old animators before rebinding, and the adapter-wide
 * animationsStopped flag ends each holder's cycle at its next step.
 */
package com.zenroro.club.sv.im.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.PageJumpModel;
import com.zenroro.club.sv.common.utils.ExceptionLogger;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.newlike.activity.NewLikeMyActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.stats.EventLogger;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MsgTopAdapter extends RecyclerView.Adapter<MsgTopAdapter.MsgTopViewHolder> {
	private Context context;
	/**
	 * Created once from the constructor's context and reused for every row.
	 */
	private LayoutInflater inflater;
	/**
	 * The adapter's own list; setItems copies entries into it rather than keeping the caller's
	 * list.
	 */
	private List<PageJumpModel> items;

	/**
	 * When true, startTagCycle cancels running animators and returns instead of starting the next
	 * step. Setting it stops nothing by itself; it takes effect the next time a holder reaches
	 * startTagCycle, which is on bind or when a pulse run ends.
	 */
	private boolean animationsStopped;

	public MsgTopAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<>();
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	//当列表数据>=8的时候需要在最后添加一个模型 显示跳转所有列表
	public void setItems(List<PageJumpModel> items) {
		// New data restarts tag cycling, so an earlier setAnimationsStopped(true) is undone here.
		setAnimationsStopped(false);
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		// The list instance is cleared and refilled, and the caller's list is only read, so later
		// changes to that list do not reach the adapter.
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
			// With 8 entries the adapter shows 9 rows, the last a view-all tile; with 7 it shows
			// 7. The tile's empty uid and null type are what bind uses to recognise it.
			if (this.items.size() >= 8) {
				PageJumpModel model = new PageJumpModel();
				model.setUid("");
				model.setType(null);
				this.items.add(model);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public MsgTopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent with attachToRoot false, so the layout's own params apply
		// and RecyclerView attaches the view itself.
		View view = inflater.inflate(R.layout.msg_top_item_layout, parent, false);
		MsgTopViewHolder holder = new MsgTopViewHolder(view);
		holder.photo = (SimpleDraweeView) view.findViewById(R.id.msg_top_item_photo);
		holder.defaultPhoto = (SimpleDraweeView) view.findViewById(R.id.msg_top_item_photo_default);
		holder.tagRing = (ImageView) view.findViewById(R.id.msg_top_item_tag_ring);
		holder.tagText = (TextView) view.findViewById(R.id.msg_top_item_tag_text);
		holder.title = (TextView) view.findViewById(R.id.msg_top_item_title);
		holder.subtitle = (TextView) view.findViewById(R.id.msg_top_item_subtitle);
		holder.allView = view.findViewById(R.id.msg_top_item_all);
		return holder;
	}

	public void setAnimationsStopped(boolean animationsStopped) {
		this.animationsStopped = animationsStopped;
	}

	@Override
	public void onBindViewHolder(MsgTopViewHolder holder, int position) {
		final PageJumpModel info = items.get(position);
		// bind stores the position in the holder, so a delayed icon swap can tell whether the
		// holder was rebound meanwhile.
		holder.bind(info, position);
	}

	public class MsgTopViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView photo;
		SimpleDraweeView defaultPhoto;
		/**
		 * Index into tags of the tag currently shown; it advances when a pulse run ends and wraps
		 * back to 0.
		 */
		int tagIndex;
		List<PageJumpModel.Tag> tags;
		ImageView tagRing;
		TextView tagText;
		TextView title;
		TextView subtitle;
		/**
		 * Both animators are created on demand in startTagCycle and discarded in bind, so each
		 * bind starts with a fresh pair.
		 */
		ObjectAnimator pulseAnimator;
		ObjectAnimator fadeAnimator;
		int position;
		View allView;

		/**
		 * The pulse shrinks the photo to 82% and back; the fade shrinks it to 0 and back, which
		 * hides the icon swap made at its midpoint.
		 */
		PropertyValuesHolder pulseScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.82f, 1f);
		PropertyValuesHolder pulseScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.82f, 1f);
		PropertyValuesHolder fadeScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
		PropertyValuesHolder fadeScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f);

		public MsgTopViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * One cycle step: the fade runs for 700 ms, and at 350 ms, when the scale is near 0, a
		 * posted Runnable swaps the icon and label. When the fade ends it starts the pulse, which
		 * runs 1200 ms and repeats twice, 3600 ms in all. When the pulse ends, tagIndex advances
		 * and this method runs again, so each tag shows for about 4300 ms.
		 */
		private void startTagCycle(final int position) {
			// Once animations are stopped, running animators are cancelled and no further step is
			// scheduled, so the chain ends here.
			if (animationsStopped) {
				if (pulseAnimator != null && pulseAnimator.isRunning()) {
					pulseAnimator.cancel();
				}
				if (fadeAnimator != null && fadeAnimator.isRunning()) {
					fadeAnimator.cancel();
				}
				return;
			}
			if (pulseAnimator == null) {
				pulseAnimator = ObjectAnimator
						.ofPropertyValuesHolder(photo, pulseScaleX, pulseScaleY).setDuration(1200L);
				pulseAnimator.setRepeatCount(2);
				pulseAnimator.setInterpolator(new LinearInterpolator());
				pulseAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The index wraps at the end of the list: with 3 tags, index 2 goes back
						// to 0.
						if (tags != null && ++tagIndex >= tags.size()) {
							tagIndex = 0;
						}
						startTagCycle(position);
					}
				});
			}
			if (fadeAnimator == null) {
				fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(photo, fadeScaleX, fadeScaleY).setDuration(700);
				fadeAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (pulseAnimator != null) {
							pulseAnimator.start();
						}
					}
				});
			}
			fadeAnimator.start();
			// The list reference, label and icon are read now, before the 350 ms delay, so the
			// swap uses the tag chosen for this step.
			final List<PageJumpModel.Tag> cycleTags = tags;
			final String tagLabel = tags.get(tagIndex).getTag();
			final String icon = tags.get(tagIndex).getIcon();
			// The icon of the following tag is loaded into defaultPhoto; with 3 tags and tagIndex
			// 2 that is tag 0.
			int nextIndex = tagIndex + 1;
			if (nextIndex >= tags.size()) {
				nextIndex = 0;
			}
			ImageLoader.loadImage(defaultPhoto, tags.get(nextIndex).getIcon());
			photo.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If the holder was rebound to another position or given another tag list
					// during the delay, the swap is dropped so it cannot overwrite the new row.
					if (MsgTopViewHolder.this.position != position || tags != cycleTags) {
						return;
					}
					if (!TextUtils.isEmpty(tagLabel)) {
						tagText.setText(tagLabel);
						tagText.setVisibility(View.VISIBLE);
					} else {
						tagText.setVisibility(View.INVISIBLE);
					}
					ImageLoader.loadImage(photo, icon);
				}
			}, 350);
		}

		void bind(final PageJumpModel model, final int position) {
			try {
                this.position = position;
				// Listeners are removed before cancelling, because cancel() fires onAnimationEnd,
				// and that would advance tagIndex and start another cycle on the rebound holder.
				if (pulseAnimator != null) {
					pulseAnimator.removeAllListeners();
					if (pulseAnimator.isRunning()) {
						pulseAnimator.cancel();
					}
					pulseAnimator = null;
				}
				// The fade is cancelled after pulseAnimator has been set to null, so its end
				// listener finds no pulse to start.
				if (fadeAnimator != null) {
					if (fadeAnimator.isRunning()) {
						fadeAnimator.cancel();
					}
					fadeAnimator = null;
				}
				if (!TextUtils.isEmpty(model.getType())) {
					title.setVisibility(View.VISIBLE);
					subtitle.setVisibility(View.VISIBLE);
					allView.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(model.getTitle())) {
						title.setText(model.getTitle());
					} else {
						title.setText("");
					}
					if (!TextUtils.isEmpty(model.getSubtitle())) {
						subtitle.setText(model.getSubtitle());
					} else {
						subtitle.setText("");
					}
					tagRing.setVisibility(View.GONE);
					// The background is reset because a recycled holder may still carry a live or
					// activity badge background from a uid entry.
					tagText.setBackgroundResource(R.drawable.shape_rect_corners_9_main);
					tags = model.getList();
					if (tags != null && tags.size() > 0) {
						if (tags.size() > 1) {
							// A random starting tag keeps rows with the same tags out of step;
							// with 3 tags the start is 0, 1 or 2. The first fade then swaps in the
							// same tag's icon at its midpoint.
							tagIndex = new Random().nextInt(tags.size());
							ImageLoader.loadImage(photo, tags.get(tagIndex).getIcon());
							startTagCycle(position);
						} else {
							// A single tag is shown without any animation.
							ImageLoader.loadImage(photo, tags.get(0).getIcon());
							String tagLabel = tags.get(0).getTag();
							if (!TextUtils.isEmpty(tagLabel)) {
								tagText.setVisibility(View.VISIBLE);
								tagText.setText(tagLabel);
							} else {
								tagText.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						// With no tag list, the model's own icon and tag are shown.
						ImageLoader.loadImage(photo, model.getIcon());
						if (!TextUtils.isEmpty(model.getTag())) {
							tagText.setVisibility(View.VISIBLE);
							tagText.setText(model.getTag());
						} else {
							tagText.setVisibility(View.INVISIBLE);
						}
					}
					itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (model.getType() != null) {
								if (model.getType().equals("live")) {
									String roomid = null;
									// For live entries the room id comes from the tag currently
									// shown; the size check keeps tagIndex inside the list, and
									// roomid stays null when there are no tags.
									if (tags != null && tags.size() > tagIndex) {
										roomid = tags.get(tagIndex).getRoomid();
									}
									EventLogger.logEvent("", "");
									JumpHelper.handleJump(new WeakReference<Context>(context), "recommend_live", roomid);
								} else {
									// Other types jump using the model's own uri type and URL.
									JumpHelper.handleJump(new WeakReference<Context>(context), model.getUri_type(), model.getUri_url());
									if ("".equals(model.getUri_type())) {
										EventLogger.logEvent("", "");
									} else if ("videopa".equals(model.getUri_type())) {
										EventLogger.logEvent("", "");
									}
								}
							}
						}
					}));
				} else {
					// An empty uid with no type marks the view-all tile appended by setItems.
					if (TextUtils.isEmpty(model.getUid())) {
						ImageLoader.loadResource(photo, R.drawable.view_all_icon);
						// The scale is reset because cancelling an animator leaves the photo at
						// whatever scale it had reached.
						photo.setScaleX(1.0f);
						photo.setScaleY(1.0f);
						tagText.setVisibility(View.INVISIBLE);
						tagRing.setVisibility(View.GONE);
						title.setVisibility(View.GONE);
						subtitle.setVisibility(View.GONE);
						allView.setVisibility(View.VISIBLE);
					} else {
						title.setVisibility(View.VISIBLE);
						subtitle.setVisibility(View.VISIBLE);
						allView.setVisibility(View.GONE);
						ImageLoader.loadImage(photo, model.getAppface_webp());
						photo.setScaleX(1.0f);
						photo.setScaleY(1.0f);
						if (!TextUtils.isEmpty(model.getNickname())) {
							title.setText(model.getNickname());
						} else {
							title.setText("");
						}
						if (!TextUtils.isEmpty(model.getIntro())) {
							subtitle.setText(model.getIntro());
						} else {
							subtitle.setText("");
						}
						// With isLive 0 a green dot badge with empty text is shown only when the
						// formatted active time is under 5 characters; otherwise no badge is
						// shown.
						if (model.getIsLive() == 0) {
							String t = CommonUtils.formatActiveTime(model.getBeforeSecond());
							if (t.length() < 5) {
								tagText.setText("");
								tagText.setBackgroundResource(R.drawable.shape_rect_corners_9_07da66);
								tagRing.setImageResource(R.drawable.shape_oval_stroke_1_5_07da66);
								tagText.setVisibility(View.VISIBLE);
								tagRing.setVisibility(View.VISIBLE);
							} else {
								tagText.setVisibility(View.INVISIBLE);
								tagRing.setVisibility(View.GONE);
							}
						} else {
							// Any other isLive value shows the Live badge.
							tagText.setText("Live");
							tagText.setBackgroundResource(R.drawable.shape_rect_corners_9_ff3473);
							tagText.setVisibility(View.VISIBLE);
							tagRing.setVisibility(View.VISIBLE);
							tagRing.setImageResource(R.drawable.shape_oval_stroke_1_5_ff3473);
						}
					}
					itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// An empty uid opens NewLikeMyActivity; isLive equal to 1 opens the
							// user's room; anything else opens JumpHelper.openH5Url with the uid
							// and avatar.
							if (TextUtils.isEmpty(model.getUid())) {
								Intent intent = new Intent(context, NewLikeMyActivity.class);
								context.startActivity(intent);
							} else {
								if (model.getIsLive() == 1) {
									JumpHelper.openUserRoom(new WeakReference<Context>(context), model.getUid(), "");
								} else {
									JumpHelper.openH5Url(context,model.getUid(), model.getAppface_webp());
								}
							}
						}
					}));
				}
			} catch (Exception e) {
				// Any exception during bind is logged and swallowed, so one bad model does not
				// crash the list; the row keeps whatever was set before the failure.
				ExceptionLogger.getInstance().log(e);
			}
		}
	}
}
