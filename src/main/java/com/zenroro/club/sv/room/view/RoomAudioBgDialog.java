/*
 * Shows a bottom sheet that lets the user pick a room audio background from a three-column grid.
 * The constructor builds the window and adapter in initView, then loadBgList posts an
 * authenticated request and fills the grid from the response. The shared selectedId decides which
 * cell shows its selection marker in BgAdapter.convert. A tap on a different cell moves the
 * selection, rebinds every cell and reports the new id and download url to the registered
 * OnBgSelectListener.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.GridSpacingItemDecoration;
import com.zenroro.club.sv.bean.ChatBg;
import com.zenroro.club.sv.bean.http.ChatBgListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomAudioBgDialog extends Dialog{

    private BgAdapter adapter;

    /**
     * This is the same list object handed to BgAdapter in initView, and onItemClick reads the
     * tapped entry from it by position.
     */
    private List<ChatBg> bgList = new ArrayList<>();

    private Context context;
    private Window window;
    private RecyclerView recyclerView;
    private OnBgSelectListener listener;

    /**
     * Stays -1 until the server's index arrives, so no cell is marked at first; after that it
     * holds the id that convert compares against each item's id.
     */
    private int selectedId = -1;

    public RoomAudioBgDialog(Context context) {
        super(context, R.style.DialogStyleBottomTranslucent);
        initView(context);
        // Must run after initView, because the response callback fills the adapter created there
        // and the failure toast uses the context stored there.
        loadBgList();
    }

    private void initView(Context context){
        window = getWindow();
        this.context =context;
        if(null != window){
            window.setContentView(R.layout.dialog_room_audio_bg_select_layout);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            recyclerView = (RecyclerView) findViewById(R.id.dialog_room_audio_bg_list);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(layoutManager);
            // The decoration is given the same column count of 3 as the GridLayoutManager, so the
            // spacing lines up with the grid.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 0, 10, 10));
            adapter = new BgAdapter(R.layout.room_audio_bg_item_layout, bgList);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    ChatBg chatBg = bgList.get(position);
                    // Tapping the cell that is already selected does nothing; otherwise the full
                    // rebind clears the old marker and draws the new one before the listener is
                    // told.
                    if (selectedId != chatBg.getId()) {
                        selectedId = chatBg.getId();
                        adapter.notifyDataSetChanged();
                        if(null != listener){
                            listener.onBgSelected(selectedId, chatBg.getDownload_url());
                        }
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    private void loadBgList() {
        HashMap<String, String> paramMap = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/liveradio/bglist"), new RequestParams(paramMap), new ApiResponseHandler(ChatBgListResponse.class) {
            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // A result of 1 counts as success and any other result shows the server's message;
                // a null data object or null list returns early, leaving the grid and selectedId
                // unchanged.
                if (response.getResult() == 1) {
                    ChatBgListResponse bgListResponse = (ChatBgListResponse)response;
                    if (bgListResponse.getData() == null || bgListResponse.getData().getList() == null) {
                        return;
                    } else {
                        // The index is stored before the list goes in, so the first bind already
                        // marks the entry chosen by the server.
                        selectedId = bgListResponse.getData().getIndex();
                        setBgList(bgListResponse.getData().getList());
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void setBgList(List<ChatBg> list){
        // Swaps the adapter's contents for the server list and refreshes the grid.
        adapter.replaceData(list);
    }

    private class BgAdapter extends BaseQuickAdapter<ChatBg, BaseViewHolder>{

        public BgAdapter(int layoutResId, List<ChatBg> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChatBg item) {
            ImageView icon = helper.getView(R.id.room_audio_bg_item_img);
            // An entry with an empty url shows the white colour resource instead of a remote
            // image.
            if (TextUtils.isEmpty(item.getUrl())) {
                ImageLoader.loadResource(icon, R.color.white);
            } else {
                ImageLoader.loadImage(icon, item.getUrl());
            }

            // The selection view's visibility follows whether this item's id equals selectedId, so
            // at most the cells sharing that id are marked.
            if (selectedId == item.getId()) {
                helper.setGone(R.id.room_audio_bg_item_select, true);
            } else {
                helper.setGone(R.id.room_audio_bg_item_select, false);
            }
        }
    }

    public void setOnBgSelectListener(OnBgSelectListener listener){
        this.listener = listener;
    }

    public interface OnBgSelectListener{
        public void onBgSelected(int id, String url);
    }
}
