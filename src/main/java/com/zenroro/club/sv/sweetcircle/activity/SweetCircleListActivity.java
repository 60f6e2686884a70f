/*
 * Shows one user's posts in a paged, pull-to-refresh list, or a single post when started with the
 * "isDetail" extra. initView reads the intent extras and then calls either loadDynamicDetail or
 * loadList. loadList posts the current page to the server, and bindListData fills dynamicList,
 * which the adapter reads directly. On the first page bindListData can show only part of the
 * posts. It holds the rest in pendingList behind a SweetCircleCover item, and
 * restoreListAfterCover later appends them. bindListData also sets up the bottom chat menu and
 * stores greetFlag and callType, which onClick reads. The page field is shared by every load path:
 * it is advanced before a load-more, rolled back on failure, and decides whether adapter updates
 * redraw everything or insert a range.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.SweetCircleDetailResponse;
import com.zenroro.club.sv.bean.http.SweetCircleListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleCover;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleLove;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.my.view.GreetDialog;
import com.zenroro.club.sv.circle.ImageClickListener;
import com.zenroro.club.sv.circle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.list.SweetCircleAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SweetCircleListActivity extends BaseActivity implements View.OnClickListener, ImageClickListener {

    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    /**
     * Items on screen, shared by reference with the adapter, so every change here must be followed
     * by an adapter notify call.
     */
    private List<SweetCircleItem> dynamicList = new ArrayList<>();

    /**
     * First-page posts beyond pnum that stay hidden behind the cover item; load-more is refused
     * while this list is not empty.
     */
    private List<SweetCircleItem> pendingList = new ArrayList<>();

    private SweetCircleAdapter adapter;

    /**
     * One-based page number; 1 means a fresh load that clears both lists and redraws the whole
     * adapter.
     */
    private int page = 1;

    private String dynamicId;

    private String targetUid;

    private String nickname;

    /**
     * Holds greet_flg from the first page: 1 means the user may greet, 0 means already greeted, -1
     * means chat buttons are shown; it starts at 0 until a first page arrives.
     */
    private int greetFlag;

    private View bottomMenu;

    private View imButton;

    private View imAvView;

    private View greetView;

    private TextView imText;

    private ImageView imAvIcon;

    private TextView imAvText;

    private ImageView greetIcon;

    private TextView greetText;

    /**
     * Set only when realtime_status is 1 or 2; while it is null the audio/video button does
     * nothing.
     */
    private MediaType callType = null;


    /**
     * Stops whichever indicator is running, judged by page, so callers must run it before rolling
     * page back; otherwise a failed page 2 would stop the refresh header instead of the load-more
     * footer.
     */
    private void finishLoadingState() {
        if (page == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Fetches one post by id and appends it to dynamicList; used only in detail mode, where
     * nothing else fills the list.
     */
    private void loadDynamicDetail(String dynamicId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("dynamic_id", dynamicId);
        loading();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/detail"), new RequestParams(params), new ApiResponseHandler(SweetCircleDetailResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // A success result with null data falls through and shows the server message, the
                // same as a non-success result.
                if (response.getResult() == 1) {
                    SweetCircleDetailResponse sweetCircleDetailResponse = (SweetCircleDetailResponse) response;
                    if (sweetCircleDetailResponse.getData() != null) {
                        dynamicList.add(sweetCircleDetailResponse.getData());
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                CommonUtils.showToast(response.getMsg());
            }
        });
    }

    private void initView() {
        View back = findViewById(R.id.top_back);
        TextView tvTitle = findViewById(R.id.top_title);

        refreshLayout = findViewById(R.id.sweet_circle_smart);

        back.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        recyclerView = findViewById(R.id.sweet_circle_list);
        // Adds an 80dp gap below the last item only, leaving space at the end of the list; e.g.
        // with 5 items only position 4 gets the gap, and the others get 0.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                if (position == dynamicList.size() - 1) {
                    outRect.bottom = ScreenUtil.dip2px(80);
                } else {
                    outRect.bottom = ScreenUtil.dip2px(0);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives dynamicList itself and this activity as its image click listener.
        adapter = new SweetCircleAdapter(this, dynamicList, this);
        recyclerView.setAdapter(adapter);

        // Detail mode turns off both refresh and load-more and never looks up the bottom menu
        // views, so those fields stay null in this mode.
        if (getIntent().getBooleanExtra("isDetail", false)) {
            tvTitle.setText("动态详情");
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            String dynamicId = getIntent().getStringExtra("dynamic_id");
            loading();
            loadDynamicDetail(dynamicId);
        } else {
            bottomMenu = findViewById(R.id.activity_userinfo_bottom_menu);
            imButton = findViewById(R.id.activity_userinfo_to_im);
            imText = findViewById(R.id.activity_userinfo_to_im_text);
            imAvView = findViewById(R.id.activity_userinfo_to_im_av);
            greetView = findViewById(R.id.activity_userinfo_to_greet);
            imAvIcon = findViewById(R.id.activity_userinfo_to_im_av_icon);
            greetIcon = findViewById(R.id.activity_userinfo_to_greet_icon);
            imAvText = findViewById(R.id.activity_userinfo_to_im_av_text);
            greetText = findViewById(R.id.activity_userinfo_to_greet_text);

            imButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            imAvView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            greetView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

            // List mode needs all three extras; if any is missing it returns before the listeners
            // are set, so nothing is ever loaded.
            dynamicId = getIntent().getStringExtra("dynamic_id");
            targetUid = getIntent().getStringExtra("touid");
            nickname = getIntent().getStringExtra("nickname");
            if (targetUid == null || dynamicId == null || nickname == null) {
                return;
            }
            tvTitle.setText(nickname + "的动态");
            // A refresh resets page to 1, so bindListData clears both lists before adding the new
            // results.
            refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
                page = 1;
                loadList(false);
            });
            refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> {
                // While posts are still pending behind the cover, load-more requests are ignored,
                // and page only advances when a request is actually sent.
                if (pendingList.size() == 0) {
                    page++;
                    loadList(false);
                }
            });
            // Load-more stays off until the first page decides whether posts are held behind a
            // cover.
            refreshLayout.setEnableLoadMore(false);
            // The first load shows the progress dialog instead of the refresh header.
            loadList(true);
        }
    }

    /**
     * Acts only when the last item is the cover. It swaps the cover for the held-back posts, turns
     * load-more back on and switches the bottom menu to the chat-button layout. The cover is added
     * only on page 1, and load-more is disabled while it is shown, so page is normally 1 here and
     * the whole list is redrawn. Example: 3 shown posts plus the cover, with 7 pending, become 10
     * posts.
     */
    public void restoreListAfterCover() {
        if (dynamicList.size() > 0 && dynamicList.get(dynamicList.size() - 1) instanceof SweetCircleCover) {
            dynamicList.remove(dynamicList.size() - 1);
            if (pendingList.size() > 0) {
                dynamicList.addAll(pendingList);
            }
            notifyListRange(dynamicList.size() - 1, pendingList.size());
            pendingList.clear();
            refreshLayout.setEnableLoadMore(true);
            bottomMenu.setPadding(0, 0, 0, 0);
            imButton.setVisibility(View.VISIBLE);
            imAvView.setVisibility(View.VISIBLE);
            greetView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 100) {
            SweetCircleDynamic dynamic = (SweetCircleDynamic) data.getSerializableExtra("new_dynamic");
            if (dynamic != null) {
                int pos = dynamicList.size() > 0 && (dynamicList.get(0) instanceof SweetCircleLove) ? 1 : 0;
                dynamicList.add(pos, dynamic);
                adapter.notifyItemInserted(pos);
                // Positions from the insert point to the end shift by one, so those rows are
                // rebound as well.
                adapter.notifyItemRangeChanged(pos, dynamicList.size() - pos);
            }
        } else if (requestCode == 101) {
            String msg = data.getStringExtra("msg");
            int position = data.getIntExtra("position", -1);
            adapter.addComment(position, msg);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.top_right:
                // A leading SweetCircleLove item is removed before the message screen opens.
                if (dynamicList.size() > 0 && (dynamicList.get(0) instanceof SweetCircleLove)) {
                    dynamicList.remove(0);
                    adapter.notifyItemRemoved(0);
                }
                startActivity(new Intent(this, SweetCircleMsgActivity.class));
                break;

            case R.id.activity_userinfo_to_im:
                if (this.targetUid != null) {
                    SessionHelper.startChatting(this, this.targetUid, null, this.nickname);
                }
                break;

            case R.id.activity_userinfo_to_im_av:
                // Audio/video chat needs the chat-button state (greetFlag -1) and a call type set
                // from realtime_status 1 or 2.
                if (this.targetUid != null && this.greetFlag == -1 && this.callType != null) {
                    SessionHelper.startChattingWithType(this, this.targetUid, null, this.nickname, this.callType);
                }
                break;

            case R.id.activity_userinfo_to_greet:
                if (this.targetUid != null) {
                    // After a successful greet the menu moves to the same greeted state that
                    // bindListData shows for greet_flg 0, but the padding is left as it was.
                    if (this.greetFlag == 1) {
                        GreetDialog dialog = new GreetDialog(this, this.targetUid);
                        dialog.setOnGreetSuccessListener(new GreetDialog.OnGreetSuccessListener() {
                            @Override
                            public void onSuccess() {
                                SweetCircleListActivity.this.greetFlag = 0;
                                SweetCircleListActivity.this.imButton.setVisibility(View.GONE);
                                SweetCircleListActivity.this.imAvView.setVisibility(View.GONE);
                                SweetCircleListActivity.this.greetView.setVisibility(View.VISIBLE);
                                SweetCircleListActivity.this.greetIcon.setVisibility(View.GONE);
                                SweetCircleListActivity.this.greetText.setText("已打过招呼，TA回复后即可畅聊");
                                SweetCircleListActivity.this.greetView.setBackgroundResource(R.drawable.userinfo_p2p_gray_bg);
                            }
                        });
                        dialog.show();
                    } else if (this.greetFlag == 0) {
                        CommonUtils.showToast("你和TA打过招呼了");
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_circle_list);
        initView();
    }

    /**
     * showLoading is true only for the first load and chooses between the progress dialog and the
     * refresh/load-more indicator. A failure or a non-success result rolls page back by one when
     * it is above 1, so the next load-more asks for the same page again. Example: page goes 2 to
     * 3, the request fails, and page returns to 2.
     */
    private void loadList(boolean showLoading) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        params.put("dynamic_id", dynamicId);
        if (showLoading) {
            loading();
        }
        // Each request sends the page number and the dynamic_id taken from the intent.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/fuserlist_v2"), new RequestParams(params), new ApiResponseHandler(SweetCircleListResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                if (showLoading) {
                    dismissProgressDialog();
                } else {
                    finishLoadingState();
                }
                if (page > 1) {
                    page--;
                }
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (showLoading) {
                    dismissProgressDialog();
                } else {
                    finishLoadingState();
                }
                if (response.getResult() == 1) {
                    SweetCircleListResponse sweetCircleListResponse = (SweetCircleListResponse) response;
                    bindListData(sweetCircleListResponse.getData());
                } else {
                    if (page > 1) {
                        page--;
                    }
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }


    private void bindListData(SweetCircleListResponse.SweetCircleListData result) {
        // On page 1 the held-back posts are dropped too, so a refresh rebuilds any cover from
        // scratch.
        if (page == 1) {
            dynamicList.clear();
            pendingList.clear();
        }
        // This is the size before appending, and it becomes the start of the inserted range for
        // later pages.
        int startIndex = dynamicList.size();
        int changeCount = 0;
        if (result != null) {
            // The server's last-page flag marks no more data, although load-more may be switched
            // on again further down when posts are appended.
            if (result.getIslast() == 1) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // The chat menu is set up only on the first page, only when the target is not the
            // current user and only when chat_flg is 1; otherwise the menu keeps its layout state.
            if (page == 1 && targetUid != null && !targetUid.equals(UserManager.getInstance().getUserId() + "")) {
                if (result.getChat_flg() == 1) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    this.greetFlag = result.getGreet_flg();
                    // greet_flg selects one of three layouts: a greet button, a grey greeted
                    // notice, or the chat and call buttons. Values other than 1, 0 and -1 change
                    // nothing.
                    if (result.getGreet_flg() == 1) {
                        bottomMenu.setPadding(ScreenUtil.dip2px(40), 0, ScreenUtil.dip2px(40), 0);
                        imButton.setVisibility(View.GONE);
                        imAvView.setVisibility(View.GONE);
                        greetView.setVisibility(View.VISIBLE);
                        greetText.setText("和TA打招呼");
                        greetIcon.setImageResource(R.drawable.userinfo_p2p_greet_icon);
                        greetView.setBackgroundResource(R.drawable.userinfo_p2p_live_bg);
                    } else if (result.getGreet_flg() == 0) {
                        bottomMenu.setPadding(ScreenUtil.dip2px(40), 0, ScreenUtil.dip2px(40), 0);
                        imButton.setVisibility(View.GONE);
                        imAvView.setVisibility(View.GONE);
                        greetView.setVisibility(View.VISIBLE);
                        greetIcon.setVisibility(View.GONE);
                        greetText.setText("已打过招呼，TA回复后即可畅聊");
                        greetView.setBackgroundResource(R.drawable.userinfo_p2p_gray_bg);
                    } else if (result.getGreet_flg() == -1) {
                        bottomMenu.setPadding(0, 0, 0, 0);
                        imButton.setVisibility(View.VISIBLE);
                        imAvView.setVisibility(View.VISIBLE);
                        greetView.setVisibility(View.GONE);
                        // A muted user sees only the text chat button, widened to 140dp and
                        // relabelled.
                        if (UserManager.getInstance().isMuted()) {
                            imAvView.setVisibility(View.GONE);
                            imText.setText("聊天");
                            imButton.getLayoutParams().width = ScreenUtil.dip2px(140);
                        } else {
                            imAvView.setVisibility(View.VISIBLE);
                            // realtime_status 1 gives video and 2 gives audio, with the price text
                            // appended when present; 3 shows a grey button and clears callType.
                            // Any other value leaves the previous callType in place.
                            if (result.getRealtime_status() == 1) {
                                if (!TextUtils.isEmpty(result.getVideo_price_msg())) {
                                    imAvText.setText("视频聊  " + result.getVideo_price_msg());
                                } else {
                                    imAvText.setText("视频聊");
                                }
                                imAvIcon.setImageResource(R.drawable.userinfo_p2p_video_icon);
                                imAvView.setBackgroundResource(R.drawable.userinfo_p2p_video_bg);
                                callType = MediaType.VIDEO;
                            } else if (result.getRealtime_status() == 2) {
                                if (!TextUtils.isEmpty(result.getVideo_price_msg())) {
                                    imAvText.setText("语音聊  " + result.getVideo_price_msg());
                                } else {
                                    imAvText.setText("语音聊");
                                }
                                imAvIcon.setImageResource(R.drawable.userinfo_p2p_audio_icon);
                                imAvView.setBackgroundResource(R.drawable.userinfo_p2p_video_bg);
                                callType = MediaType.AUDIO;
                            } else if (result.getRealtime_status() == 3) {
                                imAvText.setText("仅接受与密友视频聊");
                                imAvIcon.setImageResource(R.drawable.userinfo_p2p_gray_icon);
                                imAvView.setBackgroundResource(R.drawable.userinfo_p2p_gray_bg);
                                callType = null;
                            }
                        }
                    }
                }
            }
            // An empty or missing post list marks no more data and adds nothing.
            if (result.getList() == null || result.getList().size() <= 0) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                List<SweetCircleDynamic> newData = result.getList();
                // Posts are appended directly on later pages, or on page 1 when more_flg is not 1,
                // and load-more is turned on.
                if (page != 1 || result.getMore_flg() != 1) {
                    refreshLayout.setEnableLoadMore(true);
                    dynamicList.addAll(newData);
                    changeCount += newData.size();
                } else {
                    // Only the first pnum items are shown; the rest wait behind a cover item
                    pendingList.clear();
                    // Example: pnum 3 with 10 posts shows 3, holds 7 and adds the cover. If pnum
                    // is at least the post count, nothing is held back but the cover is still
                    // added; if pnum is 0 or less, every post is held back.
                    int firstCount = result.getPnum();
                    int showIndex = 0;
                    for (int i = 0; i < newData.size(); i++) {
                        if (i < firstCount) {
                            showIndex++;
                            dynamicList.add(newData.get(i));
                        } else {
                            pendingList.add(newData.get(i));
                        }
                    }
                    SweetCircleCover cover = new SweetCircleCover();
                    cover.setTouid(targetUid);
                    dynamicList.add(cover);
                    refreshLayout.setEnableLoadMore(false);
                    // The count includes the cover item; since this branch runs only on page 1,
                    // notifyListRange redraws everything anyway.
                    changeCount = showIndex + 1;
                }
            }
        } else {
            // A null result adds nothing and marks no more data; page 1 still ends with an empty,
            // cleared list.
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        notifyListRange(startIndex, changeCount);
    }

    /**
     * Page 1 redraws the whole adapter because the lists were cleared; later pages insert only the
     * appended range.
     */
    private void notifyListRange(int start, int count) {
        if (page == 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(start, count);
        }
    }

    @Override
    public void onImageClick(List<SweetCircleImg> imgList, int pos, boolean isVideo) {
        if (imgList == null || imgList.size() == 0) {
            return;
        }
        if (isVideo) {
            if (!DoubleUtils.isFastDoubleClick()) {
                JumpHelper.openVideoPlay(this, imgList.get(0).getUrl());
            }
        } else {
            List<LocalMedia> list = new ArrayList<>();
            for (SweetCircleImg img : imgList) {
                LocalMedia media = new LocalMedia();
                media.setWidth(img.getWidth());
                media.setHeight(img.getHeight());
                media.setPath(img.getUrl2());
                media.setCompressPath(img.getUrl());
                list.add(media);
            }
            PictureSelector.create(this).themeStyle(R.style.picture_default_style).openExternalPreview(pos, list);
        }
    }
}
