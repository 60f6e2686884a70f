/*
 * Builds the shared "my" profile page: it binds the header views, fills two 4-column icon grids
 * and reloads the user's profile and task markers from the server. initContentView runs once per
 * instance: it reads the cached icon and ad JSON from prefs, then calls initViews, the subclass's
 * setupIcons and then setupViews, in that order. dispatchLazyInit calls refreshAll, which posts
 * the user-info and task requests and updates the notification tip. The user-info response goes
 * through applyUserRoom, which fills the header and then hands the room to the subclass through
 * onUserRoomUpdated. The task response only toggles the point markers on topIcons.
 */
package com.zenroro.club.sv.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.MyAds;
import com.zenroro.club.sv.bean.MyIcons;
import com.zenroro.club.sv.bean.http.TaskGetAllResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.recyclerview.my.MyIcon;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.login.session.PrefsManager;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.my.adapter.MyIconAdapter;
import com.zenroro.club.sv.my.view.MyAdLayout;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.luck.picture.lib.tools.NotificationsUtils;
import com.netease.nim.uikit.NIMInitManager;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractMyFragment extends TabIndicatorFragment implements View.OnClickListener {

    private ImageView photoView;
    private TextView nicknameView;
    private TextView sexView;
    private TextView levelView;
    private LinearLayout honorLayout;
    private TextView friendText;
    private TextView followText;
    private TextView fansText;

    protected MyAdLayout adLayout;
    protected RecyclerView topListView;
    protected List<MyIcon> topIcons;
    protected MyIconAdapter topAdapter;
    protected RecyclerView otherListView;
    protected List<MyIcon> otherIcons;
    protected MyIconAdapter otherAdapter;

    /**
     * Set in onDestroy so that a network response arriving after destruction is not applied to the
     * views.
     */
    private boolean destroyed = false;

    /**
     * Weak so that pending request callbacks do not keep the activity alive; it is set in
     * initContentView, so it is null before that.
     */
    protected WeakReference<Activity> activityRef;
    private View rootView;
    private View editView;
    private SimpleDraweeView headEffectView;

    /**
     * Profile image URL from the last applied response; it is passed to the user-info screen when
     * the photo or nickname is tapped.
     */
    private String avatarUrl;

    /**
     * Guards initContentView so that the parse-and-setup sequence runs only once per fragment
     * instance.
     */
    private boolean dataLoaded;

    private View friendMenu;
    private View followMenu;
    private View fansMenu;

    /**
     * Signature of the last applied user-info response, used to skip re-rendering when it has not
     * changed.
     */
    private String baseMd5;

    // Spacing for a 4-column grid: larger top gap on the first row, larger bottom gap on the last row
    private RecyclerView.ItemDecoration gridItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildLayoutPosition(view);
            int itemCount = 0;
            if(parent.getAdapter() != null) {
                itemCount = parent.getAdapter().getItemCount();
            }
            // Rows are counted by rounding up. With 6 items, (6-1)/4+1 = 2 rows; with 3 items, 1
            // row; with 0 items, 0 rows.
            int rowCount = itemCount == 0 ? 0 : (itemCount - 1) / 4 + 1;
            // With 6 items, positions 0-3 get 17dp top and 17dp bottom, and positions 4-5 hit the
            // last-row branch (0 top, 25dp bottom). With 3 items, there is a single row with 17dp
            // top and 25dp bottom.
            if(pos / 4 == 0) {
                outRect.top = ScreenUtil.dip2px(17.0f);
                if(rowCount > 1) {
                    outRect.bottom = ScreenUtil.dip2px(17.0f);
                } else {
                    outRect.bottom = ScreenUtil.dip2px(25.0f);
                }
            } else if(rowCount > 1 && pos >= (rowCount - 1) * 4) {
                outRect.top = 0;
                outRect.bottom = ScreenUtil.dip2px(25.0f);
            } else {
                outRect.top = 0;
                outRect.bottom = ScreenUtil.dip2px(17.0f);
            }
        }


    };

    private void refreshNotificationTip() {
        try {
            // The notification settings entry is the fourth item from the end of the menu list
            MyIcon itemT = otherIcons.get(otherIcons.size() - 4);
            // The tip shows only while system notifications are off for the app; otherwise it is
            // cleared with null.
            if (!NotificationsUtils.isNotificationEnabled(activityRef.get())) {
                itemT.setTips("未开启");
            } else {
                itemT.setTips(null);
            }
            otherAdapter.notifyItemChanged(otherIcons.size() - 4);
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    private void loadTasks() {
        HashMap<String, String> requestParams = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/task/light_v2"), new RequestParams(requestParams), new ApiResponseHandler(TaskGetAllResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // getString needs the fragment to be attached, so the toast is skipped once the
                // activity is gone or the fragment is detached.
                if (activityRef != null && activityRef.get() != null && isAdded())
                    CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 updates the markers; any other result leaves the current markers
                // unchanged.
                if (response.getResult() == 1) {
                    TaskGetAllResponse rsp = (TaskGetAllResponse) response;
                    applyTaskIcons(rsp.getData());
                }
            }
        });
    }

    /**
     * Subclasses that override this must call super first, because the header views and click
     * listeners are bound here.
     */
    protected void initViews(View view) {
        editView = view.findViewById(R.id.my_edit);
        photoView = (ImageView) view.findViewById(R.id.my_photo);
        nicknameView = (TextView) view.findViewById(R.id.my_nickname);
        sexView = (TextView) view.findViewById(R.id.my_sex);
        levelView = (TextView) view.findViewById(R.id.my_level);
        honorLayout = (LinearLayout) view.findViewById(R.id.my_honor);
        friendText = (TextView) view.findViewById(R.id.my_friend_text);
        followText = (TextView) view.findViewById(R.id.my_follow_text);
        fansText = (TextView) view.findViewById(R.id.my_fans_text);
        friendMenu = view.findViewById(R.id.my_friend_menu);
        followMenu = view.findViewById(R.id.my_follow_menu);
        fansMenu = view.findViewById(R.id.my_fans_menu);
        headEffectView = view.findViewById(R.id.user_head_effect);

        // The edit button uses its own lambda; the other header views route to onClick below.
        editView.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> startActivity(new Intent(activityRef.get(), EditUserAlbumActivity.class))));
        photoView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        nicknameView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        friendMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        followMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        fansMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_photo:
            case R.id.my_nickname: {
                // The photo and nickname both open the current user's info screen, with the avatar
                // URL kept by applyUserRoom.
                JumpHelper.openUserInfoHuacha(activityRef.get(), "" + UserManager.getInstance().getUserId(), avatarUrl, null);
            }
            break;
            case R.id.my_friend_menu: {
                Intent intent = new Intent(this.getActivity(), FollowAndFansListActivity.class);
                // The three menus open the same list activity and differ only in the "fans" extra,
                // sent as the strings "1" (friends), "2" (follows) and "3" (fans).
                intent.putExtra("fans", 1 + "");
                startActivity(intent);
            }
            break;
            case R.id.my_follow_menu: {
                Intent intent = new Intent(this.getActivity(), FollowAndFansListActivity.class);
                intent.putExtra("fans", 2 + "");
                startActivity(intent);
            }
            break;
            case R.id.my_fans_menu: {
                Intent intent = new Intent(this.getActivity(), FollowAndFansListActivity.class);
                intent.putExtra("fans", 3 + "");
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void dispatchLazyInit() {
        refreshAll();
    }

    /**
     * Posts the auth params to /account/userinfo; on success the data goes to applyUserRoom on the
     * response callback.
     */
    protected void refresh() {
        HashMap<String, String> requestParams = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/userinfo"), new RequestParams(requestParams), new ApiResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (isAdded())
                    CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // If CommonUtils.equalsNonEmpty reports the new baseMd5 equals the stored one,
                    // the response is ignored. Otherwise the new value is stored before rendering.
                    if (CommonUtils.equalsNonEmpty(baseMd5, response.getBaseMd5())) {
                        return;
                    }
                    baseMd5 = response.getBaseMd5();
                    ToUserRoomInfoResponse rsp = (ToUserRoomInfoResponse) response;
                    if (rsp.getData() != null) {
                        applyUserRoom(rsp.getData());
                    }
                }
            }
        });
    }

    /**
     * The two requests are asynchronous and may finish in either order, while the notification tip
     * is updated at once.
     */
    public void refreshAll() {
        refresh();
        loadTasks();
        refreshNotificationTip();
    }

    @Override
    protected void initContentView(View view, Bundle state) {
        // The activity reference must be captured first, because initViews, setupViews and the
        // adapters all read it.
        activityRef = new WeakReference<>(getActivity());
        rootView = view;
        if (!dataLoaded) {
            List<MyIcon> icons = null;

            try {
                // A missing key gives an empty string; Gson returns null for empty input, so icons
                // stays null and the subclass receives a null list.
                String myIconStr = (String) UserManager.getInstance().getPrefs().get("my_icon", "");
                MyIcons myIcons = new Gson().fromJson(myIconStr, MyIcons.class);
                if (myIcons != null) {
                    // Gender 1 selects the boy list; any other gender value selects the girl list.
                    icons = UserManager.getInstance().getGender() == 1 ? myIcons.getBoy() : myIcons.getGirl();
                }
            } catch (JsonSyntaxException e) {
                LogUtil.getInstance().error(e);
            }

            MyAds myAds = null;
            try {
                String myAdStr = (String) UserManager.getInstance().getPrefs().get("my_ad", "");
                myAds = new Gson().fromJson(myAdStr, MyAds.class);
            } catch (JsonSyntaxException e) {
                LogUtil.getInstance().error(e);
            }

            // The order matters: subclasses bind their ad layout in initViews, which setupIcons
            // uses. setupIcons then sets topIcons and otherIcons, and setupViews builds the
            // adapters from those lists.
            initViews(rootView);
            setupIcons(icons, myAds);
            setupViews(rootView);
            dataLoaded = true;
        }
    }


    abstract protected void setupViews(View view);

    abstract protected void setupIcons(List<MyIcon> icons, MyAds ads);

    abstract protected void onUserRoomUpdated(ToUserRoomInfoResponse.ToUserRoom room);

    private boolean applyUserRoom(ToUserRoomInfoResponse.ToUserRoom room) {
        if (destroyed) return false;
        if (room != null) {
            // If the server's sex differs from the locally stored gender, a kick-out dialog is
            // shown and nothing is rendered.
            if (UserManager.getInstance().getGender() != room.getSex()) {
                NIMInitManager.getInstance().showKickOutDialog("登录已过期");
                return false;
            }

            // The bindphone and appuser values are stored as the level and room id as the code
            // maps them.
            UserManager.getInstance().setLevel(room.getBindphone());
            UserManager.getInstance().setRoomId(room.getAppuser());

            avatarUrl = room.getAppface();

            if (!TextUtils.isEmpty(room.getNickname())) {
                nicknameView.setText(room.getNickname());
            }

            if (room.getHonor() != null && room.getHonor().getHead() != null && !TextUtils.isEmpty(room.getHonor().getHead().getImg())) {
                headEffectView.setVisibility(View.VISIBLE);
                String headEffectUrl = room.getHonor().getHead().getImg();
                ImageLoader.loadImage(headEffectView, headEffectUrl);
            } else {
                headEffectView.setVisibility(View.GONE);
            }

            friendText.setText(String.valueOf("" + room.getFriendCount()));
            followText.setText(String.valueOf("" + room.getFollowCount()));
            fansText.setText(String.valueOf("" + room.getFansCount()));

            CommonUtils.setSexBackground(sexView, room.getSex(), room.getAge());
            CommonUtils.setLevelByGender(levelView, room.getSex(), room.getWealthLevel(), room.getCharmLevel());

            String appFace = room.getAppface();
            if (!TextUtils.isEmpty(appFace)) {
                ImageLoader.loadImage(photoView, appFace);
                // The new avatar is persisted through PrefsManager, keyed by phone, only when it
                // differs from the cached one, which avoids a prefs write on every refresh.
                if (!appFace.equals(UserManager.getInstance().getAvatarUrl()))
                {
                    UserManager.getInstance().setAvatarUrl(appFace);
                    PrefsManager.getInstance().put(UserManager.getInstance(), UserManager.getInstance().getPhone());
                }
            }

            if (room.getHonor() != null && room.getHonor().getU() != null && room.getHonor().getU().size() > 0) {
                honorLayout.setVisibility(View.VISIBLE);
                // The old bubbles are cleared first so that repeated refreshes do not stack
                // duplicates.
                honorLayout.removeAllViews();
                for (HonorRoom bubble : room.getHonor().getU()) {
                    // Each badge is half of the bubble's width in dp, 15dp high, with a 4dp right
                    // margin. For example, a width of 60 gives a 30dp by 15dp image.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(bubble.getWidth() / 2), ScreenUtil.dip2px(15));
                    params.rightMargin = ScreenUtil.dip2px(4);
                    ImageView iv = new ImageView(activityRef.get());
                    iv.setLayoutParams(params);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Glide is bound to the application context, so the image loads are not tied
                    // to this fragment's lifecycle.
                    Glide.with(NimSessionHelper.getAppContext())
                            .load(DomainConfig.getHonorImageUrl("user", bubble.getHid()))
                            .into(iv);
                    honorLayout.addView(iv);
                }

            } else {
                honorLayout.setVisibility(View.GONE);
            }

            // Subclass-specific fields are filled last, after all the shared header views are set.
            onUserRoomUpdated(room);

        }

        return true;

    }

    /**
     * Every grid uses 4 columns and the shared decoration, whose math assumes 4 per row; the type
     * argument is not used here.
     */
    protected void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, int type) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(activityRef.get(), 4));
        recyclerView.addItemDecoration(gridItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void applyTaskIcons(TaskGetAllResponse.TaskLightData data) {
        // A null data object or icon list becomes an empty list, which clears every marker.
        List<Integer> icon = data != null ? data.getIcon() : null;
        if (icon == null) {
            icon = new ArrayList<>();
        }
        try {
            if (topIcons != null && topIcons.size() > 0) {
                for (int i = 0; i < topIcons.size(); ++i) {
                    // The server values are treated as positions in topIcons. For example, an icon
                    // list of [0, 2] shows the point on items 0 and 2 and clears it on all the
                    // others.
                    if (icon.contains(i)) {
                        topIcons.get(i).setShowPoint(true);
                    } else {
                        topIcons.get(i).setShowPoint(false);
                    }
                }
            }
            topAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }


}
