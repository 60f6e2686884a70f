/*
 * Lets the user edit a profile screen: a draggable grid of album photos, a profile picture
 * (appface), a voice introduction player, skills, self-introduction, trade, six tag groups and a
 * question-and-answer list. loadUserInfo fetches the profile and bindUserInfo fills the views and
 * the fields that are later handed to child screens started for result, while onActivityResult
 * routes each returned request code either back into loadUserInfo or into the image pipeline. A
 * photo travels through pickPhoto, which records editIndex and replacingPhoto, then the picker,
 * PhotoClipActivity (code 2), EditImageActivity (code 10026) and handleCropResult, which shows a
 * local preview and starts an upload whose callback stores the returned key. Deleting and dragging
 * change photos and photoKeys at the same indexes, saveTagsAndPhotos sends the joined keys, and
 * the modified flag decides whether leaving asks for confirmation.
 */
package com.zenroro.club.sv.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.CornerTextView;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog.OptimizationDialog;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.VoiceShowInfo;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.http.my.UserPhotoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.ImagePicker;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.upload.ImageUploader;
import com.zenroro.club.sv.upload.UploadCallbackAdapter;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.login.activity.SkillSelectActivity;
import com.zenroro.club.sv.my.view.AnswerAdapter;
import com.zenroro.club.sv.my.view.FlowLayout;
import com.zenroro.club.sv.my.view.ImageCrop;
import com.zenroro.club.sv.my.view.NoScrollListView;
import com.zenroro.club.sv.my.view.PhotoActionDialog;
import com.zenroro.club.sv.util.ActivityHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.StorageUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 用户信息编辑界面
 */
public class EditUserAlbumActivity extends BaseActivity implements View.OnClickListener {

	/** 用户最多可上传图片数 */
	private int maxPhotoCount = 5;

	/**
	 * Built in onCreate; its success and error callbacks read editIndex and replacingPhoto to
	 * decide where the uploaded key or the rollback goes.
	 */
	private ImageUploader uploader;
	/**
	 * Supplies the capture path that is clipped when a result with request code 0 returns.
	 */
	private ActivityHelper cameraHelper;

	/**
	 * Adapter position of the photo being added or replaced, or -1 when the target is the appface;
	 * set by pickPhoto and read by handleCropResult and both upload callbacks.
	 */
	private int editIndex;
	/**
	 * True when the picked image replaces the photo at editIndex, false when it is appended at the
	 * add slot.
	 */
	private boolean replacingPhoto;
	/** Image URL of the photo being replaced, shown again if the new image is not uploaded. */
	private String replacedImgUrl;
	/**
	 * Set by deletion, drag and successful photo upload; confirmExit and the save button read it
	 * to decide between saving and finishing directly.
	 */
	boolean modified;

	/**
	 * Server keys of the photos, in the same order as photos; empty entries are skipped when the
	 * list is joined for saving.
	 */
	List<String> photoKeys = new ArrayList<String>();
	/**
	 * Stays null until the first response of loadPhotos creates it, so the grid shows nothing
	 * before then.
	 */
	PhotoAdapter photoAdapter;
	/**
	 * Replaced by the server list in loadPhotos; entries added locally carry the local file path
	 * as their image URL.
	 */
	List<UserPhotoResponse.UserPhoto> photos = new ArrayList<UserPhotoResponse.UserPhoto>();

	// 头部区域
	private RelativeLayout topLayout;
	private TextView nicknameText;
	private LinearLayout honorLayout;
	private ImageView authImage;
	private TextView ageText;
	private TextView levelText;
	// 语音介绍
	private View voiceShowButton, voiceShowHint, voiceAnimView;
	/**
	 * Switches between the play and stop drawables as playback starts, pauses and ends.
	 */
	private ImageView voicePlayImage;
	private View voiceShowLayout;
	/**
	 * Taken from the background of voiceAnimView each time startVoiceAnimation runs.
	 */
	private AnimationDrawable voiceAnimation;
	/**
	 * Set only when bindUserInfo receives a URL and a positive duration; a later bind without them
	 * leaves the old value in place.
	 */
	private VoiceShowInfo voiceIntro;
	private Chronometer voiceTimer;
	/**
	 * True between a pause and the next tap, so playVoice resumes the existing player instead of
	 * loading the URL again.
	 */
	private boolean voicePaused;
	/**
	 * Chronometer base minus the current time at pause, i.e. the negative elapsed time; e.g. 3000
	 * ms played gives -3000, and resume sets the base to now - 3000 so the timer continues at 3 s.
	 */
	private long voicePausePosition;
	/**
	 * Created lazily by initMediaPlayer and set back to null by releasePlayer after completion and
	 * on destroy.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Skill ids shown in skillLayout, rebuilt on each bind and passed to SkillSelectActivity as
	 * "sids".
	 */
	private ArrayList<String> skillIds = new ArrayList<String>();

	private FlowLayout skillLayout;
	private TextView skillTitleText;
	private View skillButton;
	private RelativeLayout infoButton;
	private TextView infoContent;
	private RelativeLayout tradeButton;
	private TextView tradeContent;
	private TextView appfaceScore;

	/**
	 * Starts as six empty slots and is replaced by the server array in bindUserInfo; that array's
	 * length drives the loop over the six-entry view arrays below.
	 */
	private ToUserRoomInfoResponse.TableTag tradeTags[] = new ToUserRoomInfoResponse.TableTag[6];
	/**
	 * Tag list per group, indexed like tagLayouts.
	 */
	private List<ToUserRoomInfoResponse.Table>[] tagItems = new List[6];
	/**
	 * Selected tag ids per group, passed to MotionActivity; the lists are created in onCreate
	 * after initView has only started the asynchronous profile request.
	 */
	private ArrayList<String>[] tagIds = new ArrayList[6];
	/**
	 * Group views are indexed 0 to 5 as sport, food, music, book, travel and movie, as assigned in
	 * initView.
	 */
	private View[] tagLayouts = new View[6];
	private View[] tagHints = new View[6];
	private FlowLayout[] tagFlows = new FlowLayout[6];

	/**
	 * Lists the answered questions; its adapter is replaced on every bind.
	 */
	private NoScrollListView mListView;
	private View mAddAnswer;
	private List<ToUserRoomInfoResponse.Answer> mAnswers = new ArrayList<ToUserRoomInfoResponse.Answer>();
	private AnswerAdapter mAdapter;

	/** 用户形象照 */
	private ImageView appface;
	private View appfaceTips;
	/**
	 * Copied from the profile and forwarded to AppfaceAuthActivity after a successful appface
	 * upload.
	 */
	private int realPersonComplete;

	/** 昵称，生日，星座，性别，行业Id等基础资料 */
	private String nickname;
	private String birthday;
	private String starName;
	/**
	 * Both sex and userSex come from roomInfo.getSex(); sex goes to the basic data screen, userSex
	 * to the intro, trade and tag screens.
	 */
	private int sex;
	private int tradeId;
	/**
	 * Passed to UserBasicDataActivity together with nickname, birthday and star name.
	 */
	private int numId;
	/**
	 * Read from the profile and from the basic data screen's result, then passed back to that
	 * screen as "nickname_only".
	 */
	private int nicknameOnly;
	private int userSex;
	/**
	 * Current self-introduction, sent to IntroduceOneselfActivity and updated from its result.
	 */
	private String intro;

	/**
	 * Only the photo keys are sent here; the tags are saved by their own screens.
	 */
	private void saveTagsAndPhotos()
	{
		StringBuilder builder = new StringBuilder();
		// Joins the non-empty keys with commas; e.g. ["a", "", "b"] builds "a,b," and the trailing
		// comma is cut below to give "a,b".
		for (int i = 0; i < photoKeys.size(); i++)
		{
			if (!TextUtils.isEmpty(photoKeys.get(i)))
			{
				builder.append(photoKeys.get(i));
				builder.append(",");
			}
		}
		String photoKeyStr = builder.toString();
		// With no non-empty keys the builder stays empty and "" is sent instead of calling
		// substring on it.
		savePhotoKeys(TextUtils.isEmpty(photoKeyStr) ? "" : photoKeyStr.substring(0, photoKeyStr.length() - 1));
	}

	/**
	 * Asks before leaving only when something changed; otherwise finishes at once.
	 */
	private void confirmExit()
	{
		if (modified)
		{
			// The dialog field is shared with the answer-delete dialog and reassigned each time
			// either dialog opens.
			dialog = new DefaultDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("你确定放弃保存修改内容吗?");
			dialog.setPositiveButton(getResources().getString(R.string.save), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// The screen closes only if the save request returns result 1; otherwise it
					// stays open.
					saveTagsAndPhotos();
				}
			});
			dialog.setNegativeButton(getResources().getString(R.string.btn_giveup), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// Leaves without sending the edited photo order or keys.
					finish();
				}
			});
			dialog.show();
		}
		else
		{
			finish();
		}
	}

	/**
	 * Shared by confirmExit and the answer long-press dialog; deleteAnswer dismisses whichever
	 * dialog it currently holds.
	 */
	private DefaultDialog dialog;

	/**
	 * 照片列表适配器，末尾在未满时显示添加按钮
	 */
	public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

		/**
		 * Inflater for the grid item layout, which both view types use.
		 */
		private LayoutInflater inflater;

		PhotoAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		/**
		 * The slot just past the last photo is the add button.
		 */
		private boolean isAddPosition(int position) {
			return position == photos.size();
		}

		/**
		 * An add slot is appended while under the limit; e.g. a limit of 5 with 3 photos gives 4
		 * items, and 5 photos give 5 items with no add slot.
		 */
		@Override
		public int getItemCount() {
			if (photos.size() < maxPhotoCount) {
				return photos.size() + 1;
			} else {
				return photos.size();
			}
		}

		/**
		 * Type 1 marks the add slot and type 2 a photo.
		 */
		@Override
		public int getItemViewType(int position) {
			return isAddPosition(position) ? 1 : 2;
		}

		@Override
		public void onBindViewHolder(PhotoViewHolder holder, final int position) {
			// In the add slot, position equals photos.size(), so pickPhoto(position, false)
			// appends the new photo at the end.
			if (getItemViewType(position) == 1) {
				holder.image.setImageResource(R.drawable.default_img_bg);
				holder.image.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.getInstance().debug("onBindViewHolder--onClick:" + position);
						pickPhoto(position, false);
					}
				}));
				holder.addHint.setVisibility(View.VISIBLE);
			}
			else {
				// Stores the image URL on the view under the icon's id as the tag key.
				holder.image.setTag(R.id.activity_edit_picture_item_icon, photos.get(position).getImg_url());
				ImageLoader.loadImage(holder.image, photos.get(position).getImg_url());
				holder.addHint.setVisibility(View.GONE);
				// The listener captures the position at bind time, which is why moves and
				// deletions rebind the changed range so the stored positions stay current.
				holder.image.setOnClickListener(DotOnclickListener.getDotOnclickListener(new PhotoClickListener(this,
						position)));
			}
		}

		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Same item layout for both view types; onBindViewHolder decides what each one shows.
			View v = inflater.inflate(R.layout.activity_edit_picture_item, parent, false);
			return new PhotoViewHolder(v);
		}

		/**
		 * Opens the action sheet for the photo at the position captured when it was bound.
		 */
		class PhotoClickListener implements View.OnClickListener {
			final PhotoAdapter adapter;
			final int          position;

			PhotoClickListener(PhotoAdapter v, int p) {
				adapter = v;
				position = p;
			}

			@Override
			public void onClick(View v) {
				final PhotoActionDialog sheet = new PhotoActionDialog(EditUserAlbumActivity.this);
				// The appface sheet in onClick passes true here instead of false.
				sheet.bindActions(false, new PhotoActionListener(this, sheet));
				sheet.show();
			}

			class PhotoActionListener implements View.OnClickListener {
				final PhotoClickListener listener;
				final PhotoActionDialog sheet;

				PhotoActionListener(PhotoClickListener l, PhotoActionDialog s) {
					listener = l;
					sheet = s;
				}


				@Override
				public void onClick(View v) {
					// The sheet is dismissed before acting on any button.
					sheet.dismiss();
					if (v.getId() == R.id.pick_image) {
						// Replaces the photo in place: editIndex is this position and
						// replacingPhoto is true.
						pickPhoto(listener.position, true);
					}
					else if (v.getId() == R.id.pick_delete) {
						// Both lists lose the same index so the remaining keys stay aligned with
						// their photos.
						photoKeys.remove(listener.position);
						photos.remove(listener.position);
						photoAdapter.notifyItemRemoved(listener.position);
						// Rebinds from the removed position to the end so the shifted photos and
						// the add slot get their new positions.
						photoAdapter.notifyItemRangeChanged(listener.position, adapter.getItemCount() - listener.position);
						modified = true;
					}
				}
			}
		}
	}

	private RecyclerView pictureList;

	/**
	 * 加载照片
	 */
	public void loadPhotos() {
		// Posts only the auth parameters; the response carries the limit and the current photos.
		HashMap<String, String> par = CommonUtils.getAuthParams();
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/photo/get_photo"), new RequestParams(par),
				new ApiResponseHandler(UserPhotoResponse.class) {
					@Override
					public void onSuccess(final HttpBaseResponse response) {
                        // The list is emptied before the result check, so a failed result shows an
                        // empty grid with just the add slot.
                        photos.clear();
						if (response.getResult() == 1) {
							UserPhotoResponse pResponse = (UserPhotoResponse) response;
							if (pResponse.getData() != null) {
								// The server limit replaces the default of 5 and is in place
								// before the adapter counts items.
								maxPhotoCount = pResponse.getData().getMaxCount();
								if (pResponse.getData().getPhoto() != null && pResponse.getData().getPhoto().size() > 0) {
									// The adapter reads the outer photos field, so replacing the
									// list object is what it will display.
									photos = pResponse.getData().getPhoto();
								}
							}
						}

						// photoKeys is appended to, not cleared, so it matches photos index for
						// index only when it was empty before this response.
						for (int i = 0; i < photos.size(); i++) {
							photoKeys.add(photos.get(i).getKey());
						}

						// The adapter is created once, on the first response, and attached to the
						// grid.
						if (photoAdapter == null) {
							photoAdapter = new PhotoAdapter(EditUserAlbumActivity.this);
							pictureList.setAdapter(photoAdapter);
						}
					}
				});
	}

	/**
	 * Fetches the profile and hands its data to bindUserInfo when the result is 1; any other
	 * result is dropped without a message, and a network failure shows a toast.
	 */
	public void loadUserInfo() {
		HashMap<String, String> par = CommonUtils.getAuthParams();
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/userinfo"), new RequestParams(par),
				new ApiResponseHandler(ToUserRoomInfoResponse.class) {
					@Override
					public void onFailure(Throwable e) {
						CommonUtils.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(final HttpBaseResponse response) {
						if (response.getResult() == 1) {
							ToUserRoomInfoResponse userRoomInfoResponse = (ToUserRoomInfoResponse) response;
							if (userRoomInfoResponse.getData() != null) {
								bindUserInfo(userRoomInfoResponse.getData());
							}
						}
					}
				});
	}

	/**
	 * Finds and wires every view, sets up the draggable photo grid and then starts the profile
	 * request.
	 */
	public void initView() {
		appface = (ImageView) findViewById(R.id.activity_userinfo_edit_appface);
		appface.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		appfaceTips = findViewById(R.id.activity_userinfo_edit_appface_tips);
		appfaceTips.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		appfaceScore = (TextView) findViewById(R.id.activity_userinfo_edit_appface_score);

		pictureList = (RecyclerView) findViewById(R.id.activity_userinfo_edit_pictures);
		((SimpleItemAnimator)pictureList.getItemAnimator()).setSupportsChangeAnimations(false);
		// Four photos per row; the decoration and drag code below read this span count.
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
		pictureList.setLayoutManager(layoutManager);
		pictureList.addItemDecoration(new RecyclerView.ItemDecoration() {
			/**
			 * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
			 * the number of pixels that the item view should be inset by, similar to padding or margin.
			 * The default implementation sets the bounds of outRect to 0 and returns.
			 * <p>
			 * If this ItemDecoration does not affect the positioning of item views, it should set
			 * all four fields of <code>outRect</code> (left, top, right, bottom) to zero
			 * before returning.
			 * <p>
			 * If you need to access Adapter for additional data, you can call
			 * {@link RecyclerView#getChildAdapterPosition(View)} to get the adapter position of the
			 * View.
			 *
			 * @param outRect Rect to receive the output.
			 * @param view    The child view to decorate
			 * @param parent  RecyclerView this ItemDecoration is decorating
			 * @param state   The current state of RecyclerView.
			 */
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Adds 5 dp below every row except the last and 5 dp on the right of every item;
				// e.g. 6 items in 4 columns give lines = (6 - 1) / 4 + 1 = 2, so positions 0 to 3
				// get 5 dp below and positions 4 and 5 get 0.
				int pos = parent.getChildLayoutPosition(view);
				RecyclerView.Adapter adapter = parent.getAdapter();
				int itemCount = adapter == null ? 0 : parent.getAdapter().getItemCount();
				int lines = itemCount == 0 ? 0 : (itemCount - 1) / layoutManager.getSpanCount() + 1;
				if (pos / layoutManager.getSpanCount() == 0) {
					// A single row gets no bottom gap.
					if (lines > 1) {
						outRect.bottom = ScreenUtil.dip2px(5.0f);
					} else {
						outRect.bottom = ScreenUtil.dip2px(0.0f);
					}
				} else {
					// From the second row on, only items in the last row, at positions from (lines
					// - 1) * span onward, get no bottom gap.
					if (lines > 1 && pos >= (lines - 1) * layoutManager.getSpanCount()) {
						outRect.bottom = ScreenUtil.dip2px(0.0f);
					} else {
						outRect.bottom = ScreenUtil.dip2px(5.0f);
					}
				}
				outRect.right = ScreenUtil.dip2px(5.0f);
			}
		});
		ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
			// Lowest index touched by the most recent move; clearView rebinds from here, and it
			// stays 0 if no move happened.
			int lastMovedPosition;

			/**
			 * Should return a composite flag which defines the enabled move directions in each state
			 * (idle, swiping, dragging).
			 * <p>
			 * Instead of composing this flag manually, you can use {@link #makeMovementFlags(int,
			 * int)}
			 * or {@link #makeFlag(int, int)}.
			 *
			 * @param recyclerView The RecyclerView to which ItemTouchHelper is attached to.
			 * @param viewHolder   The ViewHolder for which the movement information is necessary.
			 * @return flags specifying which movements are allowed on this ViewHolder.
			 * @see #makeMovementFlags(int, int)
			 * @see #makeFlag(int, int)
			 */
			@Override
			public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
				// In the grid the add slot, at positions from photos.size() on, cannot be dragged,
				// while photos move in all four directions; no swipe directions are enabled.
				if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
					if (viewHolder.getAdapterPosition() >= photos.size()) {
						return makeMovementFlags(0, 0);
					}
					else {
						return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper
								.LEFT | ItemTouchHelper.RIGHT, 0);
					}
				} else {
					// Any other layout manager allows only vertical dragging.
					return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
							0);
				}
			}

			/**
			 * Called when ItemTouchHelper wants to move the dragged item from its old position to
			 * the new position.
			 * <p>
			 * If this method returns true, ItemTouchHelper assumes <code>viewHolder</code> has been
			 * moved
			 * to the adapter position of <code>target</code> ViewHolder
			 * (<code>viewHolder#getAdapterPosition()
			 * == target#getAdapterPosition()</code>).
			 * <p>
			 * If you don't support drag &amp; drop, this method will never be called.
			 *
			 * @param recyclerView The RecyclerView to which ItemTouchHelper is attached to.
			 * @param viewHolder   The ViewHolder which is being dragged by the user.
			 * @param target       The ViewHolder over which the currently active item is being
			 *                     dragged.
			 * @return True if the <code>viewHolder</code> has been moved to the adapter position of
			 * <code>target</code>.
			 */
			@Override
			public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {

				int fromPosition = viewHolder.getAdapterPosition();
				int toPosition = target.getAdapterPosition();
				// Refuses to drop a photo onto the add slot.
				if (toPosition >= photos.size()) {
					return false;
				}
				// Adjacent swaps move one item and shift the ones between by one place, like
				// remove then insert; e.g. from 0 to 2 on [A, B, C] gives [B, A, C] and then [B,
				// C, A].
				if (fromPosition < toPosition) {
					for (int i = fromPosition; i < toPosition; i++) {
						Collections.swap(photoKeys, i, i + 1);
					}
				} else {
					for (int i = fromPosition; i > toPosition; i--) {
						Collections.swap(photoKeys, i, i - 1);
					}
				}
				// The same swaps are applied to photos so each key stays with its photo.
				if (fromPosition < toPosition) {
					for (int i = fromPosition; i < toPosition; i++) {
						Collections.swap(photos, i, i + 1);
					}
				} else {
					for (int i = fromPosition; i > toPosition; i--) {
						Collections.swap(photos, i, i - 1);
					}
				}
				// notifyItemMoved only animates and does not rebind, which is why clearView
				// rebinds the range afterwards.
				photoAdapter.notifyItemMoved(fromPosition, toPosition);
				lastMovedPosition = Math.min(fromPosition, toPosition);
				modified = true;
				return true;
			}

			/**
			 * Called when a ViewHolder is swiped by the user.
			 * <p>
			 * If you don't support swiping, this method will never be called.
			 *
			 * @param viewHolder The ViewHolder which has been swiped by the user.
			 * @param direction  The direction to which the ViewHolder is swiped.
			 */
			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, final int direction) {

			}

			/**
			 * Called by the ItemTouchHelper when the user interaction with an element is over and it
			 * also completed its animation.
			 * <p>
			 * This is a good place to clear all changes on the View that was done in
			 * {@link #onSelectedChanged(RecyclerView.ViewHolder, int)}.
			 *
			 * @param recyclerView The RecyclerView which is controlled by the ItemTouchHelper.
			 * @param viewHolder   The View that was interacted by the user.
			 */
			@Override
			public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
				// Undoes the 0.9 scale set while dragging and rebinds from lastMovedPosition to
				// the end, so click listeners pick up the new positions.
				super.clearView(recyclerView, viewHolder);
				viewHolder.itemView.setScaleX(1.0f);
				viewHolder.itemView.setScaleY(1.0f);
				photoAdapter.notifyItemRangeChanged(lastMovedPosition, photoAdapter.getItemCount() - lastMovedPosition);
			}

			/**
			 * Returns whether ItemTouchHelper should start a drag and drop operation if an item is
			 * long pressed.
			 *
			 * @return True if ItemTouchHelper should start dragging an item when it is long
			 * pressed, false otherwise.
			 */
			@Override
			public boolean isLongPressDragEnabled() {
				// Dragging starts on long press; no separate drag handle is used.
				return true;
			}

			/**
			 * Called when the ViewHolder swiped or dragged by the ItemTouchHelper is changed.
			 * <p>
			 * If you override this method, you should call super.
			 *
			 * @param viewHolder  The ViewHolder which is being interacted by the User or it was
			 *                    interacted and simply animating to its original position. Null if
			 *                    no
			 *                    View is interacted.
			 * @param actionState The type of interaction on the View.
			 * @see #clearView(RecyclerView, RecyclerView.ViewHolder)
			 */
			@Override
			public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, final int actionState) {
				// Shrinks the item to 90 percent while it is dragged; clearView restores full
				// size.
				super.onSelectedChanged(viewHolder, actionState);
				if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
					viewHolder.itemView.setScaleX(0.9f);
					viewHolder.itemView.setScaleY(0.9f);
				}
			}
		};
		// Connects the drag callback to the photo grid.
		new ItemTouchHelper(callback).attachToRecyclerView(pictureList);
		// 头部区域
		topLayout = (RelativeLayout) findViewById(R.id.activity_userinfo_edit_top);
		nicknameText = (TextView) findViewById(R.id.activity_userinfo_edit_nickname);
		honorLayout = (LinearLayout) findViewById(R.id.activity_userinfo_edit_honor);
		authImage = (ImageView) findViewById(R.id.activity_userinfo_edit_auth);
		ageText = (TextView) findViewById(R.id.activity_userinfo_edit_age);
		levelText = (TextView) findViewById(R.id.activity_userinfo_edit_level);
		// 语音介绍
		voiceShowButton = findViewById(R.id.activity_userinfo_edit_voice_show_btn);
		voiceShowButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		voiceShowLayout = findViewById(R.id.activity_userinfo_edit_voice_show_layout);
		voiceShowLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		voiceShowHint = findViewById(R.id.activity_userinfo_edit_voice_show_hint);
		voicePlayImage = (ImageView) findViewById(R.id.activity_userinfo_edit_voice_show_play);
		voiceTimer = (Chronometer) findViewById(R.id.activity_userinfo_edit_voice_show_length);
		voiceAnimView = findViewById(R.id.activity_userinfo_edit_voice_show_play_anim);
		voiceShowLayout.setVisibility(View.INVISIBLE);
		// 技能
		skillButton = findViewById(R.id.activity_userinfo_edit_skill_btn);
		skillButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		skillTitleText = (TextView) findViewById(R.id.activity_userinfo_edit_skill_title_text);
		// Gender 1 changes the skill title text; other genders keep the layout's text.
		if (UserManager.getInstance().getGender() == 1) {  // 如果是男性，显示文案
			skillTitleText.setText("喜欢的女生");
		}
		skillLayout = (FlowLayout) findViewById(R.id.activity_userinfo_edit_skill_layout);
		// 自我介绍
		infoButton = (RelativeLayout) findViewById(R.id.activity_userinfo_edit_info_btn);
		infoContent = (TextView) findViewById(R.id.activity_userinfo_edit_info_content);
		if (UserManager.getInstance().getGender() == 1) {
			infoContent.setHint("介绍一下帅帅的你吧～");
		} else {
			infoContent.setHint("介绍一下可爱的你吧～");
		}
		// Clears the intro so the hint shows until the profile is bound; setTradeText below does
		// the same for the trade.
		setIntroText(null);

		// 行业选择
		tradeButton = (RelativeLayout) findViewById(R.id.activity_userinfo_edit_trade_btn);
		tradeContent = (TextView) findViewById(R.id.activity_userinfo_edit_trade_content);
		if (UserManager.getInstance().getGender() == 1) {
			tradeContent.setHint("添加一下让女生更了解你吧～");
		} else {
			tradeContent.setHint("添加一下让男生更了解你吧～");
		}
		setTradeText(null);

		// The index order set here (sport, food, music, book, travel, movie) is the order
		// bindUserInfo matches against the server tag array.
		tagLayouts[0] = findViewById(R.id.activity_userinfo_edit_tag_sport_layout);
		tagLayouts[1] = findViewById(R.id.activity_userinfo_edit_tag_food_layout);
		tagLayouts[2] = findViewById(R.id.activity_userinfo_edit_tag_music_layout);
		tagLayouts[3] = findViewById(R.id.activity_userinfo_edit_tag_book_layout);
		tagLayouts[4] = findViewById(R.id.activity_userinfo_edit_tag_travel_layout);
		tagLayouts[5] = findViewById(R.id.activity_userinfo_edit_tag_movie_layout);

		tagHints[0] = findViewById(R.id.activity_userinfo_edit_tag_sport_hint);
		tagHints[1] = findViewById(R.id.activity_userinfo_edit_tag_food_hint);
		tagHints[2] = findViewById(R.id.activity_userinfo_edit_tag_music_hint);
		tagHints[3] = findViewById(R.id.activity_userinfo_edit_tag_book_hint);
		tagHints[4] = findViewById(R.id.activity_userinfo_edit_tag_travel_hint);
		tagHints[5] = findViewById(R.id.activity_userinfo_edit_tag_movie_hint);

		tagFlows[0] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_sport);
		tagFlows[1] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_food);
		tagFlows[2] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_music);
		tagFlows[3] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_book);
		tagFlows[4] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_travel);
		tagFlows[5] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_movie);

		mListView = (NoScrollListView) findViewById(R.id.activity_userinfo_edit_answer_list);
		mAddAnswer = findViewById(R.id.activity_userinfo_edit_add_answer_btn);

		TextView cancel = (TextView) findViewById(R.id.activity_userinfo_edit_cancle_btn);
		TextView yes = (TextView) findViewById(R.id.activity_userinfo_edit_yes_btn);

		// The cancel, save, intro, answer, trade and header views share onClick, which switches on
		// the view id.
		cancel.setOnClickListener(DotOnclickListener.getDotOnclickListener(EditUserAlbumActivity.this));
		yes.setOnClickListener(DotOnclickListener.getDotOnclickListener(EditUserAlbumActivity.this));
		infoButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(EditUserAlbumActivity.this));
		mAddAnswer.setOnClickListener(DotOnclickListener.getDotOnclickListener(EditUserAlbumActivity.this));
		tradeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(EditUserAlbumActivity.this));
		topLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(EditUserAlbumActivity.this));

		// 更新用户数据
		loadUserInfo();
	}

	/**
	 * Creates the player only once per session; the listeners drive the timer, the play/stop icon
	 * and the wave animation.
	 */
	private void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					LogUtil.getInstance().debug("onPrepared");
					// Setting the base to now makes the chronometer count up from zero as playback
					// starts.
					voiceTimer.setBase(SystemClock.elapsedRealtime());
					voiceTimer.start();
					voicePlayImage.setImageResource(R.drawable.userinfo_voice_show_stop);

					// Playback begins only after asynchronous preparation finishes here.
					mediaPlayer.start();
					startVoiceAnimation();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					LogUtil.getInstance().debug("onCompletion");
					voicePaused = false;
					voiceTimer.stop();
					voicePlayImage.setImageResource(R.drawable.userinfo_voice_show_play);
					// Releasing and nulling the player means the next tap loads the URL again
					// through a fresh player.
					releasePlayer();
					stopVoiceAnimation();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.getInstance().error("OnErrorListener:" + what + " " + extra);
					CommonUtils.showToast("播放失败");
					voiceTimer.stop();
					stopVoiceAnimation();
					voicePaused = false;
					// Returning false makes MediaPlayer call the completion listener next, which
					// resets the icon and releases the player.
					return false;
				}
			});
		}
	}

	/**
	 * Reads the view background on each call and starts it only when one is set.
	 */
	private void startVoiceAnimation() {
		voiceAnimation = (AnimationDrawable) voiceAnimView.getBackground();
		if (voiceAnimation != null) {
			voiceAnimation.start();
		}
	}

	/**
	 * Stops only a running animation, so calling it twice has no further effect.
	 */
	private void stopVoiceAnimation() {
		if (voiceAnimation != null && voiceAnimation.isRunning()) {
			voiceAnimation.stop();
		}
	}

	/**
	 * Nulling the field lets initMediaPlayer build a new player, and a second call does nothing
	 * beyond setting null again.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}

	/**
	 * Opens the web screen for the appface notice; the URL goes in the "hall_master_data" extra.
	 */
	private void openAppfaceH5() {
		Intent intent = new Intent(this, H5WebViewActivity.class);
		intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/h5/notice/avatar"));
		startActivity(intent);
	}

	private void pickImage() {
		ImagePicker.pickImage(this, null);
	}

	/**
	 * Any result other than RESULT_OK is ignored, so a cancelled step leaves the photos unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only the first selected item is clipped.
			if (requestCode == PictureConfig.CHOOSE_REQUEST) {  // 图片选择返回
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				if (selectList.size() > 0) {
					startPhotoClip(selectList.get(0).getPath());
				}
			} else if (requestCode == 10026){
				String outputPath = data.getStringExtra("extra_output");
				boolean is_edit = data.getBooleanExtra("image_is_edit", false);
				boolean isShow = data.getBooleanExtra("is_show", false);
				if (is_edit) {
					handleCropResult(resultCode, outputPath);
				} else {
					if(isShow){
						pickImage();
					}else {
						String imgPath = data.getStringExtra("file_path");
						handleCropResult(resultCode, imgPath);
					}
				}
			} else if (requestCode == 9162) {
				// A picked content URI is cropped to a square; the crop's own result is ignored
				// below.
				Uri uri = data.getData();
				startCrop(uri);
			} else if (requestCode == ImageCrop.REQUEST_CROP) {
				// 不做处理
			} else if (requestCode == 9457) {  // 行业选择界面返回行业名称及id
				// The trade screen returns the chosen name and id; tradeId is sent back to that
				// screen on the next open.
				Bundle b = data.getExtras();
				String tradeName = b.getString("tradeName");
				tradeId = b.getInt("tradeid");
				setTradeText(tradeName);
			} else if (requestCode == 9458) {  // 跳转介绍界面返回自我介绍数据
				// Stores the returned intro so it is passed to the intro screen next time.
				intro = data.getExtras().getString("intro");
				setIntroText(intro);
			} else if (requestCode == 9459 || requestCode == 9462 || requestCode == 9461 || requestCode == 9463) {  // 设置标签数据更新
				loadUserInfo();
			} else if (requestCode == 9460) {  // 基础资料界面跳转回来
				Bundle b = data.getExtras();
				if (b != null) {
					// Shows the returned name at once; the profile reload that follows overwrites
					// these fields with server data.
					nickname = b.getString("updatename");
					nicknameOnly = b.getInt("nickname_only");
					nicknameText.setText(nickname);
				}

				loadUserInfo();

			} else if(requestCode == 2){
				EditImageActivity.start(EditUserAlbumActivity.this,data.getStringExtra("path"),
						StorageUtils.createImageFile()
								.getAbsolutePath(),
						10026);
			}
			else if (requestCode == 0){
				startPhotoClip(cameraHelper.getCapturePath());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-changes check as the cancel button.
		confirmExit();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.activity_userinfo_edit_voice_show_btn:
				startActivity(new Intent(this, VoiceShowActivity.class));
				break;
			case R.id.activity_userinfo_edit_voice_show_layout:
				// Tapping the voice layout toggles between play, pause and resume through
				// playVoice.
				if (voiceIntro != null) {
					playVoice(voiceIntro.getUrl());
				}
				break;
			case R.id.activity_userinfo_edit_skill_btn:  // 技能选择按钮
				intent = new Intent(EditUserAlbumActivity.this, SkillSelectActivity.class);
				intent.putExtra("edit", true);
				// The current skill ids go to the selector as "sids" with the "edit" flag set.
				intent.putStringArrayListExtra("sids", skillIds);
				EditUserAlbumActivity.this.startActivityForResult(intent, 9463);
				break;
			case R.id.activity_userinfo_edit_cancle_btn:  // 取消按钮
				confirmExit();
				break;
			case R.id.activity_userinfo_edit_yes_btn:  // 保存按钮
				// Saving sends the photo keys only when something changed; otherwise it finishes
				// with RESULT_OK without a request.
				if (modified) {
					saveTagsAndPhotos();
				} else {
					setResult(Activity.RESULT_OK, new Intent());
					finish();
				}
				break;
			case R.id.activity_userinfo_edit_info_btn:  // 点击个人介绍按钮
				intent = new Intent(EditUserAlbumActivity.this, IntroduceOneselfActivity.class);
				intent.putExtra("sex", userSex);
				intent.putExtra("intro", intro);
				EditUserAlbumActivity.this.startActivityForResult(intent, 9458);
				break;
			case R.id.activity_userinfo_edit_trade_btn:  // 行业选择按钮
				intent = new Intent(EditUserAlbumActivity.this, IndustryChoiceActivity.class);
				intent.putExtra("sex", userSex);
				intent.putExtra("tradeid", tradeId);
				EditUserAlbumActivity.this.startActivityForResult(intent, 9457);
				break;
			case R.id.activity_userinfo_edit_add_answer_btn:  // 新增问答按钮
				Intent intent1 = new Intent(this, AddProblemActivity.class);
				startActivityForResult(intent1, 9461);
				break;
			case R.id.activity_userinfo_edit_appface_tips:
				openAppfaceH5();
				break;
			case R.id.activity_userinfo_edit_appface:


				// The appface sheet uses pickPhoto(-1, true), where -1 marks the appface as the
				// upload target.
				final PhotoActionDialog sheet = new PhotoActionDialog(EditUserAlbumActivity.this);
				sheet.bindActions(true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sheet.dismiss();
						if (v.getId() == R.id.pick_image) {
							pickPhoto(-1, true);
						}
						else if (v.getId() == R.id.pick_appface_h5) {
							openAppfaceH5();
						}
					}
				});
				sheet.show();
				break;
			case R.id.activity_userinfo_edit_top:  // 用户基础资料按钮
				// Opens the basic data screen with the values from the last bind; its result comes
				// back as 9460.
				intent = new Intent(this, UserBasicDataActivity.class);
				intent.putExtra("name", nickname);
				intent.putExtra("numid", numId);
				intent.putExtra("userBirthday", birthday);
				intent.putExtra("userStar", starName);
				intent.putExtra("userSexr", sex);
				intent.putExtra("nickname_only", nicknameOnly);
				EditUserAlbumActivity.this.startActivityForResult(intent, 9460);
				break;
			default :{
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The uploader is built before initView so it exists before any pick can start; initView
		// starts the profile request and loadPhotos the photo request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_album);

		uploader = new ImageUploader(new UploadCallbackAdapter() {
			@Override
			public void onSuccess(final String key) {
				dismissProgressDialog();
				// An appface upload is sent on to uploadAppface; photo uploads only record their
				// key.
				if (editIndex == -1) {
					uploadAppface(key);
				}
				else {
					// A replacement removes the old key before inserting the new one at the same
					// index; an append inserts at editIndex, which was photos.size() when the add
					// slot was tapped.
					if (replacingPhoto) {
						photoKeys.remove(editIndex);
					}
					photoKeys.add(editIndex, key);
					modified = true;
				}
			}

			@Override
			public void onError(int code) {
				dismissProgressDialog();
				CommonUtils.showToast("上传失败: " + code);
				// The local preview placed by handleCropResult has no key, so it is undone.
				if (editIndex != -1) {
					if (replacingPhoto) {
						photos.get(editIndex).setImg_url(replacedImgUrl);
					}
					else {
						photos.remove(editIndex);
					}
					photoAdapter.notifyDataSetChanged();
				}
			}
		});
		initView();
		// The voice intro button is shown only for gender 2.
		if (UserManager.getInstance().getGender() == 2) {
			voiceShowButton.setVisibility(View.VISIBLE);
		}
		else {
			voiceShowButton.setVisibility(View.GONE);
		}
		loadPhotos();

		cameraHelper = new ActivityHelper(this);

		// Every tag group gets empty lists, so bindUserInfo can clear and refill them.
		for (int i = 0; i < 6; i++) {
			tagItems[i] = new ArrayList<>();
			tagIds[i] = new ArrayList<>();
		}
		// The optimization dialog is shown once; the "gril_optimization" preference stops it from
		// appearing again.
		Boolean isOpt = (Boolean) UserManager.getInstance().getPrefs().get("gril_optimization", false);
		if (!isOpt) {
			OptimizationDialog dialog = new OptimizationDialog(this);
			dialog.show();
			UserManager.getInstance().getPrefs().put("gril_optimization", true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Frees the player before the activity is torn down.
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Records the target for the rest of the pipeline and opens the picker; when the feature check
	 * fails it returns without touching editIndex or replacingPhoto.
	 */
	final void pickPhoto(int index, boolean replace) {
		if (!JumpHelper.canAccessFeature(6)) {
			return;
		}

		editIndex = index;
		replacingPhoto = replace;
		pickImage();
	}


	/**
	 * 处理编辑后的图片：更新头像或照片列表并上传
	 */
	private void handleCropResult(int resultCode, String path) {
		// Shows a local preview at once, then uploads; the upload callback adds the key or rolls
		// the preview back.
		if (resultCode == Activity.RESULT_OK) {
			LogUtil.getInstance().debug("handleCrop:" + replacingPhoto + "," + editIndex + "," + path);
			if (editIndex == -1) {
				// The appface is previewed directly; the grid is not touched.
				ImageLoader.loadImage(appface, path);
			}
			else {
				if (replacingPhoto) {
					// Keeps the old URL so onError can put it back if the upload fails.
					replacedImgUrl = photos.get(editIndex).getImg_url();
					photos.get(editIndex).setImg_url(path);
					photoAdapter.notifyItemChanged(editIndex);
				}
				else {
					// Filling the last allowed slot replaces the add slot: e.g. with a limit of 5
					// and 4 photos the add slot is at 4, so removing it and then inserting the
					// photo at 4 keeps the count at 5.
					if (editIndex == maxPhotoCount - 1) {
						photoAdapter.notifyItemRemoved(editIndex);
					}
					UserPhotoResponse.UserPhoto photo = new UserPhotoResponse.UserPhoto();
					photo.setImg_url(path);
					photos.add(photo);
					photoAdapter.notifyItemInserted(editIndex);
					// Rebinds from the new photo to the end so positions and the add slot are
					// refreshed.
					photoAdapter.notifyItemRangeChanged(editIndex, photoAdapter.getItemCount() - editIndex);
				}
			}
			// The progress dialog shown by loading() is dismissed in either upload callback.
			uploader.uploadFile(path);
			loading();
		}
		else if (resultCode == 404) {
			// Shows the resubmit message for result code 404; other non-OK codes do nothing.
			CommonUtils.showToast("提交失败,请重新上传");
		}
	}

	/**
	 * Posts the comma-joined keys; result 1 returns RESULT_OK and closes the screen, any other
	 * result only hides the progress, and a failure also shows a toast.
	 */
	private void savePhotoKeys(final String keys) {
		loading();
		HashMap<String, String> par = CommonUtils.getAuthParams();
		par.put("keys", keys);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/photo/server_photo"), new RequestParams(par),
				new ApiResponseHandler(UserPhotoResponse.class) {
					@Override
					public void onFailure(Throwable e) {
						dismissProgressDialog();
						CommonUtils.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(final HttpBaseResponse response) {
						dismissProgressDialog();
						if (response.getResult() == 1) {
							setResult(Activity.RESULT_OK, new Intent());
							finish();
						}
					}
				});
	}

	/**
	 * Works as a toggle: a playing player is paused, a paused player is resumed, and otherwise the
	 * URL is loaded into a new player.
	 */
	private void playVoice(final String url) {
		LogUtil.getInstance().debug("playVoiceURL:" + url);

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			voicePaused = true;
			mediaPlayer.pause();
			stopVoiceAnimation();
			// Stores the elapsed time as a negative offset so resume can rebuild the chronometer
			// base.
			voicePausePosition = voiceTimer.getBase() - SystemClock.elapsedRealtime();
			voiceTimer.stop();
			voicePlayImage.setImageResource(R.drawable.userinfo_voice_show_play);
		} else {
			// A pause flag without a player, for example after completion released it, falls
			// through to loading the URL again.
			if (voicePaused && mediaPlayer != null) {
				mediaPlayer.start();
				startVoiceAnimation();
				voiceTimer.setBase(SystemClock.elapsedRealtime() + voicePausePosition);
				voiceTimer.start();
				voicePlayImage.setImageResource(R.drawable.userinfo_voice_show_stop);
			} else if (!TextUtils.isEmpty(url)) {
				voicePaused = false;
				try {
					initMediaPlayer();
					// Exceptions from setting the source or preparing are caught and reported in a
					// toast instead of ending the screen.
					mediaPlayer.setDataSource(url);
					// Preparation is asynchronous; onPrepared starts playback, the timer and the
					// animation.
					mediaPlayer.prepareAsync();
				} catch (Exception e) {
					CommonUtils.showToast("播放错误：" + e.getMessage());
					LogUtil.getInstance().error(e);
				}
			}
		}
	}

	/**
	 * A null or empty intro clears the text so the gender-specific hint shows.
	 */
	private void setIntroText(String intro) {
		if (!TextUtils.isEmpty(intro)) {
			infoContent.setText(intro);
		} else {
			infoContent.setText("");
		}
	}

	/**
	 * Same rule for the trade: null or empty shows the hint.
	 */
	private void setTradeText(String trade) {
		if (!TextUtils.isEmpty(trade)) {
			tradeContent.setText(trade);
		} else {
			tradeContent.setText("");
		}
	}

	/**
	 * Registers an uploaded key as the appface; on result 1 gender 2 users are sent to
	 * AppfaceAuthActivity and the score label switches to pending, otherwise the server message is
	 * shown.
	 */
	private void uploadAppface(final String key) {
		HashMap<String, String> par = CommonUtils.getAuthParams();
		par.put("key", key);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/photo/uploadAppface"), new RequestParams(par),
				new ApiResponseHandler(UserPhotoResponse.class) {
					@Override
					public void onFailure(Throwable e) {
						CommonUtils.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(final HttpBaseResponse response) {
						dismissProgressDialog();
						if (response.getResult() == 1) {
							if (UserManager.getInstance().getGender() == 2) {
								Intent intent = new Intent(EditUserAlbumActivity.this, AppfaceAuthActivity.class);
								intent.putExtra("realpersoncomplete", realPersonComplete);
								intent.putExtra("edit", true);
								startActivity(intent);
							}
							appfaceScore.setText("评分中");
							CommonUtils.showToast("头像更换成功");
						}
						else {
							CommonUtils.showToast(response.getMsg());
						}
					}
				});
	}

	/**
	 * Opens the clip screen; its result comes back as request code 2 and continues into
	 * EditImageActivity.
	 */
	public void startPhotoClip(String path) {
		Intent intent = new Intent(this, PhotoClipActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, 2);
	}

	/**
	 * Uses a time-stamped file in the cache dir so each crop gets its own name, and asks for a
	 * square crop.
	 */
	private void startCrop(Uri uri) {
		File cropFile = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
		ImageCrop crop = ImageCrop.from(uri, Uri.fromFile(cropFile));
		crop.asSquare();
		crop.start(EditUserAlbumActivity.this);
	}

	/**
	 * Fills every section from one profile response and rebuilds the lists and listeners that
	 * depend on it; it runs again after each child screen that changes tags, answers, skills or
	 * basic data.
	 */
	public void bindUserInfo(ToUserRoomInfoResponse.ToUserRoom roomInfo) {
		roomInfo.getRealpersonverify();
		realPersonComplete = roomInfo.getRealpersoncomplete();
		ImageLoader.loadImage(appface, roomInfo.getAppface());
		// The score is shown with the "评分：" label in front of it.
		appfaceScore.setText(String.valueOf("评分：" + roomInfo.getHeaderScore()));

		nickname = roomInfo.getNickname();
		numId = roomInfo.getNumid();
		// 昵称是否可以修改
		nicknameOnly = roomInfo.getNickname_only();

		// A null or empty nickname leaves the previously shown name in place.
		if (nickname != null && !nickname.equals("")) {
			nicknameText.setText(roomInfo.getNickname());
		}

		// Uses the honor color for the nickname when one is given, otherwise black.
		if (roomInfo.getHonor() != null && !TextUtils.isEmpty(roomInfo.getHonor().getColor())) {
			nicknameText.setTextColor(Color.parseColor(roomInfo.getHonor().getColor()));
		} else {
			nicknameText.setTextColor(Color.BLACK);
		}

		birthday = roomInfo.getBirthday();
		starName = roomInfo.getStarname();
		sex = roomInfo.getSex();

		CommonUtils.setSexBackground(ageText, sex, roomInfo.getAge());
		CommonUtils.setLevelByGender(levelText, sex, roomInfo.getWealthLevel(), roomInfo.getCharmLevel());

		if (roomInfo.getIsVerfy() == 1) {
			authImage.setImageResource(R.drawable.user_auth);
		} else {
			authImage.setImageResource(R.drawable.user_auth_none);
		}

		// Honor badges are rebuilt on each bind: each is half the honor width in dp wide and 15 dp
		// tall, e.g. a width of 60 gives 30 dp.
		if (roomInfo.getHonor() != null && roomInfo.getHonor().getU() != null && roomInfo.getHonor().getU().size() > 0) {
			honorLayout.setVisibility(View.VISIBLE);
			honorLayout.removeAllViews();

			for (HonorRoom honor : roomInfo.getHonor().getU()) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(honor.getWidth() / 2),
						ScreenUtil.dip2px(15.0f));
				layoutParams.rightMargin = ScreenUtil.dip2px(8.0f);
				ImageView view = new ImageView(this);
				view.setLayoutParams(layoutParams);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);

				// Glide loads with the application context, so the request is not tied to this
				// activity.
				Glide.with(
						getApplicationContext())
						.load(DomainConfig.getHonorImageUrl("user", honor.getHid()))
						.into(view);

				honorLayout.addView(view);
			}

		} else {
			honorLayout.setVisibility(View.GONE);
		}

		// The chronometer shows now minus base, so setting the base to now minus the duration
		// displays getDuration() in milliseconds before playback starts.
		if (roomInfo.getVoiceintro() != null && !TextUtils.isEmpty(roomInfo.getVoiceintro().getUrl()) && roomInfo.getVoiceintro().getDuration() > 0) {
			voiceIntro = roomInfo.getVoiceintro();
			voiceShowLayout.setVisibility(View.VISIBLE);
			voiceShowHint.setVisibility(View.GONE);
			voiceTimer.setBase(SystemClock.elapsedRealtime() - roomInfo.getVoiceintro().getDuration());
		} else {
			// Without a usable voice intro the hint is shown and the layout hidden, but voiceIntro
			// keeps any earlier value.
			voiceShowHint.setVisibility(View.VISIBLE);
			voiceShowLayout.setVisibility(View.INVISIBLE);
		}

		// The chips and skillIds from the previous bind are cleared, so a null or empty skill
		// list shows no skills.
		skillLayout.removeAllViews();
		skillIds.clear();
		if (roomInfo.getSkills() != null && roomInfo.getSkills().size() > 0) {
			List<Skill> skill = roomInfo.getSkills();
			for (Skill s : skill) {
				// Each skill becomes a gray rounded chip, and its id is collected for the
				// selector.
				CornerTextView cornerTextView = (CornerTextView) getLayoutInflater().inflate(R.layout.skill_textview, skillLayout, false);
				cornerTextView.setStrokeWidth(1).setCornerRadius(ScreenUtil.dip2px(3.0f))
						.setFillColor(getResources().getColor(R.color.gray_99))
						.setText(s.getName());
				skillLayout.addView(cornerTextView);

				skillIds.add(String.valueOf(s.getSid()));
			}
		}

		// The server intro replaces any value the intro screen returned earlier.
		intro = roomInfo.getIntro();
		setIntroText(intro);
		userSex = roomInfo.getSex();

		// When the profile has no trade, the text is cleared but tradeId keeps its earlier value.
		if (roomInfo.getTrade() != null) {
			setTradeText(roomInfo.getTrade().getName());
			tradeId = roomInfo.getTrade().getTrade_id();
		} else {
			setTradeText(null);
		}

		// A null answer list becomes an empty one so the adapter and the click handlers can index
		// it.
		mAnswers = roomInfo.getAnswer();
		if (mAnswers == null) {
			mAnswers = new ArrayList<ToUserRoomInfoResponse.Answer>();
		}
		// The adapter is rebuilt on every bind, so a later empty list clears the old answers.
		// The click handlers are set only when there are answers.
		mAdapter = new AnswerAdapter(this, mAnswers);
		mListView.setAdapter(mAdapter);
		if (mAnswers.size() > 0) {
			mListView.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes mAnswers, which is the same list the adapter shows.
					ToUserRoomInfoResponse.Answer answer = mAnswers.get(position);
					Intent intent = new Intent(EditUserAlbumActivity.this, MyAnswerActivity.class);
					intent.putExtra("id", answer.getQuery_id());
					intent.putExtra("answertitle", answer.getQuery());
					intent.putExtra("answer", answer.getAnswer());
					// Editing an answer returns as 9462, which reloads the profile.
					EditUserAlbumActivity.this.startActivityForResult(intent, 9462);
				}
			}));
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// Opening this dialog replaces the shared field, and deleteAnswer later
					// dismisses it through that field.
					dialog = new DefaultDialog(EditUserAlbumActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("是否删除当前问题");
					dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The answer is read again at confirm time and passed to deleteAnswer,
							// which removes it on success.
							ToUserRoomInfoResponse.Answer answer = mAnswers.get(position);
							deleteAnswer(answer);
						}
					});
					dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					return true;
				}
			});
		}

		// The server tag array replaces the initial six slots; its entries are matched by index to
		// the six group views.
		tradeTags = roomInfo.getTag();

		for (int i = 0; i < tradeTags.length; i++) {
			// A group with tags hides its hint and lets the flow wrap its content; an empty group
			// shows the hint and fixes the flow at 35 dp.
			if (tradeTags[i].getTags() != null && tradeTags[i].getTags().size() > 0) {
				tagHints[i].setVisibility(View.GONE);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tagFlows[i].getLayoutParams();
				param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				tagItems[i] = tradeTags[i].getTags();

				// Old chips and ids are cleared first so repeated binds do not duplicate them.
				tagFlows[i].removeAllViews();
				tagIds[i].clear();
				for (int j = 0; j < tagItems[i].size(); j++) {
					tagIds[i].add(tagItems[i].get(j).getId());
					CornerTextView cornerTextView = (CornerTextView) getLayoutInflater().inflate(R.layout.skill_textview, tagFlows[i], false);
					cornerTextView.setStrokeWidth(1).setCornerRadius(ScreenUtil.dip2px(3.0f))
							.setFillColor(getResources().getColor(R.color.gray_99))
							.setText(tagItems[i].get(j).getName());
					tagFlows[i].addView(cornerTextView);
				}
			} else {
				tagHints[i].setVisibility(View.VISIBLE);
				tagFlows[i].removeAllViews();
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tagFlows[i].getLayoutParams();
				param.height = ScreenUtil.dip2px(35.0f);

			}
		}

		// Listeners are set again on each bind and read tradeTags at click time, so they always
		// open the most recently bound group.
		for (int i = 0; i < tagLayouts.length; i++) {
			final int position = i;
			tagLayouts[i].setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> {
                Intent intent1 = new Intent(EditUserAlbumActivity.this, MotionActivity.class);
                intent1.putExtra("tagtitle", tradeTags[position].getName());
                intent1.putExtra("sex", userSex);
                intent1.putExtra("tagid", tradeTags[position].getId());
                // The group's selected ids are sent so MotionActivity receives them; its result,
                // 9459, reloads the profile.
                intent1.putStringArrayListExtra("SelectedtagId", tagIds[position]);
                startActivityForResult(intent1, 9459);
            }));
		}
	}

	/**
	 * Deletes one answer on the server; on result 1 it shows the server message, dismisses the
	 * dialog held in the shared field and removes the answer from the shown list.
	 */
	public void deleteAnswer(final ToUserRoomInfoResponse.Answer answer) {
		HashMap<String, String> par = CommonUtils.getAuthParams();
		// The query id is sent as text by joining it to an empty string.
		par.put("id", "" + answer.getQuery_id());
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/delete_answer"), new RequestParams(par),
				new ApiResponseHandler(UserPhotoResponse.class) {
					@Override
					public void onFailure(Throwable e) {
						CommonUtils.showToast(getString(R.string.fail_to_net));
						// 网络错误
					}

					@Override
					public void onSuccess(final HttpBaseResponse response) {
						if (response.getResult() == 1) {
							CommonUtils.showToast(response.getMsg());
							dialog.dismiss();
							// Removes the same object that was passed in, and the adapter then
							// redraws from mAnswers.
							mAnswers.remove(answer);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * 照片视图holder
	 */
	public class PhotoViewHolder extends RecyclerView.ViewHolder {
		/**
		 * The add slot and photo items share these views; addHint is shown only on the add slot.
		 */
		ImageView image;
		View addHint;

		public PhotoViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.activity_edit_picture_item_icon);
			addHint = itemView.findViewById(R.id.activity_edit_picture_item_add_view);
		}
	}
}
