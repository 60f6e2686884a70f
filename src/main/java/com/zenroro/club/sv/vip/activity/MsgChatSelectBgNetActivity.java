/*
 * Shows the server's preset chat backgrounds in a three-column grid and saves the one the user
 * picks. onCreate builds the grid first, then loadChatBgList fetches the list and the currently
 * chosen id, which becomes selectedBgId. Tapping a different tile selects it only once its image
 * is cached, downloading it first if needed. Selecting redraws the grid, where the adapter
 * overlays a cover and check mark on the tile whose id equals selectedBgId, and enables the OK
 * button. OK sends that id through saveChatBg, which stores the result per conversation when toUid
 * is present, otherwise globally, and closes the screen.
 */
package com.zenroro.club.sv.vip.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.GridSpacingItemDecoration;
import com.zenroro.club.sv.bean.ChatBg;
import com.zenroro.club.sv.bean.http.ChatBgListResponse;
import com.zenroro.club.sv.bean.http.StringResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.ChatBackgroundManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgChatSelectBgNetActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView bgList;
    private ChatBgAdapter adapter;
    private View okButton;

    /**
     * This is the list given to the adapter and refilled by replaceData. The click handler reads
     * it by position, so it must stay the adapter's list.
     */
    private List<ChatBg> bgItems = new ArrayList<>();
    /**
     * Id of the highlighted background, shared by the click handler, the adapter and onClick. -1
     * means none is selected, and OK ignores negative values.
     */
    private int selectedBgId = -1;
    private String toUid;

    private void loadChatBgList(){

        HashMap<String,String> params = CommonUtils.getAuthParams();
        // touid is put here even when the intent carried none.
        params.put("touid", toUid);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/member/getChatbg"),
                new RequestParams(params), new ApiResponseHandler(ChatBgListResponse.class){

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if(response.getResult()==1){
                            ChatBgListResponse chatBgListResponse = (ChatBgListResponse)response;
                            // A missing data object or list leaves the grid empty and selectedBgId
                            // unchanged.
                            if(chatBgListResponse.getData()!=null
                                    &&chatBgListResponse.getData().getList()!=null){

                                // The server's index is treated as an id: the adapter and click
                                // handler compare it with ChatBg.getId. The OK button still stays
                                // disabled, so only a tap on a different tile can enable it.
                                selectedBgId = chatBgListResponse.getData().getIndex();

                                setBgList(chatBgListResponse.getData().getList());
                            }
                        }else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    private void saveChatBg(int index){
        final HashMap<String,String> params = CommonUtils.getAuthParams();
        if(toUid!=null){
            params.put("touid",toUid);
        }
        // The id is sent as decimal text; for example, id 7 becomes "7".
        params.put("bg",index+"");

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/member/setChatbg"),
                new RequestParams(params), new ApiResponseHandler(StringResponse.class){

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if(response.getResult()==1){
                            StringResponse stringResponse = (StringResponse)response;
                            if(toUid!=null){
                                ChatBackgroundManager.bindBackground(toUid, stringResponse.getData());
                            }else{
                                ChatBackgroundManager.applyBackground(stringResponse.getData());
                            }
                            CommonUtils.showToast("聊天背景更换成功");
                            // The screen closes only after a successful save; on failure it stays
                            // open so the user can try again.
                            finish();
                        }else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    public void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("选择背景图");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        bgList = (RecyclerView)findViewById(R.id.net_bg_list);

        // Three columns; the spacing decoration uses the same span count.
        GridLayoutManager manager= new GridLayoutManager(this,3);
        bgList.setLayoutManager(manager);
        bgList.addItemDecoration(new GridSpacingItemDecoration(3,
                0,5,5));
        adapter = new ChatBgAdapter(R.layout.chat_bg_net_item_layout, bgItems);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter baseQuickAdapter, final View view, final int position) {
                final ChatBg chatBg = bgItems.get(position);
                // Tapping the tile that is already selected does nothing.
                if(selectedBgId != chatBg.getId()) {
                    //check 是否已缓存, 无缓存就下载背景图片
                    String path = ChatBackgroundManager.getCachedPath(chatBg.getDownload_url());
                    if(!TextUtils.isEmpty(path)){
                        selectedBgId = bgItems.get(position).getId();
                        baseQuickAdapter.notifyDataSetChanged();
                        okButton.setEnabled(true);
                    }else {
                        // Otherwise the tile is selected only after a successful download. On
                        // failure only the dialog closes, and the previous selection and button
                        // state stay as they were.
                        loading();
                        ChatBackgroundManager.downloadBackground(chatBg.getDownload_url(), new ChatBackgroundManager.DownloadCallback() {
                            @Override
                            public void onDownloadEnd(boolean success) {
                                dismissProgressDialog();
                                if(success){
                                    selectedBgId = bgItems.get(position).getId();
                                    baseQuickAdapter.notifyDataSetChanged();
                                    okButton.setEnabled(true);
                                }
                            }
                        });
                    }
                }
            }
        });

        bgList.setAdapter(adapter);

        okButton = findViewById(R.id.net_bg_ok);
        okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // OK starts disabled and is enabled only when a tap selects a tile.
        okButton.setEnabled(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.net_bg_ok:
                //选择背景图
                if(selectedBgId>=0) {
                    saveChatBg(selectedBgId);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_chat_select_bg_net);
        toUid = getIntent().getStringExtra("toUid");
        initView();
        // Requested after initView, so setBgList has an adapter to fill when the response arrives.
        loadChatBgList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setBgList(List<ChatBg> bgList){
        // replaceData swaps the adapter's contents and redraws the grid.
        this.adapter.replaceData(bgList);
    }

    private class ChatBgAdapter extends BaseQuickAdapter<ChatBg, BaseViewHolder> {

        public ChatBgAdapter(int layoutResId, List<ChatBg> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChatBg chatBg) {
            ImageView bgImage = (ImageView)helper.getView(R.id.chat_bg_net_item_img);

            // A tile without a thumbnail URL shows plain white.
            if(TextUtils.isEmpty(chatBg.getUrl())) {
                ImageLoader.loadResource(bgImage, R.color.white);
            }else {
                ImageLoader.loadImage(bgImage, chatBg.getUrl());
            }

            // setGone with true shows the view. Only the tile whose id equals selectedBgId gets
            // the cover and check mark; every other tile hides them, which also clears them from
            // recycled cells.
            if(selectedBgId==chatBg.getId()){

                helper.setGone(R.id.chat_bg_net_item_cover, true);
                helper.setGone(R.id.chat_bg_net_item_select, true);
            }else {
                helper.setGone(R.id.chat_bg_net_item_cover, false);
                helper.setGone(R.id.chat_bg_net_item_select, false);
            }
        }
    }

}
