/*
 * Shows a vertically swiped feed of short videos with one page per item, and plays only the page
 * that has settled in view. The list can start from a JSON list the caller left in prefs, and then
 * grows through paged POST requests. The endpoint depends on a topic, a target user or neither,
 * and duplicates are dropped by dynamic id. The pager adapter recycles page views through an
 * ItemHolder tag, binds each page's screenshot, profile and skills, and fetches per-user room info
 * that drives the follow, chat and call buttons. One media player is rebuilt for each settled page
 * from the page transformer and renders onto that page's Surface, while onResume, onStop and
 * onDestroy resume, pause and release it.
 */
package com.zenroro.club.sv.videoshow.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.HorizontalLoadingView;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealnameAuthDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.ShareBean;
import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.bean.http.VideoShowListResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.dialog.NoChatDialog;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.videoshow.dialog.VideoShowOptionsDialog;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.view.SharePopup;
import com.zenroro.club.sv.share.ShareHandler;
import com.zenroro.club.sv.share.ShareReporter;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for the guide overlay, the back button and the options menu
 * button wired in initViews.
 */
public class VideoShowActivity extends BaseActivity implements View.OnClickListener {
    private VerticalViewPager viewPager;
    private VideoPagerAdapter adapter;

    private View guideView;

    private HorizontalLoadingView loadingView;

    private SharePopup sharePopup;
    private ShareHandler shareHelper;


    /**
     * Only one player exists at a time. initPlayer creates it lazily from playItem, and
     * releasePlayer stops it and sets it back to null, so every use checks for null first.
     */
    private KSYMediaPlayer mediaPlayer;

    /**
     * userPaused is set when the user taps to pause and stops resumePlayback from restarting; only
     * releasePlayer clears it. isExiting is set by the back paths so onSurfaceTextureDestroyed
     * also frees the current page's surface.
     */
    private boolean userPaused, isExiting;

    /**
     * Index of the page last reported by onPageSelected; menu actions, surface callbacks and the
     * prefetch check all read it.
     */
    private int currentPosition;

    /**
     * Holder of the page the player is bound to, set in playItem; reloadVideo, the info listener
     * and pause/resume use it.
     */
    private ItemHolder currentHolder;

    private DefaultDialog dialog;
    private RechargeHelper rechargeHelper;

    private List<VideoShowInfo> videoList = new ArrayList<>();
    /**
     * Room info cached per uid, so rebinding a page for a user already fetched skips the network;
     * filled by fetchRoomInfo.
     */
    private Map<String, ToUserRoomInfoResponse.ToUserRoom> roomInfoMap = new HashMap<>();

    /**
     * Dynamic id of every video already in videoList, used by appendVideos to drop repeats that
     * arrive in later pages.
     */
    private List<String> dynamicIds = new ArrayList<>();

    /**
     * Position last passed to playItem; -1 means nothing has played yet. The page transformer
     * compares against it so one settled page is not restarted on each transform call.
     */
    private int currentIndex = -1;
    /**
     * Last requested page. It is incremented before each request and rolled back on failure, so
     * the first request asks for page 1.
     */
    private int pageNum = 0;

    /**
     * Set once a response yields no new videos; loadVideos returns immediately while it is true.
     */
    private boolean noMoreData = false;

    /**
     * Page views taken out by destroyItem, handed back oldest first by obtainRecycledView together
     * with their ItemHolder tag.
     */
    private List<View> recycledViews = new ArrayList<>();

    private String toUid;
    /**
     * Read from the intent with default 0; only when it is 0 does the activity request pages from
     * the server, otherwise the list holds just what the caller left in prefs.
     */
    private int startMode;

    /**
     * When isTopic is true, pages come from the topic endpoint filtered by topicId.
     */
    private boolean isTopic;
    private String topicId;

    /**
     * Takes the oldest pooled view and removes it from the pool; returns null when the pool is
     * empty, which makes instantiateItem inflate a new layout.
     */
    private View obtainRecycledView() {
        View o = null;
        if (recycledViews.size() > 0) {
            o = recycledViews.get(0);
            recycledViews.remove(0);
        }
        return o;
    }

    /**
     * Picks the endpoint in order: topic first, then a non-empty toUid, otherwise the fast-match
     * list. For example, isTopic false and toUid "123" posts to the user list endpoint with
     * tuid=123 and the next page number.
     */
    private void loadVideos() {
        if (noMoreData) {
            return;
        }
        pageNum++;
        HashMap<String, String> paramsMap = CommonUtils.getAuthParams();
        paramsMap.put("page", "" + pageNum);
        paramsMap.put("noads_flg", "1");
        String url = "";
        if(isTopic){
            url = DomainConfig.getApiUrl("/feed/topic/getVshow");
            paramsMap.put("topic_id", topicId);
        }
        else if(!TextUtils.isEmpty(toUid)) {
            url = DomainConfig.getApiUrl("/feed/vshow/getuserlists");
            paramsMap.put("tuid", toUid);
        }else{
            url = DomainConfig.getApiUrl("/v1-1/match/fast");
        }
        RequestParams params = new RequestParams(paramsMap);
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(
                VideoShowListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Undoes the early increment so the next call asks for the same page again.
                pageNum--;
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse responseBase) {
                VideoShowListResponse response = (VideoShowListResponse) responseBase;
                // A result of 1 means success; any other result shows the server message and keeps
                // pageNum, so later calls move on to the next page.
                if (response.getResult() == 1) {
                    appendVideos(response.getData());
                } else {
                    CommonUtils.showToast(responseBase.getMsg());
                }
            }
        });
    }

    /**
     * Per-page view references cached as the page view's tag. The surface fields and boundPosition
     * survive recycling, so asynchronous callbacks compare boundPosition with their own position
     * to tell whether the holder still shows their item.
     */
    class ItemHolder {
        TextureView playTexture;
        View touchArea;
        View screenshotLayout;
        ImageView screenshot;
        ImageView playIcon;
        ImageView avatar;
        TextView nickname;
        TextView onlineText;
        TextView introText;
        TextView positionText;
        View followButton;
        View button1;
        View button2;
        ImageView button2Icon;
        TextView button2Text;
        /**
         * Three fixed slots; skills past the third are not shown.
         */
        private TextView[] interestViews = new TextView[3];

        TextView topicText;

        /**
         * Filled by onSurfaceTextureAvailable. The SurfaceTexture is kept so resumePlayback can
         * put it back on the TextureView after a pause.
         */
        SurfaceTexture surfaceTexture;
        Surface surface;
        String playUrl;

        /**
         * Stays -1 until the holder is first bound by instantiateItem.
         */
        int boundPosition = -1;
    }

    /**
     * Pages are found by view id, which instantiateItem sets to the item position; the count
     * follows videoList. The constructor also creates the rechargeHelper that checkAndStartCall
     * relies on.
     */
    class VideoPagerAdapter extends PagerAdapter {
        VideoPagerAdapter() {
            rechargeHelper = new RechargeHelper();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            LogUtil.getInstance().info("VideoShowActivity", "destroyItem");
            // Looks the page up by the id equal to its position, pools it for reuse, drops its
            // holder from holderMap and detaches it from the pager.
            recycledViews.add(container.findViewById(position));
            holderMap.remove(position);
            container.removeView(container.findViewById(position));
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            LogUtil.getInstance().info("VideoShowActivity", "instantiateItem");
            // A recycled view already carries its holder as its tag, so only a new view needs
            // inflating and lookups.
            View view = obtainRecycledView();
            ItemHolder holder = null;
            if (view == null) {
                holder = new ItemHolder();
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.new_speed_chat_item_layout, null);
                holder.playTexture = (TextureView) view.findViewById(R.id.new_speed_chat_item_play_texture_view);
                holder.touchArea = view.findViewById(R.id.new_speed_chat_item_touch);
                holder.screenshotLayout = view.findViewById(R.id.new_speed_chat_item_screenshot_layout);
                holder.screenshot = (ImageView) view.findViewById(R.id.new_speed_chat_item_screenshot);
                holder.playIcon = (ImageView) view.findViewById(R.id.new_speed_chat_item_play_icon);
                holder.avatar = (ImageView) view.findViewById(R.id.new_speed_chat_item_photo);
                holder.nickname = (TextView) view.findViewById(R.id.new_speed_chat_item_nickname);
                holder.onlineText = (TextView) view.findViewById(R.id.new_speed_chat_item_online);
                holder.introText = (TextView) view.findViewById(R.id.new_speed_chat_item_intro);
                holder.positionText = (TextView) view.findViewById(R.id.new_speed_chat_item_pos);
                holder.followButton = view.findViewById(R.id.new_speed_chat_item_follow_btn);
                holder.button1 = view.findViewById(R.id.new_speed_chat_item_btn1);
                ImageView button1Icon = (ImageView) view.findViewById(R.id.new_speed_chat_item_btn1_icon);
                TextView button1Text = (TextView) view.findViewById(R.id.new_speed_chat_item_btn1_text);
                holder.button2 = view.findViewById(R.id.new_speed_chat_item_btn2);
                holder.button2Icon = (ImageView) view.findViewById(R.id.new_speed_chat_item_btn2_icon);
                holder.button2Text = (TextView) view.findViewById(R.id.new_speed_chat_item_btn2_text);
                holder.interestViews[0] = (TextView) view.findViewById(R.id.new_speed_chat_item_interest1);
                holder.interestViews[1] = (TextView) view.findViewById(R.id.new_speed_chat_item_interest2);
                holder.interestViews[2] = (TextView) view.findViewById(R.id.new_speed_chat_item_interest3);
                holder.topicText = (TextView) view.findViewById(R.id.new_speed_chat_item_topic);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            // The id equal to position is how destroyItem, playItem and the page transformer find
            // this page later.
            view.setId(position);
            holder.boundPosition = position;
            bindItem(holder, videoList.get(position), position);
            container.addView(view);
            // followUser scans holderMap to hide the follow button on other pages showing the same
            // user.
            holderMap.put(position, holder);
            return view;
        }

        /**
         * Rebinds every view state each time because the holder may come from a recycled page that
         * showed another item.
         */
        private void bindItem(final ItemHolder holder, final VideoShowInfo info, final int position) {

            if (info == null || holder == null) {
                return;
            }

            // Each bind replaces the listener, so its callbacks capture this binding's position
            // and compare it with currentPosition.
            holder.playTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    LogUtil.getInstance().info("VideoShowActivity", "onSurfaceTextureAvailable--holder.position：" + holder.boundPosition);
                    holder.surfaceTexture = surfaceTexture;
                    // Only the first availability builds a Surface. If this page is already
                    // current and a player exists, it is attached here; this covers playItem
                    // running before the texture was ready, since playItem attaches only a
                    // non-null surface.
                    if (holder.surface == null) {
                        holder.surface = new Surface(holder.surfaceTexture);
                        if (mediaPlayer != null && position == currentPosition) {
                            LogUtil.getInstance().info("VideoShowActivity", "onSurfaceTextureAvailable--mCurrentItem:" + currentPosition);
                            mediaPlayer.setSurface(holder.surface);
                        }
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    LogUtil.getInstance().info("VideoShowActivity", "onSurfaceTextureDestroyed--" + isExiting);

                    // A page that is not current frees its Surface and returns true, so the
                    // TextureView releases the SurfaceTexture as well.
                    if (position != currentPosition) {
                        if (holder.surface != null) {
                            holder.surface.release();
                            holder.surface = null;
                        }
                        holder.surfaceTexture = null;
                        return true;
                    }

                    // For the current page this returns false unless exiting, so the TextureView
                    // keeps the SurfaceTexture and resumePlayback can reattach it after onStop hid
                    // the view; when exiting everything is freed.
                    if (isExiting) {
                        if (holder.surface != null) {
                            holder.surface.release();
                            holder.surface = null;
                        }
                        holder.surfaceTexture = null;
                    }
                    return isExiting;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });

            // The screenshot covers the page until the player reports that rendering has started.
            holder.screenshotLayout.setVisibility(View.VISIBLE);

            // Resets the height to match parent because onResourceReady resized it for whatever
            // image this recycled view showed before.
            ViewGroup.LayoutParams params = holder.screenshot.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.screenshot.setLayoutParams(params);

            RequestBuilder<Drawable> requestBuilder = Glide.with(NimSessionHelper.getAppContext()).load(info.getScreenshot());

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.video_pa_boy_bg);
            requestOptions.priority(Priority.HIGH);
            // Caches the decoded, transformed image on disk rather than the source data.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            requestBuilder.apply(requestOptions);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    // Returning false in both callbacks lets Glide set the drawable on the view as
                    // usual.
                    if (holder.screenshot == null) {
                        return false;
                    }
                    ImageView.ScaleType scaleType = holder.screenshot.getScaleType();
                    if (scaleType != ImageView.ScaleType.FIT_XY) {
                        holder.screenshot.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    // Resizes the view's height to keep the image's aspect at the view's content
                    // width. For example, content width 1080 and a 540x960 image give ratio 2.0
                    // and height 1920, plus the top and bottom padding.
                    ViewGroup.LayoutParams varLP = holder.screenshot.getLayoutParams();
                    float
                            vRatio =
                            (float) (holder.screenshot.getWidth() - holder.screenshot.getPaddingLeft() - holder.screenshot.getPaddingRight()) / (float) resource.getIntrinsicWidth();
                    float vaH = resource.getIntrinsicHeight() * vRatio;
                    int vH = Math.round(vaH);

                    varLP.height = vH + holder.screenshot.getPaddingTop() + holder.screenshot.getPaddingBottom();
                    holder.screenshot.setLayoutParams(varLP);
                    return false;
                }
            });
            requestBuilder.into(holder.screenshot);
            ImageLoader.loadImage(holder.avatar, info.getAppface());
            holder.nickname.setText(info.getNickname());
            holder.introText.setText(info.getIntro());
            // A tap toggles playback. Pausing shows the play icon and sets userPaused; starting
            // again hides the icon but leaves userPaused as it is until releasePlayer runs for the
            // next page.
            holder.touchArea.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        holder.playIcon.setVisibility(View.VISIBLE);
                        userPaused = true;
                    } else {
                        mediaPlayer.start();
                        holder.playIcon.setVisibility(View.GONE);
                    }
                }
            }));
            holder.nickname.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(info);
                }
            }));
            holder.avatar.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile(info);
                }
            }));
            // Hides all three slots first so a recycled view shows no leftover skills. The loop
            // then shows one slot per skill; with two skills, slots 0 and 1 are visible and slot 2
            // stays gone.
            for (TextView tv : holder.interestViews) {
                tv.setVisibility(View.GONE);
            }
            if (info.getSkills() != null && info.getSkills().size() > 0) {
                for (int i = 0; i < holder.interestViews.length; i++) {
                    if (i < info.getSkills().size()) {
                        holder.interestViews[i].setText(info.getSkills().get(i).getName());
                        if (holder.interestViews[i].getVisibility() != View.VISIBLE) {
                            holder.interestViews[i].setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.interestViews[i].getVisibility() != View.GONE) {
                            holder.interestViews[i].setVisibility(View.GONE);
                        }
                    }
                }
            }

            // The topic label is shown with a leading '#' and opens the topic through JumpHelper;
            // without a topic name it is hidden.
            if (!TextUtils.isEmpty(info.getTopicName())) {
                holder.topicText.setVisibility(View.VISIBLE);
                holder.topicText.setText("#" + info.getTopicName());
                holder.topicText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JumpHelper.handleJump(new WeakReference<Context>(VideoShowActivity.this), "topic", info.getTopicId());
                    }
                }));
            } else {
                holder.topicText.setVisibility(View.GONE);
            }

            // On one's own video there is no chat, call or follow button, and the position and
            // online labels are shown with empty text.
            if (UserManager.getInstance().isSelf(info.getUid())) {
                holder.followButton.setVisibility(View.INVISIBLE);
                holder.button1.setVisibility(View.GONE);
                holder.button2.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.VISIBLE);
                holder.onlineText.setVisibility(View.VISIBLE);
                holder.positionText.setText("");
                holder.onlineText.setText("");
            } else {
                // For other users, the follow button and button2 stay invisible and keep their
                // layout space, and the position and online labels stay hidden, until room info is
                // bound.
                holder.button1.setVisibility(View.VISIBLE);
                holder.button1.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SessionHelper.startChatting(VideoShowActivity.this, "" + info.getUid(), null, info.getNickname());
                    }
                }));
                holder.button2.setVisibility(View.INVISIBLE);
                holder.followButton.setVisibility(View.INVISIBLE);
                holder.positionText.setVisibility(View.GONE);
                holder.onlineText.setVisibility(View.GONE);
                // Cached room info binds at once; otherwise fetchRoomInfo requests it and binds it
                // later if the holder still shows this position.
                ToUserRoomInfoResponse.ToUserRoom room = roomInfoMap.get(info.getUid());
                LogUtil.getInstance().error("VideoShowActivity", room);
                if (room != null) {
                    bindRoomInfo(holder, position, room);
                } else {
                    fetchRoomInfo(holder, info.getUid(), position);
                }
            }
        }

        /**
         * Ignores rapid repeat taps before opening the user's page for this uid and avatar.
         */
        private void openProfile(VideoShowInfo info) {
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            JumpHelper.openH5Url(VideoShowActivity.this, info.getUid(), info.getAppface());
        }
    }

    /**
     * Skips binding when the holder has since been rebound to another position, which can happen
     * while the room info request is in flight.
     */
    private void bindRoomInfo(ItemHolder holder, final int position, final ToUserRoomInfoResponse.ToUserRoom room) {
        if (holder == null) {
            return;
        }

        if (holder.boundPosition != position) {
            return;
        }

        holder.positionText.setVisibility(View.VISIBLE);
        holder.positionText.setText(CommonUtils.formatDistance(room.getDistance(), room.getLocation()));
        holder.onlineText.setVisibility(View.VISIBLE);
        // With invisible equal to 0, the online text turns green when online is 1 and gray
        // otherwise; any other invisible value turns it red. The text itself is set empty in every
        // branch.
        if (room.getInvisible() == 0) {
            if (room.getOnline() == 1) {
                holder.onlineText.setText("");
                holder.onlineText.setTextColor(getResources().getColor(R.color.color_07da6d));
            } else {
                holder.onlineText.setText("");
                holder.onlineText.setTextColor(getResources().getColor(R.color.gray_99));
            }
        } else {
            holder.onlineText.setTextColor(getResources().getColor(R.color.red));
            holder.onlineText.setText("");
        }
        // The follow button shows and works only while isFollow is 0; followUser hides it after a
        // successful follow.
        if (room.getIsFollow() == 0) {
            holder.followButton.setVisibility(View.VISIBLE);

            holder.followButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followUser(holder, position, room);
                }
            }));
        } else {
            holder.followButton.setVisibility(View.INVISIBLE);
        }
        // For a muted user button2 is hidden. Otherwise its icon follows the first case that
        // matches: offline, then live, then realtime status 1, then status 2, else the gray icon.
        if (UserManager.getInstance().isMuted()) {
            holder.button2.setVisibility(View.GONE);
        } else {
            holder.button2.setVisibility(View.VISIBLE);
            if (room.getOnline() == 0) {
                holder.button2Text.setText("");
                holder.button2Icon.setImageResource(R.drawable.video_p2p_gray_icon);
            } else if (room.getIsLive() == 1) {
                holder.button2Text.setText("");
                holder.button2Icon.setImageResource(R.drawable.live_icon);
            } else if (room.getRealtime_status() == 1) {
                holder.button2Text.setText("");
                holder.button2Icon.setImageResource(R.drawable.video_p2p_icon);
            } else if (room.getRealtime_status() == 2) {
                holder.button2Text.setText("");
                holder.button2Icon.setImageResource(R.drawable.audio_p2p_icon);
            } else {
                holder.button2Text.setText("");
                holder.button2Icon.setImageResource(R.drawable.video_p2p_gray_icon);
            }
        }


        // On click, a live user opens their room. Online with status 1 asks for camera and
        // microphone permission, and status 2 asks for the microphone only, before
        // checkAndStartCall. Online with another status does nothing, and offline shows a toast. A
        // denied permission opens the settings dialog.
        holder.button2.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (room.getIsLive() == 1) {
                    JumpHelper.enterUserRoom(new WeakReference<Context>(VideoShowActivity.this), String.valueOf(room.getUid()));
                } else {
                    if (room.getOnline() == 1) {
                        if (room.getRealtime_status() == 1) {
                            //视频聊天
                            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                                @Override
                                public void onFailed(int requestCode, List<String> deniedPermissions) {
                                    com.yanzhenjie.permission.AndPermission.defaultSettingDialog(VideoShowActivity.this).show();
                                }

                                @Override
                                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                                    checkAndStartCall(MediaType.VIDEO, room);
                                }
                            }).checkPermission(VideoShowActivity.this, 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                        } else if (room.getRealtime_status() == 2) {
                            //语音聊天
                            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                                @Override
                                public void onFailed(int requestCode, List<String> deniedPermissions) {
                                    com.yanzhenjie.permission.AndPermission.defaultSettingDialog(VideoShowActivity.this).show();
                                }

                                @Override
                                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                                    checkAndStartCall(MediaType.AUDIO, room);
                                }
                            }).checkPermission(VideoShowActivity.this, 200, Manifest.permission.RECORD_AUDIO);
                        }
                    } else {
                        CommonUtils.showToast("");
                    }
                }
            }
        }));
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Stops the player and sets isExiting before finishing, so the destroyed-texture callback also
     * releases the current page's surface.
     */
    @Override
    public void onBackPressed() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        isExiting = true;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_speed_chat_view_guide:
                guideView.setVisibility(View.GONE);
                break;
            case R.id.new_speed_chat_view_back:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                isExiting = true;
                finish();
                break;
            case R.id.new_speed_chat_view_menu:
                // Needs a non-empty list because both actions read the item at currentPosition.
                if (videoList == null || videoList.size() == 0) {
                    return;
                }
                final VideoShowOptionsDialog optionsDialog = new VideoShowOptionsDialog(this);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        optionsDialog.dismiss();
                        // The report button leads to the delete confirmation for the current
                        // video's dynamic id; any other button opens sharing with the video's uid
                        // as the room id.
                        if (view.getId() == R.id.dialog_video_show_options_report_btn) {
                            deleteVideo(videoList.get(currentPosition).getDynamic_id());
                        } else {
                            showShareDialog("" + videoList.get(currentPosition).getUid());

                        }
                    }
                };
                optionsDialog.bindActions(listener, videoList.get(currentPosition).getUid() + "");
                optionsDialog.show();
                break;
        }
    }

    /**
     * A non-negative userDataPosition means the caller left a JSON list under a prefs key. It is
     * parsed, its ids are recorded for duplicate checks, and the key is cleared so the same list
     * is not picked up again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int requestPosition = intent.getIntExtra("userDataPosition", -1);
        toUid = intent.getStringExtra("toUid");
        startMode = intent.getIntExtra("", 0);

        isTopic = intent.getBooleanExtra("isTopic", false);
        topicId = intent.getStringExtra("topic_id");

        if (requestPosition >= 0) {
            List<VideoShowInfo> refreshDataSource = new ArrayList<>();
            String temp = (String) UserManager.getInstance().getPrefs().get(
                    "home_video_show_data_refresh", "");
            if (!TextUtils.isEmpty(temp)) {
                refreshDataSource = new Gson().fromJson(temp,
                        new TypeToken<List<VideoShowInfo>>() {
                        }.getType());
            }
            // Any parsed entries are recorded in dynamicIds before they go into videoList, so a
            // later server page repeating them is filtered out.
            if (refreshDataSource.size() > 0) {
                for (int i = 0; i < refreshDataSource.size(); i++) {
                    dynamicIds.add(refreshDataSource.get(i).getDynamic_id());
                }
                videoList.addAll(refreshDataSource);
            }

            UserManager.getInstance().getPrefs().put("home_video_show_data_refresh", "");
        }
        // Keeps the screen on while the page is open, and lets the volume keys adjust the music
        // stream the player uses.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_new_speed_chat);

        // initViews must come before loadVideos because the response handler calls
        // adapter.notifyDataSetChanged.
        initViews();
        if(startMode==0) {
            loadVideos();
        }
        // Jumps to the requested page only if it exists in the list loaded from prefs.
        if (requestPosition >= 0 && requestPosition < videoList.size()) {
            viewPager.setCurrentItem(requestPosition);
        }
    }

    /**
     * Drops the holder references, then stops and frees the player before the base teardown.
     */
    @Override
    protected void onDestroy() {
        holderMap.clear();
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Shows the current texture again and restarts playback unless the user paused it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    /**
     * Pauses the player and hides the current texture while the activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    /**
     * Wires the top buttons, sets up the pager, and shows the guide overlay on first use only.
     */
    private void initViews() {
        View backButton = findViewById(R.id.new_speed_chat_view_back);
        View optionsButton = findViewById(R.id.new_speed_chat_view_menu);
        loadingView = (HorizontalLoadingView) findViewById(R.id.new_speed_chat_view_loading);
        guideView = findViewById(R.id.new_speed_chat_view_guide);

        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        optionsButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        guideView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        viewPager = (VerticalViewPager) findViewById(R.id.new_speed_chat_view_pager);
        viewPager.setOffscreenPageLimit(0);

        adapter = new VideoPagerAdapter();

        // Only records the selected index; playback starts from the page transformer once the page
        // has fully settled.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
            }
        });
        // Runs for each visible page while scrolling. It acts only for the page whose id equals
        // currentPosition, at offset exactly 0, and not already played. If five or fewer items
        // remain it prefetches; with 20 videos, settling on index 15 triggers loadVideos. It then
        // plays the page.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                ViewGroup pager = (ViewGroup) page;
                if (pager.getId() == currentPosition
                        && position == 0.0f && currentPosition != currentIndex) {
                    LogUtil.getInstance().info("VideoShowActivity", "page.id == " + page.getId() + ", position == " + position);
                    if (!noMoreData && startMode == 0 && currentPosition >= (videoList.size() - 5)) {
                        loadVideos();
                    }
                    playItem(pager, currentPosition);
                }
            }
        });
        viewPager.setAdapter(adapter);

        // The guide flag defaults to true and is written false on first display, so the overlay
        // shows once.
        if ((Boolean) (UserManager.getInstance().getPrefs().get("new_speed_chat_tips", true))) {
            guideView.setVisibility(View.VISIBLE);
            UserManager.getInstance().getPrefs().put("new_speed_chat_tips", false);
        } else {
            guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Once the source is prepared, the video's width/height ratio is compared with the screen
     * width over the screen height minus the status bar. A wider video, such as 1280x720 at 1.78
     * on a portrait screen, uses scaling mode 1; otherwise, or when a size is unknown (0), mode 2.
     * Playback starts here.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (mediaPlayer != null) {
                LogUtil.getInstance().info("VideoShowActivity", "OnPrepared");
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                LogUtil.getInstance().info("VideoShowActivity", "videoWidth:" + videoWidth + ",videoHeight:" + videoHeight);
                if (videoWidth > 0 && videoHeight > 0) {
                    if ((float) videoWidth / videoHeight > ScreenMetrics.screenWidth / (ScreenMetrics.screenHeight - ScreenUtil.getStatusBarHeight(NimSessionHelper.getAppContext()))) {
                        //横屏
                        mediaPlayer.setVideoScalingMode(1);
                    } else {
                        mediaPlayer.setVideoScalingMode(2);
                    }
                } else {
                    mediaPlayer.setVideoScalingMode(2);
                }
                mediaPlayer.start();
            }
        }
    };

    /**
     * When the first frame renders, the screenshot cover and the loading indicator are hidden; the
     * other cases only log.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int arg2) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    LogUtil.getInstance().info("VideoShowActivity", "Buffering Start.");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    LogUtil.getInstance().info("VideoShowActivity", "Buffering End.");
                    break;
                case 50001:
                    LogUtil.getInstance().info("VideoShowActivity", "Succeed to reload video.");
                    return false;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    LogUtil.getInstance().info("VideoShowActivity", "MEDIA_INFO_VIDEO_RENDERING_START");
                    if (currentHolder != null) {
                        if (currentHolder.screenshotLayout != null) {
                            currentHolder.screenshotLayout.setVisibility(View.GONE);
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {

        }
    };

    /**
     * Completion reloads the current page's URL on the same player.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            reloadVideo();
        }
    };

    /**
     * Errors are logged and answered the same way, by reloading the current URL.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int error, int extra) {
            LogUtil.getInstance().error("VideoShowActivity", "OnErrorListener, Error:" + error + ",extra:" + extra);
            reloadVideo();
            return false;
        }
    };

    /**
     * Builds the player only when none exists. Because releasePlayer nulls it, each playItem call
     * gets a freshly configured instance with the listeners above, looping, and software decoding.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            //初始化播放器
            mediaPlayer = new KSYMediaPlayer.Builder(this).build();
            mediaPlayer.setLooping(true);
            //设置监听事件
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setTimeout(5, 30);
            mediaPlayer.setBufferTimeMax(6000);
            mediaPlayer.setBufferSize(10000);
            mediaPlayer.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);
        }
    }

    /**
     * Hides the texture as well as pausing; resumePlayback makes it visible again.
     */
    private void pausePlayback() {
        LogUtil.getInstance().info("VideoShowActivity", "videoPlayPause");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (currentHolder != null) {
            if (currentHolder.playTexture != null) {
                currentHolder.playTexture.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * After stopping and releasing, the old page goes back to its screenshot with no play icon,
     * and userPaused resets so the next page plays by itself.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            LogUtil.getInstance().info("videoPlayRelease()");
            mediaPlayer.stop();
            mediaPlayer.release();
            if (currentHolder != null) {
                currentHolder.playIcon.setVisibility(View.GONE);
                currentHolder.screenshotLayout.setVisibility(View.VISIBLE);
            }
            userPaused = false;
        }
        mediaPlayer = null;
    }

    /**
     * Relies on currentHolder having been set by playItem whenever a player exists.
     */
    private void reloadVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.reload(currentHolder.playUrl, false);
        }
    }

    /**
     * If the TextureView lost its texture while hidden but the holder still keeps one, because the
     * destroyed callback returned false, it is put back before playback continues. Playback
     * restarts only when the user had not paused it.
     */
    private void resumePlayback() {
        LogUtil.getInstance().info("VideoShowActivity", "videoPlayResume");
        if (currentHolder != null) {
            if (currentHolder.playTexture != null) {
                currentHolder.playTexture.setVisibility(View.VISIBLE);
                if (!currentHolder.playTexture.isAvailable()) {
                    if (currentHolder.surfaceTexture != null) {
                        currentHolder.playTexture.setSurfaceTexture(currentHolder.surfaceTexture);
                    }
                }
            }
        }
        if (mediaPlayer != null) {
            if (!userPaused && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * An empty or missing page marks the end. Otherwise known ids are removed from the back so
     * indices stay valid. For example, 10 items with 3 known ids append 7, while 10 known ids
     * append none and set noMoreData. If new items arrived and the current page is still within
     * five of the end, the next page is requested at once.
     */
    private void appendVideos(VideoShowListResponse.VideoShowListData videoListData) {
        if (videoListData == null || videoListData.getList() == null || videoListData.getList().size() == 0) {
            noMoreData = true;
            adapter.notifyDataSetChanged();
            return;
        } else {
            List<VideoShowInfo> appendDataSource = videoListData.getList();
            int count = appendDataSource.size();
            for (int i = count - 1; i >= 0; i--) {
                if (dynamicIds.contains(appendDataSource.get(i).getDynamic_id())) {
                    appendDataSource.remove(i);
                }
            }
            for (int i = 0; i < appendDataSource.size(); i++) {
                dynamicIds.add(appendDataSource.get(i).getDynamic_id());
            }
            videoList.addAll(appendDataSource);
            if (appendDataSource.size() == 0) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }

            if (!noMoreData && startMode == 0 && (currentPosition >= (videoList.size() - 5))) {
                loadVideos();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Position to live holder, filled by instantiateItem and cleared by destroyItem and onDestroy.
     */
    private Map<Integer, ItemHolder> holderMap = new HashMap<>();

    /**
     * Caches the room info by uid, then binds it only if the holder still shows the position this
     * request was made for; failures just show a toast.
     */
    private void fetchRoomInfo(final ItemHolder holder, final String uid, final int position) {
        HashMap<String, String> paramsMap = CommonUtils.getAuthParams();
        paramsMap.put("touid", uid);
        RequestParams params = new RequestParams(paramsMap);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/space"), params,
                new ApiResponseHandler(ToUserRoomInfoResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse responseBase) {
                        if (responseBase.getResult() == 1) {
                            ToUserRoomInfoResponse.ToUserRoom roomInfo = ((ToUserRoomInfoResponse) responseBase).getData();
                            if (roomInfo != null) {
                                ToUserRoomInfoResponse.ToUserRoom temp = roomInfoMap.get(uid);
                                if (temp != null) {
                                    roomInfoMap.remove(uid);
                                }
                                roomInfoMap.put(uid, roomInfo);
                                if (position == holder.boundPosition) {
                                    bindRoomInfo(holder, position, roomInfo);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Releases the previous player first, then records the position before looking up the page, so
     * a missing page is not retried for the same settle. Preparation is asynchronous and the
     * prepared listener starts playback. If the surface does not exist yet,
     * onSurfaceTextureAvailable attaches it later.
     */
    private void playItem(ViewGroup pager, int position) {

        releasePlayer();

        currentIndex = position;

        View itemLayout = pager.findViewById(position);
        if (itemLayout == null) {
            return;
        }
        ItemHolder holder = (ItemHolder) itemLayout.getTag();
        VideoShowInfo info = videoList.get(currentIndex);
        LogUtil.getInstance().info("currentItem:" + position);
        if (holder != null && info != null) {
            currentHolder = holder;
            // The loading indicator stays visible until the info listener sees the first rendered
            // frame.
            loadingView.setVisibility(View.VISIBLE);
            currentHolder.playUrl = info.getVerfy_video();
            initPlayer();
            LogUtil.getInstance().info("mItemPlayUrl:" + currentHolder.playUrl);
            try {
                mediaPlayer.setDataSource(currentHolder.playUrl);
            } catch (IOException e) {
                LogUtil.getInstance().logException(e);
            }
            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                LogUtil.getInstance().logException(e);
            }
            if (currentHolder.surface != null) {
                mediaPlayer.setSurface(currentHolder.surface);
            }
        }
    }

    /**
     * Asks for confirmation, then posts the delete. On success the dynamic id goes back to the
     * caller as the activity result and the activity finishes.
     */
    private void deleteVideo(final String dynamicId) {
        final DefaultDialog confirmDialog = new DefaultDialog(this);
        confirmDialog.setMessage("确认删除这个小视频吗?");
        confirmDialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                HashMap<String, String> paramsMap = CommonUtils.getAuthParams();
                paramsMap.put("dynamic_id", dynamicId);
                RequestParams params = new RequestParams(paramsMap);
                String url = DomainConfig.getApiUrl("/feed/vshow/delete");
                HttpApiClient.postRequest(url, params, new ApiResponseHandler(
                        HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            CommonUtils.showToast("");
                            Intent data = new Intent();
                            data.putExtra("dynamic_id", dynamicId);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
            }
        });
        confirmDialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The share popup is built on first use and reused afterwards. Share data is passed to the
     * share handler only when the share config is present.
     */
    private void showShareDialog(final String roomId) {
        if (sharePopup == null) {
            sharePopup = new SharePopup(this, null, new SharePopup.ShareCallback() {
                @Override
                public void onShareData(int position, RoomShareResponse.RoomShare roomShare) {
                    if (roomShare != null && roomShare.getShareCfg() != null) {
                        ShareReporter.setShareState(ShareReporter.ShareState.VideoShow);
                        ShareBean shareBean = new ShareBean();
                        shareBean.setTargetUrl(roomShare.getShareUrl());
                        shareBean.setImageIconURL(roomShare.getShareCfg().getIcon());
                        shareBean.setShareContent(roomShare.getShareCfg().getContent());
                        shareBean.setShareTitle(roomShare.getShareCfg().getTitle());
                        shareBean.setImg(roomShare.getShareCfg().getImg());
                        if (shareHelper == null) {
                            shareHelper = new ShareHandler(VideoShowActivity.this);
                        }
                        shareHelper.share(shareBean, position);
                    }
                }

                @Override
                public String getRoomId() {
                    return roomId;
                }
            });
        }
        sharePopup.showAtBottom(viewPager);
    }

    /**
     * Without a network only a toast is shown. Otherwise the result listener on the shared
     * rechargeHelper is replaced for each call, and aVChatCheck runs the server check. Result 1
     * leaves any current room and launches the call, -5 opens the pay dialog, 12 shows
     * NoChatDialog, -10008 shows the message with a pay option, -10009 shows the real-name dialog,
     * and anything else toasts the message.
     */
    private void checkAndStartCall(final MediaType mediaType, final ToUserRoomInfoResponse.ToUserRoom roomInfo) {
        if (NetworkUtil.isNetAvailable(this)) {
            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse response) {
                    if (response == null) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    } else {
                        if (response.getResult() == 1) {
                            //通话逻辑
                            if (RoomManager.getInstance().isInRoom()) {
                                RoomManager.getInstance().leaveRoom(VideoShowActivity.this);
                            }
                            ImCheckResponse imres = (ImCheckResponse) response;
                            if (imres.getData() != null) {
                                AvChatLauncher.startAVChat(String.valueOf(roomInfo.getUid()), mediaType.getCode(), 1, imres.getData(), null);
                            }
                        } else if (response.getResult() == -5) {
                            JumpHelper.openPayDialog("1");
                        } else if (response.getResult() == 12) {
                            Dialog ft = new NoChatDialog(VideoShowActivity.this, mediaType);
                            ft.setCancelable(true);
                            ft.setCanceledOnTouchOutside(true);
                            ft.show();
                        } else if (response.getResult() == -10008) {
                            // The message dialog is created once and reused; each call refreshes
                            // its text and buttons.
                            if (dialog == null) {
                                dialog = new DefaultDialog(VideoShowActivity.this);
                                dialog.setCanceledOnTouchOutside(true);
                            }
                            dialog.setMessage(response.getMsg());
                            dialog.setPositiveButton("", v -> {
                                dialog.dismiss();
                                JumpHelper.openPayDialog("1");
                            });
                            dialog.setNegativeButton("", v -> dialog.dismiss());
                            dialog.show();
                        } else if (response.getResult() == -10009) {
                            RealnameAuthDialog realnameAuthDialog = new RealnameAuthDialog(VideoShowActivity.this);
                            realnameAuthDialog.show();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                }
            });
            // The dialog is handed to the check together with the target uid and media type.
            DelayedDialog dialog = DialogFactory.create(this, "", false);
            rechargeHelper.aVChatCheck(this, dialog, String.valueOf(roomInfo.getUid()), mediaType, null);
        } else {
            CommonUtils.showToast(getString(R.string.network_is_not_available));
        }
    }


    /**
     * On success this marks the user as followed and hides the follow button on this page and on
     * every live holder whose video has the same uid. The server message is shown whatever the
     * result.
     */
    private void followUser(final ItemHolder holder, final int position, final ToUserRoomInfoResponse.ToUserRoom roomInfo) {
        HashMap<String, String> paramsMap = CommonUtils.getAuthParams();
        paramsMap.put("follow_uid", roomInfo.getUid() + "");
        RequestParams params = new RequestParams(paramsMap);
        String url = DomainConfig.getApiUrl("/live/fans/follow");
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(
                ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse responseBase) {
                if (responseBase.getResult() == 1) {
                    roomInfo.setIsFollow(1);
                    holder.followButton.setVisibility(View.INVISIBLE);

                    if (videoList != null) {
                        for (int i = 0; i < videoList.size(); i++) {
                            if (videoList.get(i).getUid().equals(String.valueOf(roomInfo.getUid()))) {
                                roomInfo.setIsFollow(1);
                                ItemHolder tempHolder = holderMap.get(i);
                                if (tempHolder != null) {
                                    if (tempHolder.followButton != null) {
                                        tempHolder.followButton.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    }
                }
                CommonUtils.showToast(responseBase.getMsg());
            }
        });
    }
}
