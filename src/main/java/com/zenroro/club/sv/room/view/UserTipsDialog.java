/*
 * Full-screen translucent profile card for one user in a live room, with actions for @-mentioning,
 * following, reporting, opening their space, joining their room and handing off to room
 * management. The caller calls bindUser first, which stores the target and sets the layout for
 * mystery or normal mode. show() then calls loadUserTips, and its response fills in nickname,
 * avatar, levels, honors and medals through applyUserTips, which also decides whether the report
 * and manage buttons appear. Admin, block and follow state sit in fields shared by the loaded data
 * and onClick, which passes them to the RoomView listener or uses them to choose a request.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.UserTipsResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.my.activity.ReportActivity;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class UserTipsDialog extends Dialog implements View.OnClickListener {
    private View outerView;
    private View parentView;
    private ImageView photo;
    private TextView nicknameText;
    private ViewGroup menuLayout;
    private TextView sexText;
    private TextView costLevelText;
    private TextView rcostLevelText;
    private ImageView rightIcon;
    private ImageView leftIcon;
    private ImageView authIcon;
    private View mysteryImg;
    private ViewGroup numidLayout;
    private TextView numidText;
    private TextView positionText;
    private LinearLayout honorLayout;
    private TextView introText;
    private ViewGroup iconLayout;
    private ViewGroup bottomLayout;
    private TextView ataButton;
    private View spaceLine;
    private View spaceView;
    private TextView followButton;
    private View nobleView;
    private View bottomLine;

    private Context context;
    private int mystery;
    /**
     * 0 means not followed and any other value shows the followed label; onClick sends a follow
     * request only when this is 0.
     */
    private int followState;
    /**
     * These flags are set to true by applyUserTips when the matching server field is 1; isSelf is
     * set by bindUser when the target uid equals the room id.
     */
    private boolean isRoomAdmin = false;
    private boolean isTargetAdmin = false;
    private boolean isBlocked = false;
    private boolean isSelf = false;
    private String targetUid;
    private String nickname, originalName;
    private RoomView listener;
    private TextView manageButton;
    private TextView reportButton;
    private View toRoomView;
    private SimpleDraweeView headEffect;
    private ImageView royalCardBg;

    /**
     * initViews runs here, so every view reference exists before bindUser calls setVisibility and
     * setText on them.
     */
    public UserTipsDialog(Context context) {
        super(context, R.style.DialogStyleBottomTranslucent);
        this.context = context;
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The mention is passed on only if a listener is set and originalName has loaded; a
            // tap before the response arrives just closes the card.
            case R.id.live_user_ata:
                dismiss();
                if (listener != null && !TextUtils.isEmpty(originalName)) {
                    listener.showError(originalName);
                }
                break;

            case R.id.live_user_follow:
                // Tapping while already followed returns without dismissing, so the card stays
                // open and no request is sent.
                if (followState == 0) {
                    followUser();
                } else {
                    return;
                }
                break;

            case R.id.live_user_manage:
                dismiss();
                // The flags are passed as they stand when tapped, so a tap before loadUserTips
                // finishes passes their default or earlier values.
                listener.updateLiveState(isRoomAdmin, isTargetAdmin, isBlocked, targetUid, mystery);
                break;

            case R.id.live_user_noble:
                dismiss();
                // The royal event page opens in the H5 activity, with its URL under the
                // hall_master_data key and a fixed title.
                Intent intent = new Intent(context, H5WebViewActivity.class);
                intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
                intent.putExtra("title", "贵族中心");
                context.startActivity(intent);
                break;

            // The outer view fills the whole window around the card, so tapping anywhere outside
            // the card closes the dialog.
            case R.id.live_user_outer:
                dismiss();
                break;

            case R.id.live_user_report:
                dismiss();
                openReport();
                break;

            case R.id.live_user_space:
                dismiss();
                JumpHelper.openH5Url(context, targetUid, null);
                break;

            // This button is visible only when bindUser made it so; it passes the target uid to
            // the listener's setTitle.
            case R.id.live_user_to_room:
                dismiss();
                if (this.listener != null) {
                    listener.setTitle(targetUid);
                }
                break;

            default:
                break;
        }
    }

    /**
     * super.show runs first, so the card appears with the layout bindUser set, and server details
     * fill in whenever the response arrives; the data is requested again on every show.
     */
    @Override
    public void show() {
        super.show();
        loadUserTips();
    }

    private void loadUserTips() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        params.put("tuid", targetUid);
        params.put("mystery", mystery + "");

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/room/user_tips/v2"), new RequestParams(params), new ApiResponseHandler(UserTipsResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only a result of 1 with both data and userinfo present is applied; failures are
                // ignored, leaving the card as bindUser set it.
                if (response.getResult() == 1) {
                    // The cast holds because this handler was built with UserTipsResponse.class.
                    UserTipsResponse data = (UserTipsResponse) response;
                    if (data.getData() != null && data.getData().getUserinfo() != null) {
                        applyUserTips(data.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    private void initViews() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_user_tips);
            WindowManager.LayoutParams params = window.getAttributes();
            // Matching the parent on both axes over a transparent background lets the outer view
            // cover the screen and catch taps outside the card.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setAttributes(params);

            outerView = findViewById(R.id.live_user_outer);
            outerView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            parentView = findViewById(R.id.live_user_parent);
            // parentView is also routed to onClick, but no case matches its id, so the default
            // branch absorbs taps on the card and keeps them from reaching the outer view.
            parentView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            headEffect = findViewById(R.id.user_head_effect);

            manageButton = (TextView) findViewById(R.id.live_user_manage);
            reportButton = (TextView) findViewById(R.id.live_user_report);
            manageButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            reportButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            royalCardBg = findViewById(R.id.live_user_royal_card_bg);

            photo = (ImageView) findViewById(R.id.live_user_photo);
            nicknameText = (TextView) findViewById(R.id.live_user_nickname);
            menuLayout = findViewById(R.id.live_user_menu);
            sexText = (TextView) findViewById(R.id.live_user_sex);
            rcostLevelText = (TextView) findViewById(R.id.live_user_rcostlevel);
            costLevelText = (TextView) findViewById(R.id.live_user_costlevel);
            authIcon = (ImageView) findViewById(R.id.live_user_auth);

            honorLayout = (LinearLayout) findViewById(R.id.live_user_honor);
            numidLayout = (ViewGroup) findViewById(R.id.live_user_numid_layout);
            numidText = (TextView) findViewById(R.id.live_user_numid);
            positionText = findViewById(R.id.live_user_pos);

            introText = (TextView) findViewById(R.id.live_user_info);

            iconLayout = findViewById(R.id.live_user_icon_layout);
            leftIcon = findViewById(R.id.live_user_icon_left);
            rightIcon = findViewById(R.id.live_user_icon_right);
            mysteryImg = findViewById(R.id.live_user_mystery_img);

            bottomLine = findViewById(R.id.live_user_bottom_line);

            bottomLayout = findViewById(R.id.live_user_bottom_layout);
            ataButton = (TextView) findViewById(R.id.live_user_ata);
            // The @TA label is set in code rather than taken from the layout.
            ataButton.setText("@TA");
            spaceLine = findViewById(R.id.live_user_space_line);
            spaceView = findViewById(R.id.live_user_space);
            followButton = (TextView) findViewById(R.id.live_user_follow);
            nobleView = findViewById(R.id.live_user_noble);

            ataButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            spaceView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            followButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            nobleView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

            toRoomView = findViewById(R.id.live_user_to_room);
            toRoomView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
    }

    private void openReport() {
        Intent intent = new Intent(context, ReportActivity.class);
        // isMaster is added only when the target is the room-id user; touid is always sent.
        if (isSelf) {
            intent.putExtra("isMaster", true);
        }
        intent.putExtra("touid", targetUid);
        context.startActivity(intent);
    }

    private void followUser() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("follow_uid", targetUid);
        // roomid is sent only when following the room-id user, who alone also triggers
        // listener.clearScreen after success.
        if (isSelf) {
            params.put("roomid", RoomManager.getInstance().getRoomId());
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CommonUtils.showToast(context.getString(R.string.follow_success));
                    // After success, followState becomes 1, so later taps on the button do
                    // nothing.
                    followState = 1;
                    followButton.setText("已关注");
                    if (isSelf) {
                        listener.clearScreen();
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    public void setListener(RoomView listener) {
        this.listener = listener;
    }

    private void loadAvatar(String avatar) {
        // A null or empty avatar leaves whatever image the photo view already shows.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.loadImage(photo, avatar);
        }
    }

    /**
     * The isRoomAdmin argument only controls the jump-to-room button, shown when it is true and
     * RoomManager reports not being in a room; the isRoomAdmin field used elsewhere comes from the
     * server data.
     */
    public void bindUser(boolean isRoomAdmin, String targetUid, String nickname, int mystery) {
        if (isRoomAdmin && !RoomManager.getInstance().isInRoom()) {
            toRoomView.setVisibility(View.VISIBLE);
        } else {
            toRoomView.setVisibility(View.GONE);
        }
        this.targetUid = targetUid;
        // Follow state resets to 0 on each bind until the server response sets the real value.
        this.followState = 0;
        this.mystery = mystery;
        this.nickname = nickname;
        if (targetUid.equals(RoomManager.getInstance().getRoomId())) {
            this.isSelf = true;
        }
        // The current user's id is turned into a string for comparison, so an id of 12345 becomes
        // "12345" and is matched against targetUid.
        updateViewsVisibility(UserManager.getInstance().getUserId() + "", mystery);
    }

    private void updateFollowState(int followState) {
        this.followState = followState;
        if (this.followState == 0) {
            followButton.setText("关注");
        } else {
            followButton.setText("已关注");
        }
    }

    private void updateViewsVisibility(String myUid, int mystery) {
        // Medal icons start hidden on every bind; applyUserTips shows them again only when medals
        // are present.
        iconLayout.setVisibility(View.GONE);
        // mystery == 1: the user's profile details are hidden
        if (mystery == 1) {
            menuLayout.setVisibility(View.GONE);
            numidLayout.setVisibility(View.GONE);
            introText.setVisibility(View.GONE);
            mysteryImg.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);

            bottomLayout.setVisibility(View.VISIBLE);

            spaceLine.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);
            nobleView.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            numidLayout.setVisibility(View.VISIBLE);
            introText.setVisibility(View.VISIBLE);
            mysteryImg.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);

            bottomLayout.setVisibility(View.VISIBLE);

            spaceLine.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.VISIBLE);
            nobleView.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);

            nicknameText.setText(this.nickname);

        }

        // On one's own card the whole bottom bar and the manage and report buttons are hidden,
        // overriding either branch above.
        if (targetUid.equals(myUid)) {
            bottomLine.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
        }
    }

    private void applyUserTips(UserTipsResponse.UserTipsData data) {
        // The top-level is_admin sets isRoomAdmin, while the userinfo is_admin sets isTargetAdmin;
        // both only ever switch from false to true here.
        if (data.getIs_admin() == 1) {
            isRoomAdmin = true;
        }
        UserTipsResponse.UserTipsInfo info = data.getUserinfo();
        if (info.getIs_admin() == 1) {
            isTargetAdmin = true;
        }
        if (info.getIs_block() == 1) {
            isBlocked = true;
        }
        // Nickname and avatar are applied even in mystery mode, since they sit before the mystery
        // check.
        this.nickname = info.getNickname();
        this.originalName = info.getOriginal_name();
        nicknameText.setText(info.getNickname());
        loadAvatar(info.getAppface());

        // When the userinfo mystery is 1, all remaining styling is skipped and only the report and
        // manage checks below still run.
        if (info.getMystery() != 1) {
            if (info.getHonor() != null && !TextUtils.isEmpty(info.getHonor().getColor())) {
                // The honor color has to be a string Color.parseColor accepts, such as #RRGGBB;
                // with no honor color the name falls back to the dark grey resource.
                nicknameText.setTextColor(Color.parseColor(info.getHonor().getColor()));
            } else {
                nicknameText.setTextColor(context.getResources().getColor(R.color.black_light_333333));
            }

            if (info.getIntro() != null) {
                introText.setText(info.getIntro());
            } else {
                introText.setText("");
            }

            // The server's follow value overrides the 0 that bindUser set.
            updateFollowState(info.getFollow());

            if (info.getIsVerfy() == 1) {
                authIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.user_auth));
            } else {
                authIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.user_auth_none));
            }
            numidText.setText(String.valueOf(info.getNumid()));
            if (info.getLocation() != null) {
                positionText.setText(info.getLocation());
            }

            // A sex of 1 shows the costlevel badge with level type 1; any other value shows the
            // rcostlevel badge with level type 2.
            if (info.getSex() == 1) {
                costLevelText.setVisibility(View.VISIBLE);
                rcostLevelText.setVisibility(View.GONE);
                CommonUtils.setLevelBadge(costLevelText, 1, info.getCostlevel());
            } else {
                costLevelText.setVisibility(View.GONE);
                rcostLevelText.setVisibility(View.VISIBLE);
                CommonUtils.setLevelBadge(rcostLevelText, 2, info.getRcostlevel());
            }
            CommonUtils.setSexBackground(sexText, info.getSex(), info.getAge());

            if (info.getHonor() != null && info.getHonor().getU() != null && info.getHonor().getU().size() > 0) {
                honorLayout.setVisibility(View.VISIBLE);
                // Old honor images are removed first so repeated shows do not stack duplicates.
                honorLayout.removeAllViews();
                for (HonorRoom room : info.getHonor().getU()) {
                    // Each honor image is half the honor's width in dp, 15dp tall, with a 9dp gap;
                    // a width of 60 gives a 30dp-wide slot.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(room.getWidth() / 2), ScreenUtil.dip2px(15));
                    lp.rightMargin = ScreenUtil.dip2px(9);
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.getHonorImageUrl("user", room.getHid())).into(imageView);
                    honorLayout.addView(imageView);
                }
            } else {
                honorLayout.setVisibility(View.GONE);
            }
            // at most two medals are shown
            if (info.getHonor() != null && info.getHonor().getMedal() != null && info.getHonor().getMedal().size() > 0) {
                iconLayout.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.GONE);
                for (int i = 0; i < info.getHonor().getMedal().size(); i++) {
                    if (i == 0) {
                        RequestBuilder<Drawable> builder = Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.getHonorImageUrl("usertips", info.getHonor().getMedal().get(i).getHid()));
                        // No placeholder, no fade, and only the decoded resource is cached on
                        // disk.
                        builder.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                        builder.into(leftIcon);
                    } else if (i == 1) {
                        rightIcon.setVisibility(View.VISIBLE);
                        RequestBuilder<Drawable> builder = Glide.with(NimSessionHelper.getAppContext()).load(DomainConfig.getHonorImageUrl("usertips", info.getHonor().getMedal().get(i).getHid()));
                        builder.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                        builder.into(rightIcon);
                        break;
                    }
                }
            } else {
                iconLayout.setVisibility(View.GONE);
            }
            if (info.getHonor() != null && info.getHonor().getHead() != null && !TextUtils.isEmpty(info.getHonor().getHead().getImg())) {
                headEffect.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(headEffect, info.getHonor().getHead().getImg());
            } else {
                headEffect.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.getRoyal_card_bg())) {
                royalCardBg.setVisibility(View.VISIBLE);
                // A transparent placeholder keeps the card plain until the background image loads.
                ImageLoader.loadImage(royalCardBg, info.getRoyal_card_bg(), R.color.transparent);
            } else {
                royalCardBg.setVisibility(View.GONE);
            }
        }

        // Viewing oneself hides report and manage, whatever the loaded data says.
        if (targetUid.equals(UserManager.getInstance().getUserId() + "")) {
            reportButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);

            // Manage shows for live type 2, or when the viewer is a room admin and the target is
            // neither the room-id user nor an admin; this reads listener without a null check, so
            // setListener must be called before show.
            if (listener.getLiveType() == 2 || (!isSelf && isRoomAdmin && !isTargetAdmin)) {
                manageButton.setVisibility(View.VISIBLE);
            } else {
                manageButton.setVisibility(View.GONE);
            }
        }
    }
}
