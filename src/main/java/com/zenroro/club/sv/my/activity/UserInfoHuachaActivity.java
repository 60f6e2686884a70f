/*
 * Shows a user's profile page, which may be another user's or the viewer's own. The page has a
 * photo pager, identity and status rows, a voice intro player, medals, shared hobbies, answers,
 * tag groups, short video and feed previews, and a bottom bar for greeting, chatting or calling.
 * onCreate reads the target uid and builds the views. Each onResume calls loadUserInfo, whose
 * response is stored in userRoomInfo and drawn by bindUserInfo, which also starts the video and
 * feed list requests. Fields set while binding (friendState, videoHasMore, videoFreeCount,
 * greetFlag, callType) are read later by the list adapters and click handlers. Voice playback
 * keeps mediaPlayer, voicePaused and voicePausedPosition in step with a Chronometer and a frame
 * animation.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.PagePoint;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.HonorTag;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.bean.http.SweetCircleListResponse;
import com.zenroro.club.sv.bean.http.SweetCircleListResponse.SweetCircleListData;
import com.zenroro.club.sv.bean.http.UserVideoShowListResponse;
import com.zenroro.club.sv.bean.http.UserVideoShowListResponse.UserVideoShowListData;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.Answer;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.Photos;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.Table;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse.TableTag;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.msg.activity.MsgChatSettingActivity;
import com.zenroro.club.sv.my.view.AnswerAdapter;
import com.zenroro.club.sv.my.view.FlowLayout;
import com.zenroro.club.sv.my.view.GreetDialog;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;
import com.zenroro.club.sv.my.view.NoScrollListView;
import com.zenroro.club.sv.my.view.ObservableScrollView;
import com.zenroro.club.sv.my.view.ScrollListener;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import com.facebook.drawee.drawable.ScalingUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the header, section and bottom-bar views wired in initView, and
 * as the page listener of the photo pager.
 */
public class UserInfoHuachaActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Id of the user whose profile is shown, read from the "touid" extra. It is sent with every
     * request and compared with the current user to choose between the own-profile and visitor
     * layouts.
     */
    private String targetUid;
    /**
     * Value of the "from" extra. loadUserInfo sends it with the first request only and then clears
     * it.
     */
    private String fromSource;
    private View titleMenuView;
    private TextView titleText;
    private View backButton;
    private View moreButton;
    private View editButton;
    private ImageView backIcon, moreIcon, editIcon;
    private ObservableScrollView scrollView;
    private ImageView authPlayIcon;
    private ImageView appfaceAuthIcon;
    /**
     * True when the last bound profile has a verification video. onPageSelected uses it to bring
     * the play icon back when the first photo is selected again.
     */
    private boolean hasVerifyVideo = false;
    private TextView ageText, levelText, nicknameText, onlineTimeText, distanceText;
    private LinearLayout honorLayout;
    private View followButton;

    /**
     * At most this many videos are previewed. When the profile reports more, one blank item is
     * appended at this index and drawn as a view-all tile.
     */
    private static final int MAX_VIDEO_COUNT = 6;
    /**
     * Same limit for feed posts. A blank item at this index becomes the view-all tile when
     * feedCount is larger.
     */
    private static final int MAX_DYNAMIC_COUNT = 6;

    private View liveLayout;
    private TextView liveNumText;
    /**
     * Number of leading videos a limited viewer may open, taken from the list response's pnum.
     * Items at or past this index are treated as locked.
     */
    private int videoFreeCount;

    private View voiceShowLayout;
    private ImageView voiceShowPlayIcon;
    private Chronometer voiceShowTimer;
    private View voiceShowAnimView;
    private AnimationDrawable voiceShowAnimation;
    private MediaPlayer mediaPlayer;

    /**
     * True between a pause and the next completion, error or fresh start. It lets playVoice resume
     * the existing player instead of preparing the URL again.
     */
    private boolean voicePaused;
    /**
     * Played time at the moment of pausing, stored as a negative millisecond count. Adding it to
     * the current clock gives the Chronometer base to resume from.
     */
    private long voicePausedPosition;

    private View medalLayout, medalButton;
    private ImageView medalIcon;
    private TextView medalTitleText, medalInfoText;
    private View sameHobbyLayout;
    private FlowLayout sameHobbyFlow;

    private TextView numIdText;
    private TextView tradeText;
    private TextView featureText;
    private TextView introText;

    private View videoLayout, videoButton, dynamicLayout, dynamicButton;
    private View answerLayout;
    private NoScrollListView answerListView;
    private AnswerAdapter answerAdapter;
    private List<Answer> answerList = new ArrayList<Answer>();

    private View tagsLayout;
    /**
     * Rows and flows indexed by tag category in the order set in initView: sport, food, music,
     * book, travel, movie. bindUserInfo fills index i from entry i of the response's tag array.
     */
    private View[] tagItemLayouts = new View[6];
    private FlowLayout[] tagFlowLayouts = new FlowLayout[6];

    private TextView videoNumText, dynamicNumText;
    private RecyclerView videoRecyclerView, dynamicRecyclerView;
    private VideoShowAdapter videoAdapter;
    private List<VideoShowInfo> videoList = new ArrayList<VideoShowInfo>();
    private DynamicAdapter dynamicAdapter;
    private List<SweetCircleDynamic> dynamicList = new ArrayList<SweetCircleDynamic>();

    private View bottomMenu;

    private View toImLayout;
    private TextView toImText;
    private View toImAvLayout;
    private ImageView toImAvIcon;
    private TextView toImAvText;

    /**
     * Greeting state copied from the profile. 1 means a greeting can be sent, 0 means one was sent
     * and awaits a reply, and -1 opens chat and calls.
     */
    private int greetFlag;
    private int feedCount;
    private int videoCount;
    /**
     * 1 when the server limits which videos this viewer may open. It is reset to 0 locally once a
     * friend request succeeds.
     */
    private int videoHasMore;
    /**
     * 0 when the viewer is not a friend. This locks the feed previews and sends section taps to
     * the friend-request dialog. It is forced to 1 on one's own profile.
     */
    private int friendState;

    private ViewPager viewPager;
    private PhotoPagerAdapter photoPagerAdapter;
    private PagePoint pagePoint;
    private List<Photos> photoList = new ArrayList<Photos>();
    /**
     * Avatar URL passed in the intent. It is shown as the first pager photo until the profile
     * arrives, and used as the preview image for the first photo afterwards.
     */
    private String webAppface;
    /**
     * Call type offered by the bottom bar, set from the profile's realtime status. It is null when
     * no call may be started, and onClick then does nothing for the call button.
     */
    private MediaType callType = null;
    /**
     * Latest profile response. It is null until the first successful load, which is why click
     * handlers check it before use.
     */
    private ToUserRoomInfoResponse.ToUserRoom userRoomInfo;

    /**
     * Fetches only the first page of the target's feed posts and passes the data to bindDynamics
     * when the result code is 1. Other codes and network failures leave the current preview
     * untouched, with no toast.
     */
    private void loadDynamicList() {
        // The parameters from CommonUtils.getAuthParams are extended with the page number and the
        // target id as tuid.
        HashMap params = CommonUtils.getAuthParams();
        params.put("page", "1");
        params.put("tuid", "" + targetUid);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/fuserlist"), new RequestParams(params), new ApiResponseHandler(SweetCircleListResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse result) {
                if (result.getResult() == 1) {
                    SweetCircleListResponse listResponse = (SweetCircleListResponse) result;
                    bindDynamics(listResponse.getData());
                }
            }

        });
    }

    /**
     * Opens the dialog asking to become the target's close friend. On success a toast is shown and
     * refreshAfterFriend unlocks the previews in place, without reloading the profile.
     */
    private void showFriendRequestDialog() {
        // The dialog gets only a weak reference to this activity. The type value 1 is passed as
        // is.
        IntimacyTipsDialog intimacyTipsDialog = new IntimacyTipsDialog(new WeakReference<>(this), "" + targetUid, 1, new IntimacyTipsDialog.SendSuccessCallback() {
            @Override
            public void sendSuccess() {
                CommonUtils.showToast("恭喜你成为Ta的密友");
                refreshAfterFriend();
            }
        });
        intimacyTipsDialog.show();
    }

    /**
     * Fetches the first page of the target's video shows. A result of 1 with data goes to
     * bindVideoShows; any other result shows the server message as a toast.
     */
    private void loadVideoShowList() {
        HashMap params = CommonUtils.getAuthParams();
        params.put("page", "1");
        params.put("tuid", "" + targetUid);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/vshow/getuserlists"), new RequestParams(params), new ApiResponseHandler(UserVideoShowListResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse result) {
                if (result.getResult() == 1) {
                    UserVideoShowListResponse response = (UserVideoShowListResponse) result;
                    if (response.getData() != null) {
                        bindVideoShows(response.getData());
                    }
                } else {
                    CommonUtils.showToast(result.getMsg());
                }
            }

        });
    }

    /**
     * Creates the player and registers its three listeners only when none exists. Otherwise the
     * current instance is left as it is.
     */
    private void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    LogUtil.getInstance().debug("onPrepared");
                    // Runs once prepareAsync has finished. The Chronometer restarts from zero, the
                    // icon switches to stop, and playback and the animation begin together.
                    voiceShowTimer.setBase(SystemClock.elapsedRealtime());
                    voiceShowTimer.start();
                    voiceShowPlayIcon.setImageResource(R.drawable.userinfo_voice_show_stop_big);
                    mediaPlayer.start();
                    startVoiceAnimation();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    LogUtil.getInstance().debug("onCompletion");

                    // At the end of the clip the paused flag is cleared and the player is
                    // released. The next tap therefore builds a new player and plays the URL from
                    // the start.
                    voicePaused = false;
                    voiceShowTimer.stop();

                    voiceShowPlayIcon.setImageResource(R.drawable.userinfo_voice_show_play_big);
                    releaseMediaPlayer();
                    stopVoiceAnimation();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener next, which
                    // resets the icon and releases the player. This handler itself only stops the
                    // timer and animation and shows a toast.
                    LogUtil.getInstance().error("OnErrorListener:" + what + " " + extra);
                    CommonUtils.showToast("播放失败");

                    voiceShowTimer.stop();
                    stopVoiceAnimation();

                    voicePaused = false;
                    return false;
                }
            });
        }
    }

    private void startVoiceAnimation() {
        // The animation is read from the view's background on every start. A view without a
        // background yields null, and nothing is started.
        voiceShowAnimation = (AnimationDrawable) voiceShowAnimView.getBackground();
        if (voiceShowAnimation!=null){
            voiceShowAnimation.start();
        }
    }

    private void refreshAfterFriend() {
        // Marks the viewer as a friend and drops the video limit, then rebinds both preview lists
        // so their convert methods hide the lock overlays. Nothing is fetched again here.
        friendState = 1;
        videoHasMore = 0;
        videoAdapter.notifyDataSetChanged();
        dynamicAdapter.notifyDataSetChanged();
    }

    /**
     * Draws every section from userRoomInfo and does nothing while it is null. Because it runs
     * after every successful load, each branch both shows and hides its views, undoing what an
     * earlier bind set. It also starts the video and feed list requests when their counts are
     * positive.
     */
    private void bindUserInfo() {
        if (userRoomInfo != null) {
            appfaceAuthIcon.setVisibility(View.VISIBLE);

            // Only status 1 gets the completed badge; any other value shows the not-verified icon.
            // The click handler, by contrast, treats 1 and 2 alike.
            if (userRoomInfo.getRealpersonverify() == 1) {
                appfaceAuthIcon.setImageResource(R.drawable.appface_auth_complete);
            } else {
                appfaceAuthIcon.setImageResource(R.drawable.appface_auth_none);

            }

            // The pager list is rebuilt from scratch. With no photos it falls back to one item
            // holding the avatar URL, so the pager has at least one page after a bind.
            photoList.clear();
            List<Photos> userPhotos = userRoomInfo.getPhoto();
            if (userPhotos != null && userPhotos.size() > 0) {
                photoList.addAll(userPhotos);
            } else {
                // This local holds the profile's avatar. The field of the same name, set from the
                // intent, is not changed here.
                String webAppface = userRoomInfo.getAppface();
                Photos photo = new Photos();
                photo.setImg_url(webAppface);
                photoList.add(photo);
            }

            // The dots are reset to the first page. notifyDataSetChanged recreates every page
            // because the adapter returns POSITION_NONE.
            pagePoint.setPointCount(photoList.size());
            pagePoint.setPointSelected(0);
            photoPagerAdapter.notifyDataSetChanged();

            titleText.setText(userRoomInfo.getNickname());
            nicknameText.setText(userRoomInfo.getNickname());

            // When the honor object carries a color string, it is parsed as an Android color for
            // the nickname. Otherwise the default dark gray resource is used.
            if (userRoomInfo.getHonor() != null && !TextUtils.isEmpty(userRoomInfo.getHonor().getColor())) {
                nicknameText.setTextColor(Color.parseColor(userRoomInfo.getHonor().getColor()));
            } else {
                nicknameText.setTextColor(getResources().getColor(R.color.black_light_333333));
            }

            CommonUtils.setLevelByGender(levelText, userRoomInfo.getSex(), userRoomInfo.getWealthLevel(), userRoomInfo.getCharmLevel());
            CommonUtils.setSexBackground(ageText, userRoomInfo.getSex(), userRoomInfo.getAge());

            // One icon is added per honor, 15 dp high and half the honor's width in dp wide, with
            // a 7 dp gap. For example, a width of 60 gives a 30 dp icon. Old icons are removed
            // first so repeated binds do not pile up.
            if (userRoomInfo.getHonor() != null && userRoomInfo.getHonor().getU() != null && userRoomInfo.getHonor().getU().size() > 0) {
                honorLayout.setVisibility(View.VISIBLE);
                honorLayout.removeAllViews();
                for (HonorRoom element : userRoomInfo.getHonor().getU()) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(element.getWidth() / 2), ScreenUtil.dip2px(15));
                    params.rightMargin = ScreenUtil.dip2px(7);
                    ImageView honorIcon = new ImageView(this);
                    honorIcon.setLayoutParams(params);
                    honorIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Glide.with(getApplicationContext()).load(DomainConfig.getHonorImageUrl("user", element.getHid())).into(honorIcon);

                    honorLayout.addView(honorIcon);
                }
            } else {
                honorLayout.setVisibility(View.GONE);
            }

            // On one's own profile the distance is fixed at 0m rather than formatted from the
            // server's distance and location.
            if (UserManager.getInstance().isSelf(targetUid)) {
                distanceText.setText("0m");
            } else {
                String distanceStr = CommonUtils.formatDistance(userRoomInfo.getDistance(), userRoomInfo.getLocation());
                distanceText.setText(distanceStr);
            }

            // For a visible user, an active-time text of five or more characters is shown in gray
            // without its last two characters; a 6-character text shows its first 4. A shorter
            // text counts as online and shows the green label. Invisible users get the red label
            // whatever the time.
            String activeTime = CommonUtils.formatActiveTime(userRoomInfo.getBeforeSecond());

            if (userRoomInfo.getInvisible() == 0) {
                if (activeTime.length() >= 5) {
                    onlineTimeText.setText(activeTime.substring(0, activeTime.length() - 2));
                    onlineTimeText.setTextColor(getResources().getColor(R.color.gray_99));
                } else {
                    onlineTimeText.setTextColor(getResources().getColor(R.color.color_07da66));
                    onlineTimeText.setText("在线");
                }
            } else {
                onlineTimeText.setTextColor(getResources().getColor(R.color.red));
                onlineTimeText.setText("隐身");
            }

            // The follow button appears only for other users who are not yet followed. INVISIBLE
            // rather than GONE keeps its space in the row.
            if (userRoomInfo.getIsFollow() == 0 && !UserManager.getInstance().isSelf(targetUid)) {
                followButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.INVISIBLE);
            }

            // A user who is live shows the viewer count and hides the voice intro, even when the
            // profile carries one.
            if (userRoomInfo.getIsLive() == 1) {
                liveNumText.setText(String.valueOf(userRoomInfo.getViewnum() + "人正在观看"));
                liveLayout.setVisibility(View.VISIBLE);
                voiceShowLayout.setVisibility(View.GONE);
            } else {
                liveLayout.setVisibility(View.GONE);
                // The voice intro needs both a URL and a positive duration. The layout's tag keeps
                // the last bound URL, so a refresh with the same URL leaves the Chronometer alone
                // instead of resetting it during playback.
                if (userRoomInfo.getVoiceintro() != null && !TextUtils.isEmpty(userRoomInfo.getVoiceintro().getUrl()) && userRoomInfo.getVoiceintro().getDuration() > 0) {
                    String lastUrl = (String) voiceShowLayout.getTag();
                    String newUrl = userRoomInfo.getVoiceintro().getUrl();

                    if (!TextUtils.isEmpty(lastUrl) && lastUrl.equals(newUrl)) {
                        //不需要重绘
                        voiceShowLayout.setVisibility(View.VISIBLE);
                    } else {
                        voiceShowLayout.setVisibility(View.VISIBLE);
                        voiceShowLayout.setTag(newUrl);
                        // A stopped Chronometer displays the time since its base. A base of now
                        // minus the duration therefore shows the clip length, with the duration
                        // read as milliseconds.
                        voiceShowTimer.setBase(SystemClock.elapsedRealtime() - userRoomInfo.getVoiceintro().getDuration());
                    }
                } else {
                    voiceShowLayout.setVisibility(View.GONE);
                    liveLayout.setVisibility(View.GONE);
                }
            }

            // Shared hobbies are shown only on other users' profiles. They are rebuilt on each
            // bind as inflated text views in the flow layout.
            if (!UserManager.getInstance().isSelf(targetUid) && userRoomInfo.getSame_hobby() != null && userRoomInfo.getSame_hobby().size() > 0) {
                sameHobbyLayout.setVisibility(View.VISIBLE);
                sameHobbyFlow.removeAllViews();
                int loop = userRoomInfo.getSame_hobby().size();
                for (int i = 0; i < loop; ++i) {
                    TextView textView = (TextView) this.getLayoutInflater().inflate(R.layout.skill_textview_mixiong, sameHobbyFlow, false);
                    textView.setText(userRoomInfo.getSame_hobby().get(i));
                    sameHobbyFlow.addView(textView);
                }
            } else {
                sameHobbyLayout.setVisibility(View.GONE);
            }

            // The numeric id is always written, even when other fields are missing.
            numIdText.setText(String.valueOf(userRoomInfo.getNumid()));

            // A missing trade or trade name shows a fixed placeholder text.
            if (userRoomInfo.getTrade() != null && !TextUtils.isEmpty(userRoomInfo.getTrade().getName())) {
                tradeText.setText(userRoomInfo.getTrade().getName());
            } else {
                tradeText.setText("未知");
            }

            if (!TextUtils.isEmpty(userRoomInfo.getIntro())) {
                introText.setText(userRoomInfo.getIntro());
            } else {
                introText.setText("");
            }

            // Skill names are joined, each followed by two spaces. With no skills the previous
            // text is kept, since there is no else branch.
            if (userRoomInfo.getSkills() != null && userRoomInfo.getSkills().size() > 0) {
                StringBuilder featureBuilder = new StringBuilder();
                for (Skill element : userRoomInfo.getSkills()) {
                    featureBuilder.append(element.getName());
                    featureBuilder.append("  ");
                }
                featureText.setText(featureBuilder.toString());
            }

            // A new AnswerAdapter is created over the shared answerList on each bind that has
            // answers.
            List<Answer> answerInfoList = userRoomInfo.getAnswer();
            if (answerInfoList != null && answerInfoList.size() > 0) {
                answerLayout.setVisibility(View.VISIBLE);
                answerList.clear();
                answerList.addAll(answerInfoList);
                answerAdapter = new AnswerAdapter(UserInfoHuachaActivity.this, answerList);
                answerListView.setAdapter(answerAdapter);
            } else {
                answerLayout.setVisibility(View.GONE);
            }
            // The tag section starts hidden and is shown as soon as any category has tags.
            // Category i fills tagFlowLayouts[i]; an empty category hides only its own row.
            TableTag[] tags = userRoomInfo.getTag();
            tagsLayout.setVisibility(View.GONE);
            if (tags != null && tags.length > 0) {
                for (int index = 0; index < tags.length; index++) {
                    List<Table> tableList = tags[index].getTags();
                    if (tableList != null && tableList.size() > 0) {
                        tagFlowLayouts[index].removeAllViews();
                        tagsLayout.setVisibility(View.VISIBLE);
                        tagItemLayouts[index].setVisibility(View.VISIBLE);
                        for (Table tag : tableList) {
                            TextView textView = (TextView) this.getLayoutInflater().inflate(R.layout.skill_textview_mixiong, tagFlowLayouts[index], false);
                            textView.setText(tag.getName());
                            tagFlowLayouts[index].addView(textView);
                        }
                    } else {
                        tagItemLayouts[index].setVisibility(View.GONE);
                    }
                }
            }

            // 认证
            if (!TextUtils.isEmpty(userRoomInfo.getVerfy_video())) {
                // When a verification video exists, its play icon gets a new listener on each
                // bind. If a live room is active, a dialog asks first, and confirming leaves the
                // room before the video opens; otherwise the video opens directly.
                hasVerifyVideo = true;
                authPlayIcon.setVisibility(View.VISIBLE);
                authPlayIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RoomManager.getInstance().isLiving()) {
                            final DefaultDialog popDialog = new DefaultDialog(UserInfoHuachaActivity.this);
                            popDialog.setCanceledOnTouchOutside(true);
                            popDialog.setMessage("查看视频将切断直播，是否继续");
                            String positiveText = getResources().getString(R.string.btn_ok);
                            popDialog.setPositiveButton(positiveText, v -> {
                                RoomManager.getInstance().leaveRoom(UserInfoHuachaActivity.this);

                                JumpHelper.openVideoPlay(UserInfoHuachaActivity.this, userRoomInfo.getVerfy_video());
                                popDialog.dismiss();
                            });
                            String negativeText = getResources().getString(R.string.btn_cancel);
                            popDialog.setNegativeButton(negativeText, v -> popDialog.dismiss());
                            popDialog.show();
                        } else {
                            JumpHelper.openVideoPlay(UserInfoHuachaActivity.this, userRoomInfo.getVerfy_video());
                        }
                    }
                }));
            } else {
                hasVerifyVideo = false;
                authPlayIcon.setVisibility(View.GONE);
            }

            // Only the first medal is drawn with its icon and title. The info line gives the total
            // number of medals.
            if (userRoomInfo.getHonor() != null && userRoomInfo.getHonor().getMedal() != null && userRoomInfo.getHonor().getMedal().size() > 0) {
                medalLayout.setVisibility(View.VISIBLE);

                HonorTag medalTag = userRoomInfo.getHonor().getMedal().get(0);
                Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.getHonorImageUrl("medal", medalTag.getHid())).into(medalIcon);
                medalTitleText.setText(medalTag.getTitle());
                medalInfoText.setText(String.valueOf("共" + userRoomInfo.getHonor().getMedal().size() + "项荣誉"));
            } else {
                medalLayout.setVisibility(View.GONE);
            }

            // The bottom bar is built only for other users; on one's own profile it stays hidden
            // as set by initData. greet_flg picks one of three layouts, and greetFlag keeps the
            // value for onClick.
            if (!UserManager.getInstance().isSelf(targetUid)) {
                bottomMenu.setVisibility(View.VISIBLE);
                greetFlag = userRoomInfo.getGreet_flg();
                // State 1 uses a single padded greet button with its icon. State 0 uses the same
                // button in gray with no icon and a text saying a reply is awaited.
                if (userRoomInfo.getGreet_flg() == 1) {
                    bottomMenu.setPadding(ScreenUtil.dip2px(40), 0, ScreenUtil.dip2px(40), 0);
                    toImLayout.setVisibility(View.GONE);
                    toImAvIcon.setVisibility(View.VISIBLE);
                    toImAvText.setText("和TA打招呼");
                    toImAvIcon.setImageResource(R.drawable.userinfo_p2p_greet_icon);
                    toImAvLayout.setBackgroundResource(R.drawable.userinfo_p2p_live_bg);
                } else if (userRoomInfo.getGreet_flg() == 0) {
                    bottomMenu.setPadding(ScreenUtil.dip2px(40), 0, ScreenUtil.dip2px(40), 0);
                    toImLayout.setVisibility(View.GONE);
                    toImAvIcon.setVisibility(View.GONE);
                    toImAvText.setText("已打过招呼，TA回复后即可畅聊");
                    toImAvLayout.setBackgroundResource(R.drawable.userinfo_p2p_gray_bg);
                } else if (userRoomInfo.getGreet_flg() == -1) {
                    // State -1 shows the chat button. A muted viewer gets only chat, widened to
                    // 140 dp. In that case callType is not set here, but the call button is
                    // hidden.
                    bottomMenu.setPadding(0, 0, 0, 0);
                    toImLayout.setVisibility(View.VISIBLE);
                    toImAvIcon.setVisibility(View.VISIBLE);
                    if (UserManager.getInstance().isMuted()) {
                        toImAvLayout.setVisibility(View.GONE);
                        toImText.setText("聊天");
                        toImLayout.getLayoutParams().width = ScreenUtil.dip2px(140);
                    } else {
                        // Realtime status 1 offers a video call and 2 a voice call; either adds
                        // the price message when one is present. Status 3 shows a gray
                        // friends-only button and clears callType. Any other value keeps the
                        // earlier text and callType.
                        if (userRoomInfo.getRealtime_status() == 1) {
                            if (!TextUtils.isEmpty(userRoomInfo.getVideo_price_msg())) {
                                toImAvText.setText(String.valueOf("视频聊  " + userRoomInfo.getVideo_price_msg()));
                            } else {
                                toImAvText.setText("视频聊");
                            }
                            toImAvIcon.setImageResource(R.drawable.userinfo_p2p_video_icon);
                            toImAvLayout.setBackgroundResource(R.drawable.userinfo_p2p_video_bg);
                            callType = MediaType.VIDEO;
                        } else if (userRoomInfo.getRealtime_status() == 2) {
                            if (!TextUtils.isEmpty(userRoomInfo.getVideo_price_msg())) {
                                toImAvText.setText(String.valueOf("语音聊  " + userRoomInfo.getVideo_price_msg()));
                            } else {
                                toImAvText.setText("语音聊");
                            }
                            toImAvIcon.setImageResource(R.drawable.userinfo_p2p_audio_icon);
                            toImAvLayout.setBackgroundResource(R.drawable.userinfo_p2p_video_bg);
                            callType = MediaType.AUDIO;
                        } else if (userRoomInfo.getRealtime_status() == 3) {
                            toImAvText.setText("仅接受与密友视频聊");
                            toImAvIcon.setImageResource(R.drawable.userinfo_p2p_gray_icon);
                            toImAvLayout.setBackgroundResource(R.drawable.userinfo_p2p_gray_bg);
                            callType = null;
                        }
                        toImAvLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Each count decides whether its preview section is shown and fetched. A zero count
            // hides the section and sends no request.
            videoCount = userRoomInfo.getVshowNum();

            if (videoCount > 0) {
                videoLayout.setVisibility(View.VISIBLE);
                videoNumText.setText(String.valueOf(videoCount));
                loadVideoShowList();
            } else {
                videoLayout.setVisibility(View.GONE);
            }
            feedCount = userRoomInfo.getFeedNum();

            // friendState is taken from the profile, except on one's own profile where it is
            // forced to 1 so nothing is locked.
            friendState = UserManager.getInstance().isSelf(targetUid) ? 1 : userRoomInfo.getIsfriend();

            if (feedCount > 0) {
                dynamicLayout.setVisibility(View.VISIBLE);
                dynamicNumText.setText(String.valueOf(feedCount));
                loadDynamicList();
            } else {
                dynamicLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the frame animation if one was started. It is safe to call before any playback,
     * because the field is then null.
     */
    private void stopVoiceAnimation() {
        if (voiceShowAnimation!=null){
            voiceShowAnimation.stop();
        }
    }

    /**
     * Pauses only a player that is actually playing, and reports whether it did; this lets one tap
     * in playVoice act as a toggle. The played time is saved as a negative offset, so a clip
     * started 4000 ms ago stores -4000.
     */
    private boolean pauseVoice() {
        boolean isPlaying = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            voicePaused = true;
            mediaPlayer.pause();
            stopVoiceAnimation();

            voicePausedPosition = 0 - (SystemClock.elapsedRealtime() - voiceShowTimer.getBase());
            voiceShowTimer.stop();
            voiceShowPlayIcon.setImageResource(R.drawable.userinfo_voice_show_play_big);
            isPlaying = true;
        }

        return isPlaying;
    }

    /**
     * Releases the native player and clears the field. initMediaPlayer will then build a new one
     * on the next fresh play.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * Sets up the parts that do not depend on the network. The follow button and bottom bar stay
     * hidden until bindUserInfo decides, and one's own profile shows the edit button instead of
     * the more button.
     */
    private void initData() {
        followButton.setVisibility(View.INVISIBLE);
        bottomMenu.setVisibility(View.GONE);

        if (UserManager.getInstance().isSelf(targetUid)) {
            moreButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);

            distanceText.setText("0m");
        } else {
            moreButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds every view, wires the clicks, and builds the pager and both preview lists. It must run
     * before initData and any bind, since those use the fields set here. The scroll listener reads
     * viewPager, which is assigned further down, so it relies on scrolling only starting after
     * this method returns.
     */
    public void initView() {
        scrollView = (ObservableScrollView) findViewById(R.id.activity_userinfo_scrollView);
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.activity_userinfo_parent);
        scrollView.setOnScrollChangedListener(new ScrollListener() {
            @Override
            public void onScrollStateChanged(boolean flag) {

            }

            @Override
            public void onScrollChanged(int y, int oldy) {
                // Once the scroll offset reaches the pager's height, the title bar gets its solid
                // background, shows the nickname, and switches to the second icon set. Above that
                // it is transparent. With a 900 px pager, y = 900 already selects the solid style.
                if (y - viewPager.getHeight() >= 0) {
                    titleMenuView.setBackgroundColor(getResources().getColor(R.color.main_title_bg));

                    backIcon.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
                    titleText.setVisibility(View.VISIBLE);
                    moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.chat_more));
                    editIcon.setImageDrawable(getResources().getDrawable(R.drawable.my_chat_more));
                } else {
                    titleMenuView.setBackgroundColor(getResources().getColor(R.color.transparent_background));

                    backIcon.setImageDrawable(getResources().getDrawable(R.drawable.lile_viewpage_back));
                    titleText.setVisibility(View.GONE);
                    moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.lile_viewpage_icon));
                    editIcon.setImageDrawable(getResources().getDrawable(R.drawable.userinfo_edit));
                }
            }

            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {

            }
        });

        titleMenuView = findViewById(R.id.activity_userinfo_title_menu);
        titleText = (TextView) findViewById(R.id.activity_userinfo_title_text);
        backButton = findViewById(R.id.activity_userinfo_back_btn);
        backIcon = (ImageView) findViewById(R.id.activity_userinfo_back_icon);
        moreButton = findViewById(R.id.activity_userinfo_more_btn);
        moreIcon = (ImageView) findViewById(R.id.activity_userinfo_more_icon);
        editButton = findViewById(R.id.activity_userinfo_edit_btn);
        editIcon = (ImageView) findViewById(R.id.activity_userinfo_edit_icon);

        // Clicks are wrapped by DotOnclickListener and end in this activity's onClick, which
        // dispatches on the view id.
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        moreButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        editButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        viewPager = (ViewPager) findViewById(R.id.activity_userinfo_viewpager);

        // Seeds the pager with the avatar from the intent so a photo appears before the profile
        // arrives. bindUserInfo later replaces the whole list.
        if (!TextUtils.isEmpty(webAppface)) {
            Photos photo = new Photos();
            photo.setImg_url(webAppface);
            photoList.add(photo);
        }

        photoPagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(photoPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        pagePoint = (PagePoint) findViewById(R.id.activity_userinfo_picture_point);

        authPlayIcon = (ImageView) findViewById(R.id.activity_userinfo_auth_play_img);

        appfaceAuthIcon = (ImageView) findViewById(R.id.activity_userinfo_appface_auth);
        appfaceAuthIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        followButton = findViewById(R.id.activity_userinfo_follow_btn);
        followButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        liveLayout = findViewById(R.id.activity_userinfo_live_layout);
        liveNumText = (TextView) findViewById(R.id.activity_userinfo_live_num);
        liveLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        nicknameText = (TextView) findViewById(R.id.activity_userinfo_nickname);

        ageText = (TextView) findViewById(R.id.activity_userinfo_age);
        levelText = (TextView) findViewById(R.id.activity_userinfo_level);
        honorLayout = (LinearLayout) findViewById(R.id.activity_userinfo_honor);
        distanceText = (TextView) findViewById(R.id.activity_userinfo_distance);
        onlineTimeText = (TextView) findViewById(R.id.activity_userinfo_time);

        voiceShowLayout = findViewById(R.id.activity_userinfo_voice_show_layout);
        voiceShowLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        voiceShowPlayIcon = (ImageView) findViewById(R.id.activity_userinfo_voice_show_play);
        voiceShowTimer = (Chronometer) findViewById(R.id.activity_userinfo_voice_show_length);
        voiceShowAnimView = findViewById(R.id.activity_userinfo_voice_show_play_anim);
        voiceShowLayout.setVisibility(View.GONE);

        medalLayout = findViewById(R.id.activity_userinfo_medal_layout);
        medalButton = findViewById(R.id.activity_userinfo_medal_btn);
        medalButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        medalIcon = (ImageView) findViewById(R.id.activity_userinfo_medal_icon);
        medalTitleText = (TextView) findViewById(R.id.activity_userinfo_medal_title);
        medalInfoText = (TextView) findViewById(R.id.activity_userinfo_medal_info);

        sameHobbyLayout = findViewById(R.id.activity_userinfo_same_hobby_layout);
        sameHobbyFlow = (FlowLayout) findViewById(R.id.activity_userinfo_same_hobby_icon_layout);

        numIdText = (TextView) findViewById(R.id.activity_userinfo_numid);
        tradeText = (TextView) findViewById(R.id.activity_userinfo_trade);
        featureText = (TextView) findViewById(R.id.activity_userinfo_feature);
        introText = (TextView) findViewById(R.id.activity_userinfo_intro);

        videoLayout = findViewById(R.id.activity_userinfo_video_layout);

        videoButton = findViewById(R.id.activity_userinfo_video_btn);
        videoNumText = (TextView) findViewById(R.id.activity_userinfo_video_num);
        videoRecyclerView = (RecyclerView) findViewById(R.id.activity_userinfo_video_listview);
        LinearLayoutManager videoLayoutManager = new LinearLayoutManager(UserInfoHuachaActivity.this);
        videoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoRecyclerView.setLayoutManager(videoLayoutManager);
        // Both preview lists scroll horizontally and share one item layout. The adapters read
        // friendState and the limit fields when they draw.
        videoAdapter = new VideoShowAdapter(R.layout.userinfo_video_item_layout, videoList);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!DoubleUtils.isFastDoubleClick()) {
                    // the item after the shown ones opens the full list
                    if (position == MAX_VIDEO_COUNT) {
                        // For the view-all tile, non-friends get the friend dialog and friends
                        // open the detail list of videos for this user.
                        if (friendState == 0) {
                            showFriendRequestDialog();
                        } else {
                            Intent intent = new Intent(UserInfoHuachaActivity.this, UserInfoDetailActivity.class);
                            intent.putExtra("type", "video");
                            intent.putExtra("touid", "" + targetUid);
                            startActivity(intent);
                        }
                    } else {
                        // An item counts as locked when the limit is on and its index is at or
                        // past the free count; tapping it asks for friendship. Otherwise the
                        // player receives only the free items under a limit, or the whole list
                        // without one. For example, with pnum 2 and the limit on, tapping item 1
                        // passes 2 items and starts at index 1.
                        if (videoHasMore == 1 && position >= videoFreeCount) {
                            showFriendRequestDialog();
                        } else {
                            List<VideoShowInfo> newList = new ArrayList<VideoShowInfo>();
                            if (videoHasMore == 1) {
                                int loop = videoList.size();
                                for (int i = 0; i < loop; ++i) {
                                    if (i < videoFreeCount) {
                                        newList.add(videoList.get(i));
                                    }
                                }
                            } else {
                                newList.addAll(videoList);
                            }
                            JumpHelper.openVideoShowToUser(UserInfoHuachaActivity.this, newList, position, "" + targetUid, videoHasMore);
                        }
                    }
                }
            }
        });
        videoRecyclerView.setAdapter(videoAdapter);

        dynamicLayout = findViewById(R.id.activity_userinfo_dynamic_layout);
        dynamicButton = findViewById(R.id.activity_userinfo_dynamic_btn);
        dynamicNumText = (TextView) findViewById(R.id.activity_userinfo_dynamic_num);
        dynamicRecyclerView = (RecyclerView) findViewById(R.id.activity_userinfo_dynamic_listview);
        LinearLayoutManager dynamicLayoutManager = new LinearLayoutManager(UserInfoHuachaActivity.this);
        dynamicLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicRecyclerView.setLayoutManager(dynamicLayoutManager);
        dynamicAdapter = new DynamicAdapter(R.layout.userinfo_video_item_layout, dynamicList);
        dynamicRecyclerView.setAdapter(dynamicAdapter);

        videoButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        dynamicButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        dynamicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!DoubleUtils.isFastDoubleClick()) {
                    // In the feed preview, both the view-all tile and the other items lead to the
                    // detail list of feed posts. Non-friends get the friend dialog instead.
                    if (position == MAX_DYNAMIC_COUNT) {
                        if (friendState == 0) {
                            showFriendRequestDialog();
                        } else {
                            Intent intent = new Intent(UserInfoHuachaActivity.this, UserInfoDetailActivity.class);
                            intent.putExtra("type", "dynamic");
                            intent.putExtra("touid", "" + targetUid);
                            startActivity(intent);
                        }
                    } else {
                        if (friendState == 0) {
                            showFriendRequestDialog();
                        } else {
                            if (videoHasMore == 1 && position >= videoFreeCount) {
                                showFriendRequestDialog();
                            } else {
                                Intent intent = new Intent(UserInfoHuachaActivity.this, UserInfoDetailActivity.class);
                                intent.putExtra("type", "dynamic");
                                intent.putExtra("touid", "" + targetUid);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        answerLayout = findViewById(R.id.activity_userinfo_answer_layout);
        answerListView = (NoScrollListView) findViewById(R.id.activity_userinfo_answer_list);

        tagsLayout = findViewById(R.id.userinfo_tag_layout);
        // The order of these lookups fixes which response tag category maps to which row.
        tagItemLayouts[0] = findViewById(R.id.activity_userinfo_tag_sport_layout);
        tagItemLayouts[1] = findViewById(R.id.activity_userinfo_tag_food_layout);
        tagItemLayouts[2] = findViewById(R.id.activity_userinfo_tag_music_layout);
        tagItemLayouts[3] = findViewById(R.id.activity_userinfo_tag_book_layout);
        tagItemLayouts[4] = findViewById(R.id.activity_userinfo_tag_travel_layout);
        tagItemLayouts[5] = findViewById(R.id.activity_userinfo_tag_movie_layout);
        tagFlowLayouts[0] = (FlowLayout) findViewById(R.id.activity_userinfo_tag_sport);
        tagFlowLayouts[1] = (FlowLayout) findViewById(R.id.activity_userinfo_tag_food);
        tagFlowLayouts[2] = (FlowLayout) findViewById(R.id.activity_userinfo_tag_music);
        tagFlowLayouts[3] = (FlowLayout) findViewById(R.id.activity_userinfo_tag_book);
        tagFlowLayouts[4] = (FlowLayout) findViewById(R.id.activity_userinfo_tag_travel);
        tagFlowLayouts[5] = (FlowLayout) findViewById(R.id.activity_userinfo_tag_movie);

        bottomMenu = findViewById(R.id.activity_userinfo_bottom_menu);

        toImLayout = findViewById(R.id.activity_userinfo_to_im);
        toImText = (TextView) findViewById(R.id.activity_userinfo_to_im_text);
        toImAvLayout = findViewById(R.id.activity_userinfo_to_im_av);
        toImAvIcon = (ImageView) findViewById(R.id.activity_userinfo_to_im_av_icon);
        toImAvText = (TextView) findViewById(R.id.activity_userinfo_to_im_av_text);

        toImLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        toImAvLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Code 2 comes from the album editor opened by the edit button. The pager is emptied,
            // including the intent avatar, and refilled by the reload in onResume.
            if (requestCode == 2) {
                photoList.clear();
                webAppface = null;
                photoPagerAdapter.notifyDataSetChanged();
            } else if (requestCode == 101) {
                if (data != null) {
                    String dynamicID = data.getStringExtra("msg");
                    int position = data.getIntExtra("position", -1);
                }
            } else if (requestCode == 110) {
                // Code 110 returns a new post. The count shown is one more than the last bound
                // feedCount, and the preview is fetched again.
                if (data != null) {
                    SweetCircleDynamic newDynamic = (SweetCircleDynamic) data.getSerializableExtra("new_dynamic");
                    if (newDynamic != null) {
                        dynamicLayout.setVisibility(View.VISIBLE);
                        dynamicNumText.setText(String.valueOf(feedCount + 1));
                        loadDynamicList();
                    }
                }
            } else if (requestCode == 30001) {
                // Codes 30001 and 30002 act only on one's own profile. The first refetches the
                // videos.
                if (UserManager.getInstance().isSelf(targetUid)) {
                    loadVideoShowList();
                }
            } else if (requestCode == 30002) {
                if (UserManager.getInstance().isSelf(targetUid)) {
                    // The second removes the video whose dynamic id came back, through the adapter
                    // so the list and the display stay in step. Only the first match is removed.
                    String dynamicId = data.getStringExtra("dynamic_id");
                    if (dynamicId != null) {
                        int loop = videoList.size();
                        for (int index = 0; index < loop; index++) {
                            if (dynamicId.equals(videoList.get(index).getDynamic_id())) {
                                videoAdapter.remove(index);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case handles one view registered in initView. The video and feed buttons use the
        // same friendship check as the view-all tiles.
        switch (v.getId()) {
            case R.id.activity_userinfo_back_btn:
                finish();
                break;
            case R.id.activity_userinfo_dynamic_btn: {
                if (friendState == 0) {
                    showFriendRequestDialog();
                } else {
                    Intent intent = new Intent(UserInfoHuachaActivity.this, UserInfoDetailActivity.class);
                    intent.putExtra("type", "dynamic");
                    intent.putExtra("touid", "" + targetUid);
                    startActivity(intent);
                }
            }
            break;
            case R.id.activity_userinfo_edit_btn: {
                // The album editor is opened for a result with code 2, which onActivityResult
                // handles.
                Intent intent = new Intent(UserInfoHuachaActivity.this, EditUserAlbumActivity.class);
                intent.putExtra("from", "userinfo");
                startActivityForResult(intent, 2);
            }
            break;
            case R.id.activity_userinfo_follow_btn: {
                // Following needs a non-empty target id. The result updates the button in
                // followUser's callback.
                if (!TextUtils.isEmpty(targetUid)) {
                    followUser();
                }
            }
            break;
            case R.id.activity_userinfo_live_layout: {
                // The room entry is built from the profile. The room id is the user's uid, and the
                // avatar serves as both face and room background.
                if (userRoomInfo != null) {
                    HallMasterData item = new HallMasterData();
                    item.setPull_stream(userRoomInfo.getPullStream());
                    item.setRoomid(userRoomInfo.getUid());
                    item.setAppface(userRoomInfo.getAppface());
                    item.setRoombg(userRoomInfo.getAppface());
                    item.setNumid(userRoomInfo.getNumid());
                    item.setNickname(userRoomInfo.getNickname());
                    item.setChatRoomid(userRoomInfo.getChatRoomid());

                    JumpHelper.openRoom(new WeakReference<Context>(UserInfoHuachaActivity.this), item, false);
                }
            }
            break;
            case R.id.activity_userinfo_medal_btn: {
                Intent intent = new Intent(UserInfoHuachaActivity.this, MedalActivity.class);
                intent.putExtra("touid", "" + targetUid);
                startActivity(intent);
            }
            break;
            case R.id.activity_userinfo_more_btn: {
                Intent intent = new Intent(UserInfoHuachaActivity.this, MsgChatSettingActivity.class);
                intent.putExtra("account", "" + targetUid);
                if (userRoomInfo != null) {
                    intent.putExtra("nickname", userRoomInfo.getNickname());
                }
                startActivity(intent);
            }
            break;
            case R.id.activity_userinfo_to_im: {
                if (userRoomInfo != null) {
                    SessionHelper.startChatting(this, "" + targetUid, null, userRoomInfo.getNickname());
                }
            }
            break;
            case R.id.activity_userinfo_to_im_av: {
                // The action depends on greetFlag. 1 opens the greeting dialog and, on success,
                // moves the bar to the greeted state locally without a reload. 0 only shows a
                // toast. -1 starts a call of callType when one is allowed.
                if (userRoomInfo != null) {
                    if (greetFlag == 1) {
                        GreetDialog greetDialog = new GreetDialog(UserInfoHuachaActivity.this, "" + targetUid);
                        greetDialog.setOnGreetSuccessListener(new GreetDialog.OnGreetSuccessListener() {
                            @Override
                            public void onSuccess() {
                                greetFlag = 0;
                                toImLayout.setVisibility(View.GONE);
                                toImAvIcon.setVisibility(View.GONE);
                                toImAvText.setText("已打过招呼，TA回复后即可畅聊");
                                toImAvLayout.setBackgroundResource(R.drawable.userinfo_p2p_gray_bg);
                            }
                        });
                        greetDialog.show();
                        return;
                    }
                    if (greetFlag == 0) {
                        CommonUtils.showToast("你和TA打过招呼了");
                        return;
                    }
                    if (greetFlag == -1 && callType != null) {
                        SessionHelper.startAvChatting(this, "" + targetUid, null, userRoomInfo.getNickname(), callType);
                    }
                }
            }
            break;
            case R.id.activity_userinfo_video_btn: {
                if (friendState == 0) {
                    showFriendRequestDialog();
                } else {
                    Intent intent = new Intent(UserInfoHuachaActivity.this, UserInfoDetailActivity.class);
                    intent.putExtra("type", "video");
                    intent.putExtra("touid", "" + targetUid);
                    startActivity(intent);
                }
            }
            break;
            case R.id.activity_userinfo_voice_show_layout: {
                // The voice layout toggles playback of the profile's voice intro URL.
                if (userRoomInfo != null && userRoomInfo.getVoiceintro() != null) {
                    playVoice(userRoomInfo.getVoiceintro().getUrl());
                }
            }
            break;
            case R.id.activity_userinfo_appface_auth: {
                // Status 1 or 2 opens the verification result page for any viewer. Otherwise only
                // the owner is sent to start verification, with the completion value passed along.
                // Other visitors' taps do nothing.
                if (!TextUtils.isEmpty(targetUid) && userRoomInfo != null) {
                    if (userRoomInfo.getRealpersonverify() == 1 || userRoomInfo.getRealpersonverify() == 2) {
                        Intent intent = new Intent(UserInfoHuachaActivity.this, AppfaceAuthResultActivity.class);
                        intent.putExtra("tuid", "" + targetUid);
                        startActivity(intent);
                    } else if (UserManager.getInstance().isSelf(targetUid)) {
                        Intent intent = new Intent(UserInfoHuachaActivity.this, AppfaceAuthActivity.class);
                        intent.putExtra("realpersoncomplete", userRoomInfo.getRealpersoncomplete());
                        startActivity(intent);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initView, which uses webAppface to seed the pager. No profile
        // request is sent here; onResume sends it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_huacha);

        fromSource = getIntent().getStringExtra("from");
        targetUid = getIntent().getStringExtra("touid");
        webAppface = getIntent().getStringExtra("webappface");

        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        // The animation is stopped and the player released when the screen goes away.
        stopVoiceAnimation();
        super.onDestroy();
        releaseMediaPlayer();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The dots follow the selected page. The verification badge sits over the first photo
        // only, and the play icon returns there only when the profile had a verification video.
        pagePoint.setPointSelected(position);

        if (position > 0) {
            authPlayIcon.setVisibility(View.GONE);
            appfaceAuthIcon.setVisibility(View.GONE);
        } else {
            appfaceAuthIcon.setVisibility(View.VISIBLE);
            if (hasVerifyVideo) {
                authPlayIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        // Reloads the profile each time the screen comes back, so changes made on other screens
        // appear.
        super.onResume();
        loadUserInfo();
    }

    @Override
    protected void onStop() {
        // Leaving the screen pauses a playing voice intro. The paused state lets a later tap
        // resume from the same point.
        super.onStop();
        pauseVoice();
    }

    /**
     * One tap acts as a toggle. A playing clip is paused and the method ends there. A paused clip
     * resumes with the timer base rebuilt from the saved offset: -4000 ms puts the base 4 s in the
     * past, so the display continues from 0:04. Otherwise a fresh player prepares the URL; an
     * empty URL does nothing.
     */
    private void playVoice(String voiceUrl) {
        LogUtil.getInstance().debug("playVoiceURL:" + voiceUrl);
        boolean isPlaying = pauseVoice();

        if (!isPlaying) {
            if (voicePaused && mediaPlayer != null) {
                mediaPlayer.start();
                startVoiceAnimation();
                voiceShowTimer.setBase(SystemClock.elapsedRealtime() + voicePausedPosition);
                voiceShowTimer.start();

                voiceShowPlayIcon.setImageResource(R.drawable.userinfo_voice_show_stop_big);
                return;
            }

            if (!TextUtils.isEmpty(voiceUrl)) {
                // A fresh start clears the paused state, so a pause left over from an earlier clip
                // cannot be resumed later.
                voicePaused = false;
                try {
                    initMediaPlayer();
                    mediaPlayer.setDataSource(voiceUrl);
                    // Errors thrown while setting the source or preparing are caught below and
                    // shown as a toast. The player object is then released.
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    CommonUtils.showToast("播放错误：" + e.getMessage());
                    LogUtil.getInstance().logException(e);
                    releaseMediaPlayer();
                }
            }
        }
    }

    /**
     * Posts the target id, plus the source on the first call. Result 1 with data replaces
     * userRoomInfo and rebinds the whole page. Other results change nothing and show nothing,
     * while a network failure shows a toast.
     */
    public void loadUserInfo() {
        HashMap params = CommonUtils.getAuthParams();
        params.put("touid", "" + targetUid);
        if (!TextUtils.isEmpty(fromSource)) {
            params.put("from", fromSource);
            // Clearing it here means reloads from later onResume calls do not send the source
            // again.
            fromSource = null;
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/space"), new RequestParams(params), new ApiResponseHandler(ToUserRoomInfoResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse result) {
                if (result.getResult() == 1) {
                    ToUserRoomInfoResponse response = (ToUserRoomInfoResponse) result;
                    if (response.getData() != null) {
                        userRoomInfo = response.getData();
                        bindUserInfo();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Sends a follow for the target. On result 1 the cached profile is marked as followed and the
     * button is hidden. The server's message is shown as a toast in either case.
     */
    public void followUser() {
        HashMap params = CommonUtils.getAuthParams();
        params.put("follow_uid", "" + targetUid);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow"), new RequestParams(params), new ApiResponseHandler(ToUserRoomInfoResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse result) {
                if (result.getResult() == 1) {
                    if (userRoomInfo != null) {
                        userRoomInfo.setIsFollow(1);
                    }
                    followButton.setVisibility(View.INVISIBLE);
                }
                CommonUtils.showToast(result.getMsg());
            }

            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Rebuilds the video preview. The paging values come from the response, at most
     * MAX_VIDEO_COUNT items are copied, and a blank item is added when the profile count is
     * larger. For example, a count of 9 with 8 returned items gives 6 items plus the tile, 7 in
     * all. An empty response leaves the list empty and keeps the previous paging values.
     */
    private void bindVideoShows(UserVideoShowListData data) {
        videoList.clear();
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            videoHasMore = data.getMore_flg();
            videoFreeCount = data.getPnum();
            List<VideoShowInfo> list = data.getList();
            int loop = list.size();
            for (int i = 0; i < loop; ++i) {
                if (i < MAX_VIDEO_COUNT) {
                    videoList.add(list.get(i));
                } else {
                    break;
                }
            }
            if (videoCount > MAX_VIDEO_COUNT) {
                videoList.add(new VideoShowInfo());
            }
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the feed preview the same way. At most MAX_DYNAMIC_COUNT posts are copied, plus a
     * blank tile when feedCount is larger. For example, a feedCount of 6 with 6 posts gives
     * exactly 6 items and no tile.
     */
    private void bindDynamics(SweetCircleListData data) {
        dynamicList.clear();
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            List<SweetCircleDynamic> list = data.getList();
            int loop = list.size();
            for (int i = 0; i < loop; ++i) {
                if (i < MAX_DYNAMIC_COUNT) {
                    dynamicList.add(list.get(i));
                } else {
                    break;
                }
            }
            if (feedCount > MAX_DYNAMIC_COUNT) {
                dynamicList.add(new SweetCircleDynamic());
            }
        }
        dynamicAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the image view of a page. It is stored in the view's tag so a reused view can be found
     * again.
     */
    private class PhotoHolder {
        SimpleDraweeView imageView;
    }

    /**
     * Pages are SimpleDraweeViews drawn from photoList. Removed pages are kept as weak references
     * and reused by instantiateItem; a collected one yields null, and a new view is built in its
     * place.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private List<WeakReference<SimpleDraweeView>> recycledViews = new ArrayList<WeakReference<SimpleDraweeView>>();

        private View createPhotoView(SimpleDraweeView convertView, final int position) {

            PhotoHolder holder;

            if (convertView == null) {
                // Drawing is wrapped so that an exception thrown while drawing is logged instead
                // of escaping.
                convertView = new SimpleDraweeView(UserInfoHuachaActivity.this) {
                    @Override
                    protected void onDraw(Canvas canvas) {
                        try {
                            super.onDraw(canvas);
                        } catch (Exception ex) {
                            LogUtil.getInstance().logException(ex);
                        }
                    }
                };
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = convertView.getHierarchy();
                // New views get no fade-in and center-crop scaling. Reused views keep these
                // settings from when they were created.
                hierarchy.setFadeDuration(0);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                convertView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                holder = new PhotoHolder();
                holder.imageView = convertView;

                convertView.setTag(R.id.span_tag_uid, holder);
            } else {
                holder = (PhotoHolder) convertView.getTag(R.id.span_tag_uid);
            }

            // Positions past the end of the list get no image. For valid positions the modulo
            // returns the position unchanged.
            if (photoList != null && position < photoList.size()) {
                loadPhoto(position, holder.imageView, photoList.get(position % photoList.size()).getImg_url());
            }

            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only image views are removed and kept for reuse. Every page created here is a
            // SimpleDraweeView, which is an ImageView.
            if (object != null) {
                if (object instanceof ImageView) {
                    final SimpleDraweeView view = (SimpleDraweeView) object;
                    container.removeView(view);
                    recycledViews.add(new WeakReference<SimpleDraweeView>(view));
                }
            }
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page on
            // notifyDataSetChanged, so a rebuilt photoList is always redrawn.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView;
            // The first recycled entry is taken and removed. If its referent has been collected,
            // createPhotoView receives null and builds a fresh view.
            if (recycledViews.size() > 0 && recycledViews.get(0) != null) {
                convertView = createPhotoView(recycledViews.get(0).get(), position);
                recycledViews.remove(0);
            } else {
                convertView = createPhotoView(null, position);
            }

            container.addView(convertView);

            return convertView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The first page uses the intent avatar as a preview while the given URL loads. Other
         * pages, or all pages once webAppface is cleared, load the URL directly.
         */
        private void loadPhoto(int position, SimpleDraweeView imageView, String getwAppfacePhotoUrl) {

            if (position == 0 && !TextUtils.isEmpty(webAppface)) {
                ImageLoader.displayWithPreview(imageView, webAppface, getwAppfacePhotoUrl);
            } else {
                ImageLoader.loadImage(imageView, getwAppfacePhotoUrl);
            }
        }

    }

    /**
     * Draws the video preview items. The last position, when it equals MAX_VIDEO_COUNT, is the
     * view-all tile.
     */
    private class VideoShowAdapter extends BaseQuickAdapter<VideoShowInfo, BaseViewHolder> {

        VideoShowAdapter(int layoutResId, List<VideoShowInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VideoShowInfo item) {
            SimpleDraweeView pic = (SimpleDraweeView) helper.getView(R.id.userinfo_video_item_img);
            // The tile shows a default image and the view-all label, with no lock or cover.
            if (helper.getLayoutPosition() == MAX_VIDEO_COUNT) {
                ImageLoader.loadResource(pic, R.drawable.default_img_bg);
                helper.setGone(R.id.userinfo_video_item_lock, false);
                helper.setGone(R.id.userinfo_video_item_cover, false);
                helper.setGone(R.id.userinfo_video_item_all, true);
            } else {
                helper.setGone(R.id.userinfo_video_item_all, false);
                ImageLoader.loadImage(pic, item.getCover());
                // A video is locked when the viewer is not a friend and its index is at or past
                // the free count. For example, with pnum 3, items 3 to 5 show the lock. The play
                // marker is shown on every real video.
                if (friendState == 0 && helper.getLayoutPosition() >= videoFreeCount) {
                    helper.setGone(R.id.userinfo_video_item_lock, true);
                    helper.setGone(R.id.userinfo_video_item_cover, true);
                } else {
                    helper.setGone(R.id.userinfo_video_item_lock, false);
                    helper.setGone(R.id.userinfo_video_item_cover, false);
                }
                helper.setVisible(R.id.userinfo_video_item_play, true);
            }
        }
    }

    /**
     * Draws the feed preview items in the same item layout as the videos. The lock overlays are
     * hidden first, then set per item.
     */
    private class DynamicAdapter extends BaseQuickAdapter<SweetCircleDynamic, BaseViewHolder> {

        DynamicAdapter(int layoutResId, List<SweetCircleDynamic> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SweetCircleDynamic item) {
            helper.setGone(R.id.userinfo_video_item_lock, false);
            helper.setGone(R.id.userinfo_video_item_cover, false);
            SimpleDraweeView pic = (SimpleDraweeView) helper.getView(R.id.userinfo_video_item_img);
            if (helper.getLayoutPosition() == MAX_DYNAMIC_COUNT) {
                pic.setImageResource(R.drawable.default_img_bg);
                helper.setGone(R.id.userinfo_video_item_all, true);
            } else {
                helper.setGone(R.id.userinfo_video_item_all, false);
                // A type ending in "pic" shows the post's first image without a play marker. Any
                // other non-null type shows the video's poster with a play marker. A missing type
                // shows the default image.
                String type = item.getType();
                if (type != null) {
                    if (type.endsWith("pic")) {
                        ImageLoader.loadImage(pic, item.getImgs().get(0).getUrl());
                        helper.setVisible(R.id.userinfo_video_item_play, false);
                    } else {
                        ImageLoader.loadImage(pic, item.getVideo().getPost());
                        helper.setVisible(R.id.userinfo_video_item_play, true);
                    }
                } else {
                    ImageLoader.loadResource(pic, R.drawable.default_img_bg);
                    helper.setVisible(R.id.userinfo_video_item_play, false);
                }
                // Unlike videos, every feed item is locked for a non-friend, with no free count
                // applied.
                if (friendState == 0) {
                    helper.setGone(R.id.userinfo_video_item_lock, true);
                    helper.setGone(R.id.userinfo_video_item_cover, true);
                } else {
                    helper.setGone(R.id.userinfo_video_item_lock, false);
                    helper.setGone(R.id.userinfo_video_item_cover, false);
                }
            }
        }
    }
}
