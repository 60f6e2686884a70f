/*
 * A vertical list of link-mic participants' avatars for a room, which hides itself whenever it is
 * empty. Data arrives either through getList, which posts the current room id to the link-mic list
 * endpoint, or through refreshData and clearList called by the owner. All three routes end in
 * refreshList. refreshList rewrites the one list shared with LianMaiAdapter in place, notifies the
 * adapter, then sets visibility from the list size. Tapping an avatar hands that entry's uid to
 * the RoomEventListener set with setOnUpdateRoomInfoListener.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomEventListener;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LianMaiListView extends LinearLayout {

    private RecyclerView recyclerView;

    private LianMaiAdapter adapter;
    private RoomEventListener updateRoomInfoListener;

    /**
     * Shared by reference with the adapter, so it is only ever cleared and refilled, never
     * replaced.
     */
    private List<LianMaiListResponse.LianMaiInfo> list = new ArrayList<>();

    public LianMaiListView(Context context) {
        super(context);
        initView(context);
    }

    public void getList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", "" + RoomManager.getInstance().getRoomId());
        String url = DomainConfig.getApiUrl("/live/linkmic/getlist");
        HttpApiClient.postRequest(url, new RequestParams(params), new ApiResponseHandler(LianMaiListResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse object) {
                // A result other than 1 leaves the current list and visibility untouched. A
                // success with no data clears the list and hides the view.
                if (object.getResult() == 1) {
                    LianMaiListResponse response = (LianMaiListResponse) object;
                    if (response.getData() != null) {
                        refreshList(response.getData().getList());
                    } else {
                        refreshList(null);
                    }

                }

            }
        });
    }

    public void setOnUpdateRoomInfoListener(RoomEventListener updateRoomInfoListener) {
        this.updateRoomInfoListener = updateRoomInfoListener;
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.room_lianmai_list_layout, this, true);
        recyclerView = view.findViewById(R.id.room_lianmai_list_view);
        // The list field must already exist here; field initialisation creates it before any
        // constructor calls initView.
        adapter = new LianMaiAdapter(context, list, new LianMaiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A null entry, or no listener set yet, makes the tap do nothing.
                LianMaiListResponse.LianMaiInfo lianMaiInfo = list.get(position);
                if (lianMaiInfo != null && updateRoomInfoListener != null) {
                    // Only the uid comes from the entry; the other arguments are fixed values.
                    updateRoomInfoListener.showPkProgress(false, lianMaiInfo.getUid(), "", 0);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The layout manager is set to vertical, so avatars stack from top to bottom.
        SmoothLinearLayoutManager linearLayoutManager = new SmoothLinearLayoutManager(context);
        linearLayoutManager.setOrientation(SmoothLinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    public LianMaiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LianMaiListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LianMaiListView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * A null or empty newList leaves the list empty. For example, three entries followed by a null
     * refresh give size 0, and the view becomes GONE.
     */
    private void refreshList(final List<LianMaiListResponse.LianMaiInfo> newList) {
        list.clear();
        if (newList != null) {
            list.addAll(newList);
        }
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

    }

    /**
     * A null data object clears the list, just as clearList does.
     */
    public void refreshData(LianMaiListResponse.LianMaiListData data) {
        if (data != null) {
            refreshList(data.getList());
        } else {
            refreshList(null);
        }

    }

    public void clearList() {
        refreshList(null);
    }
}
