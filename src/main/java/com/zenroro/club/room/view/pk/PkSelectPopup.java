/*
 * Popup for choosing a PK opponent, with three ViewPager pages (recent, follow, all). Each page
 * holds a RecyclerView and an empty view, filled from one /live/pk/pklist request made each time
 * the popup is shown. Tab colours, the sliding underline and the ViewPager are kept in step
 * through selectTab and the page-change listener. A checkbox mirrors the stored setting_pk_invite
 * preference: toggling it posts the setting, and on failure the box is restored from the stored
 * value without sending again. Each row shows a button chosen by its state, and inviting from a
 * row posts /live/pk/invite and closes the popup on success.
 */
package com.zenroro.club.room.view.pk;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.RoomPKInviteResponse;
import com.zenroro.club.sv.bean.http.RoomPKListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnCheckedChangeListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PkSelectPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    /**
     * Indices 0, 1 and 2 are the recent, follow and all tabs. The same index addresses the page,
     * list, empty view, adapter and data list in the arrays below.
     */
    private TextView[] tabViews = new TextView[3];
    /**
     * Stays -1 until the first selectTab, so that first call is not skipped by the equality guard
     * and has no previous tab to reset.
     */
    private int currentTab = -1;
    private View tabLine;
    private CheckBox checkBox;
    /**
     * True only while restoreInviteCheckBox changes the checkbox, so the change listener does not
     * post the setting again.
     */
    private boolean revertingCheck;
    private ViewPager viewPager;
    /**
     * Underline width in pixels (28dp), used to centre the line under a tab slot.
     */
    private int tabLineWidth;
    private RecyclerView[] recyclerViews = new RecyclerView[3];
    private View[] emptyViews = new View[3];
    private PkListAdapter[] pkAdapters = new PkListAdapter[3];
    /**
     * Each list is created together with its adapter in bindPkList and is cleared and refilled in
     * place, so the adapter keeps the same list object.
     */
    private List[] dataLists = new List[3];

    public PkSelectPopup(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.pw_room_pk_select, null);
        initViews(contentView);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.FlowerAnimBottom);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Button ids map to page indices: 0 recent, 1 follow, 2 all. selectTab also moves the
        // ViewPager to that page.
        switch (v.getId()) {
            case R.id.pw_room_pk_select_all_btn:
                selectTab(2);
                break;
            case R.id.pw_room_pk_select_follow_btn:
                selectTab(1);
                break;
            case R.id.pw_room_pk_select_recent_btn:
                selectTab(0);
                break;
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The list is requested again on every show, after the popup is on screen.
        loadPkList();
    }

    private void initViews(View rootView) {
        tabViews[0] = (TextView) rootView.findViewById(R.id.pw_room_pk_select_recent_btn);
        tabViews[1] = (TextView) rootView.findViewById(R.id.pw_room_pk_select_follow_btn);
        tabViews[2] = (TextView) rootView.findViewById(R.id.pw_room_pk_select_all_btn);
        tabLine = rootView.findViewById(R.id.pw_room_pk_select_tab_line);
        tabLineWidth = ScreenUtil.dip2px(28F);
        checkBox = (CheckBox) rootView.findViewById(R.id.pw_room_pk_select_checkbox);

        // 设置防打扰选中状态
        boolean setting = (boolean) UserManager.getInstance().getPrefs().get("setting_pk_invite", false);
        checkBox.setChecked(setting);
        checkBox.setOnCheckedChangeListener(DotOnCheckedChangeListener.getOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (revertingCheck) {
                    return;
                }
                // 设置防打扰选中状态
                setInviteSetting(isChecked);
            }
        }));
        viewPager = (ViewPager) rootView.findViewById(R.id.pw_room_pk_select_viewpager);

        ArrayList<View> viewList = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < 3; i++) {
            tabViews[i].setOnClickListener(DotOnclickListener.getDotOnclickListener(PkSelectPopup.this));
            // Each page is a separate inflation of the same layout, holding one empty view and one
            // RecyclerView.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.room_pk_content_layout, null);
            viewList.add(layout);
            emptyViews[i] = layout.findViewById(R.id.room_pk_content_empty);
            recyclerViews[i] = (RecyclerView) layout.findViewById(R.id.room_pk_content_list);
            recyclerViews[i].setLayoutManager(new LinearLayoutManager(context));
            recyclerViews[i].addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the row at layout position 0 gets a 25dp top gap; every other row gets
                    // none.
                    if (parent.getChildLayoutPosition(view) == 0) {
                        outRect.top = ScreenUtil.dip2px(25);
                    } else {
                        outRect.top = 0;
                    }
                }
            });
        }
        viewPager.setAdapter(new ViewPagerAdapter(viewList));
        // With three pages, a limit of 3 keeps both other pages alive beside the current one, so
        // no page's views are destroyed while switching.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabLine.
                        getLayoutParams();
                // The margin is half the spare width in one tab slot, plus one full slot per
                // passed page, plus the scrolled fraction of a slot. For example, with a 1080px
                // screen and an 84px line, the slot is 360 and the centring part is (360-84)/2 =
                // 138; at position 1 with offset 0.5, the margin is 138 + 360 + 180 = 678.
                params.leftMargin = (int) ((ScreenMetrics.screenWidth / tabViews.length - tabLineWidth) / 2f + ScreenMetrics.screenWidth * position / tabViews.length + (ScreenMetrics.screenWidth / tabViews.length * positionOffset));
                tabLine.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // When a tab click moves the pager, this callback re-enters selectTab with the
                // same index, and the currentTab check returns early.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(0);
        // Colours the first tab and moves currentTab from -1 to 0.
        selectTab(0);
    }

    /**
     * Returns early when the index is already current. Otherwise it resets the old tab to white,
     * gives the new tab the main colour, records it, and smooth-scrolls the pager to it.
     */
    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        if (currentTab >= 0) {
            tabViews[currentTab].setTextColor(context.getResources().getColor(R.color.white));
        }
        tabViews[index].setTextColor(context.getResources().getColor(R.color.main_color));
        currentTab = index;

        viewPager.setCurrentItem(currentTab, true);
    }

    public void loadPkList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());


        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/pk/pklist"), new RequestParams(params), new ApiResponseHandler(RoomPKListResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // An empty RoomPKListData is bound, so any page whose list comes back null or
                // empty switches to its empty view instead of keeping old rows.
                RoomPKListResponse response = new RoomPKListResponse();
                bindPkList(response.new RoomPKListData());
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A result other than 1, or null data, leaves every page as it was.
                if (response.getResult() == 1) {
                    RoomPKListResponse res = (RoomPKListResponse) response;
                    if (res.getData() != null) {
                        bindPkList(res.getData());
                    }
                }
            }
        });
    }

    private void bindPkList(RoomPKListResponse.RoomPKListData data) {
        for (int i = 0; i < 3; i++) {
            // Adapters and their lists are created on the first bind and reused on later binds.
            if (pkAdapters[i] == null) {
                dataLists[i] = new ArrayList<>();
                pkAdapters[i] = new PkListAdapter(dataLists[i]);
                recyclerViews[i].setAdapter(pkAdapters[i]);
            }

            List<RoomPKListResponse.RoomPKItem> list;
            // Page 0 takes getRecent, page 1 getNotice, page 2 getAll.
            if (i == 0) {
                list = data.getRecent();
            } else if (i == 1) {
                list = data.getNotice();
            } else {
                list = data.getAll();
            }
            // Cleared before refilling, so a page that now has no items drops its old rows as well
            // as showing the empty view.
            dataLists[i].clear();
            if (list != null && list.size() > 0) {
                dataLists[i].addAll(list);
                emptyViews[i].setVisibility(View.GONE);
                recyclerViews[i].setVisibility(View.VISIBLE);
            } else {
                emptyViews[i].setVisibility(View.VISIBLE);
                recyclerViews[i].setVisibility(View.GONE);
            }
            // Called in both branches, so a page that turned empty is also rebound with zero
            // items.
            pkAdapters[i].notifyDataSetChanged();
        }
    }

    /**
     * 设置防打扰
     */
    private void setInviteSetting(final boolean setting) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("type", "620");
        // Checked sends status 0 and unchecked sends status 1, both with type 620.
        if (setting) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/set"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
                // Restores the box from the stored preference, which is only updated after a
                // successful request.
                restoreInviteCheckBox();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // The preference is written only after the server accepts the change, so it
                    // matches what the server holds.
                    UserManager.getInstance().getPrefs().put("setting_pk_invite", setting);
                } else {
                    // On a rejected request, the server's message is shown and the checkbox goes
                    // back to the last accepted value.
                    CommonUtils.showToast(response.getMsg());
                    restoreInviteCheckBox();
                }
            }
        });
    }

    private void restoreInviteCheckBox() {
        boolean stored = (boolean) UserManager.getInstance().getPrefs().get("setting_pk_invite", false);
        // The flag is raised around setChecked so the listener ignores this programmatic change
        // and does not post it again.
        revertingCheck = true;
        checkBox.setChecked(stored);
        revertingCheck = false;
    }

    /**
     * Binds RoomPKItem rows. Its items list is the same object the popup keeps in dataLists, so
     * refilling that list and calling notifyDataSetChanged updates this adapter.
     */
    class PkListAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater = LayoutInflater.from(context);

        List<RoomPKListResponse.RoomPKItem> items;

        PkListAdapter(List<RoomPKListResponse.RoomPKItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                final RoomPKListResponse.RoomPKItem item = items.get(position);
                final PkItemViewHolder itemHolder = (PkItemViewHolder) holder;
                // A recycled holder may still run a timer from its previous row. It is cancelled
                // before rebinding so that timer cannot reset the row's new item at its old
                // position.
                if (itemHolder.countDownTimer != null) {
                    itemHolder.countDownTimer.cancel();
                    itemHolder.countDownTimer = null;
                }
                // Rank numbers start at one, so position 0 shows 1.
                itemHolder.numView.setText(String.valueOf(position + 1));
                ImageLoader.loadImage(itemHolder.avatarView, item.getImg());
                itemHolder.nicknameView.setText(item.getNickname());
                CommonUtils.setLevelBadge(itemHolder.levelView, 2, item.getCharmLevel());

                // Only state 1 gets an invite action. State 2 also starts a countdown of
                // getSecond() seconds, after which the row is set back to state 1. States 2, 3 and
                // 4 get a null listener through the wrapper.
                if (item.getState() == 1) {
                    itemHolder.buttonView.setText("邀请PK");
                    itemHolder.buttonView.setBackgroundResource(R.drawable.shape_rect_corners_50_main);
                    itemHolder.buttonView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendInvite(itemHolder, item.getUid(), position);
                        }
                    }));
                } else if (item.getState() == 2) {
                    itemHolder.buttonView.setText("等待同意");
                    itemHolder.buttonView.setBackgroundResource(R.drawable.shape_rect_corners_50_ff618e);
                    itemHolder.buttonView.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
                    startCountDown(itemHolder, item.getSecond(), position);
                } else if (item.getState() == 3) {
                    itemHolder.buttonView.setText("PK中");
                    itemHolder.buttonView.setBackgroundResource(R.drawable.shape_rect_corners_50_999999);
                    itemHolder.buttonView.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
                } else if (item.getState() == 4) {
                    itemHolder.buttonView.setText("不可邀请");
                    itemHolder.buttonView.setBackgroundResource(R.drawable.shape_rect_corners_50_999999);
                    itemHolder.buttonView.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
                }
                // The record line is written for every state, after the button is set up.
                itemHolder.introView.setText(String.valueOf("对战记录：" + item.getRecord()));
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.room_pk_content_item_layout, parent, false);
            return new PkItemViewHolder(v);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class PkItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * The countdown for a row in state 2; null when the row has none running.
             */
            CountDownTimer countDownTimer;
            TextView numView;
            TextView introView;
            TextView nicknameView;
            TextView levelView;
            TextView buttonView;
            SimpleDraweeView avatarView;

            public PkItemViewHolder(View itemView) {
                super(itemView);
                numView = (TextView) itemView.findViewById(R.id.room_pk_content_item_num);
                introView = (TextView) itemView.findViewById(R.id.room_pk_content_item_intro);
                nicknameView = (TextView) itemView.findViewById(R.id.room_pk_content_item_nickname);
                levelView = (TextView) itemView.findViewById(R.id.room_pk_content_item_level);
                buttonView = (TextView) itemView.findViewById(R.id.room_pk_content_item_btn);
                avatarView = (SimpleDraweeView) itemView.findViewById(R.id.room_pk_content_item_appface);
            }
        }

        private void startCountDown(PkItemViewHolder itemHolder, int seconds, int position) {
            // Cancels any running timer on this holder first, so each holder has at most one
            // timer.
            if (itemHolder.countDownTimer != null) {
                itemHolder.countDownTimer.cancel();
                itemHolder.countDownTimer = null;
            }
            // For example, 30 seconds becomes a 30000 ms timer with 1000 ms ticks; the timer
            // ignores ticks and resets the row only when it finishes.
            long millisSeconds = seconds * 1000;
            itemHolder.countDownTimer = new PkItemCountDownTimer(this, millisSeconds, 1000L, itemHolder, position);
            itemHolder.countDownTimer.start();
        }

        private void sendInvite(PkItemViewHolder itemHolder, String id, int position) {
            HashMap<String, String> params = CommonUtils.getAuthParams();
            params.put("tuid", id);

            // On success with data, the popup closes. On a result other than 1, the server message
            // is shown and the whole list is reloaded so each row shows its current state. A
            // network failure only shows a toast.
            HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/pk/invite"), new RequestParams(params), new ApiResponseHandler(RoomPKInviteResponse.class) {
                @Override
                public void onFailure(Throwable e) {
                    CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
                }

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    if (response.getResult() == 1) {
                        RoomPKInviteResponse res = (RoomPKInviteResponse) response;
                        if (res.getData() != null) {
                            CommonUtils.showToast("已邀请，请等待对方同意");
                            // This is the outer popup's dismiss, reached from the inner adapter
                            // class.
                            dismiss();
                        }
                    } else {
                        CommonUtils.showToast(response.getMsg());
                        // A reload rebuilds every page, which also rebinds rows and cancels stale
                        // timers through onBindViewHolder.
                        loadPkList();
                    }
                }
            });
        }
    }

}
