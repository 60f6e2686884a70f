/*
 * Bottom popup listing the noble seats in the current room. Every showAtLocation fetches the seats
 * for the room id held by RoomManager; a successful response refills the adapter, reports the seat
 * count to the SeatCountListener, sets the two title lines and loads an avatar. Tapping a row
 * opens a page for that user, and the go button closes the popup and opens the royal event page.
 * dismiss drops the listener for good, so responses arriving afterwards, including those of later
 * shows, no longer report a count.
 */
package com.zenroro.club.sv.room.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.bean.http.RoomRoyalSeatResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 贵族座位
 */
public class RoomNobleSeatPopup extends PopupWindow implements View.OnClickListener {
    private TextView titleView1;
    private TextView titleView2;
    private SimpleDraweeView avatarView;
    private View rootView;
    private RecyclerView seatList;
    private SeatAdapter seatAdapter;
    /**
     * Backing list handed to the adapter at construction; the row click handler reads users from
     * it by adapter position.
     */
    private List<RoomUserInfo> seats = new ArrayList<>();
    private View goView;

    /**
     * Set once in the constructor and cleared in dismiss; it is never restored.
     */
    private SeatCountListener listener;
    private Context context;

    public RoomNobleSeatPopup(Context context, SeatCountListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        rootView = LayoutInflater.from(context).inflate(R.layout.pw_room_noble_zuo, null);
        initViews(rootView);

        setContentView(rootView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.FlowerAnimBottom);
    }

    @Override
    public void dismiss() {
        // Clearing the listener first means a seat response that lands after closing does not call
        // back into the owner.
        listener = null;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_noble_go: {
                dismiss();
                JumpHelper.openH5Simple(context, "", DomainConfig.getApiUrl("/event/royal"));
                break;
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Loading starts after showing, so the popup first shows whatever rows an earlier load
        // left and then refreshes.
        super.showAtLocation(parent, gravity, x, y);
        loadRoyalSeats();
    }

    private void initViews(View rootView) {
        seatList = rootView.findViewById(R.id.room_noble_zuo_list);
        seatList.setLayoutManager(new LinearLayoutManager(context));
        seatAdapter = new SeatAdapter(R.layout.room_noble_zuo_item, seats);
        seatAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens a page using the tapped user's uid and appface.
                JumpHelper.openH5Url(context, seats.get(position).getUid(), seats.get(position).getAppface());
            }
        });
        seatList.setAdapter(seatAdapter);

        avatarView = rootView.findViewById(R.id.room_noble_zuo_appface);
        titleView1 = rootView.findViewById(R.id.room_noble_zuo_title1);
        titleView2 = rootView.findViewById(R.id.room_noble_zuo_title2);
        goView = rootView.findViewById(R.id.room_noble_go);
        goView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    private void loadRoyalSeats() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/room/royal_seat"), new RequestParams(params),
                new ApiResponseHandler(RoomRoyalSeatResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse res) {
                        if (res.getResult() == 1) {
                            RoomRoyalSeatResponse response = (RoomRoyalSeatResponse) res;
                            if (null != response.getData()) {
                                bindSeatData(response.getData());
                            }
                        }
                    }
                });
    }

    private void bindSeatData(RoomRoyalSeatResponse.RoomRoyalSeatData data) {
        // A null or empty list leaves the adapter's previous rows in place but still reports 0;
        // otherwise the rows are replaced and the count is the list size, so 3 seats report 3.
        int seatCount = 0;
        if (data.getList() != null && data.getList().size() > 0) {
            seatAdapter.replaceData(data.getList());
            seatCount = data.getList().size();
        }
        if (null != listener) {
            listener.onSeatCountChanged(seatCount);
        }

        // 贵族座位
        if (data.getRoyal() != null) {
            // Titles change only when royal data is present; otherwise the earlier text stays.
            titleView1.setText(data.getRoyal().getTitle1());
            titleView2.setText(data.getRoyal().getTitle2());
        }
        // The avatar loads on every successful response, with a transparent placeholder.
        ImageLoader.loadImage(avatarView, data.getAppface(), R.color.transparent);
    }

    /**
     * Receives the seat count from each successful load while the popup still holds a listener.
     */
    public interface SeatCountListener {
        void onSeatCountChanged(int count);
    }

    private class SeatAdapter extends BaseQuickAdapter<RoomUserInfo, BaseViewHolder> {

        public SeatAdapter(int layoutResId, List<RoomUserInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomUserInfo item) {
            ImageLoader.loadImage((ImageView) helper.getView(R.id.room_noble_zuo_item_appface), item.getAppface());
            helper.setText(R.id.room_noble_zuo_item_nickname, item.getNickname());
            helper.setText(R.id.room_noble_zuo_item_level, "" + item.getLevel());
            ImageView memberImage=helper.getView(R.id.room_noble_zuo_item_member);
            // The member badge shows only for a non-empty member image and is GONE otherwise, so a
            // recycled row does not keep a previous user's badge.
            if (!TextUtils.isEmpty(item.getMember()))
            {
                memberImage.setVisibility(android.view.View.VISIBLE);
                ImageLoader.loadImage(memberImage, item.getMember());
            }
            else
            {
                memberImage.setVisibility(android.view.View.GONE);
            }
            ImageLoader.loadImage((ImageView) helper.getView(R.id.room_noble_zuo_item_icon), item.getRoyal(), R.color.transparent);
            SimpleDraweeView headEffectImg = (SimpleDraweeView) helper.getView(R.id.room_noble_zuo_item_head_effect); //头像框特效
            // The head frame effect needs honor, its head entry and a non-empty image; any missing
            // piece hides the view.
            if (null != item.getHonor() && null != item.getHonor().getHead() && !TextUtils.isEmpty(item.getHonor().getHead().getImg()))
            {
                headEffectImg.setVisibility(android.view.View.VISIBLE);
                ImageLoader.loadImage(headEffectImg, item.getHonor().getHead().getImg());
            }
            else
            {
                headEffectImg.setVisibility(android.view.View.GONE);
            }
        }
    }
}
