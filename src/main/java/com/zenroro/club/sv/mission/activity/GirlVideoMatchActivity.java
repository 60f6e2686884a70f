/*
 * Runs a video-match screen around the shared LiveStreamManager camera preview. It polls a status
 * endpoint every five seconds to fill the online, chat and recommendation counts and a horizontal
 * strip of face images. A start request either starts the stream or opens a forbidden dialog,
 * depending on the state in the reply. The isLiveStarted flag and the visibility of the beauty,
 * window, tips and close views switch together between an idle and a live layout. Polling runs
 * from onResume until onPause or releasePreview, and the window button moves the stream to a
 * floating view and leaves without ending the match.
 */
package com.zenroro.club.sv.mission.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.GirlVideoMatchStartResponse;
import com.zenroro.club.sv.bean.http.GirlVideoMatchStatusResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.stream.LiveStreamManager;
import com.zenroro.club.sv.mission.view.GirlVideoForbiddenDialog;
import com.zenroro.club.sv.mission.view.GirlVideoMatchTipsDialog;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 女生视频配对
 */
public class GirlVideoMatchActivity extends BaseActivity implements View.OnClickListener, LiveStreamManager.StartCallback {
    private FrameLayout previewParent;
    private View backBtn;
    private View helpBtn;
    private RecyclerView userList;
    private FaceAdapter faceAdapter;
    private TextView onlineView;
    private TextView chatNumView;
    private TextView tipsView;
    private View beautyView;
    private View windowView;
    private View startView;
    private TextView startTitleView;
    private TextView startTipsView;
    private View startCloseView;

    /**
     * Backing list for FaceAdapter; updateStatus clears and refills it from each accepted status
     * reply, so a null or empty face list leaves the strip empty.
     */
    private List<String> faces = new ArrayList<>();
    /**
     * True from showLiveState until resetLiveState; it blocks a second start request and decides
     * whether back only ends the live layout or leaves the screen.
     */
    private boolean isLiveStarted = false;

    /**
     * Created in onCreate and set to null by releasePreview, so the null checks in onPause and
     * onResume stop scheduling polls once the preview has been released.
     */
    private Handler handler;
    // 每5秒刷新一次配对状态
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // While the manager reports busy the request is skipped, but the next run is still
            // scheduled, so polling resumes by itself once it is free.
            if (!LiveStreamManager.getInstance().isBusy()) {
                requestStatus();
            }
            // Reposting itself every 5000 ms keeps the loop alive; only removeCallbacks in onPause
            // or releasePreview stops it.
            handler.postDelayed(refreshTask, 5 * 1000);
        }
    };

    /**
     * Posts the auth params to the status endpoint; only a reply with result 1 reaches
     * updateStatus, and other results leave the last shown values in place.
     */
    private void requestStatus() {
        HashMap<String, String> params = CommonUtils.getAuthParams();

        String url = DomainConfig.getApiUrl("/live/videopa/status");

        HttpApiClient.postRequest(url, new RequestParams(params), new ApiResponseHandler(GirlVideoMatchStatusResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    GirlVideoMatchStatusResponse statusResponse = (GirlVideoMatchStatusResponse) response;
                    updateStatus(statusResponse.getData());
                }
            }
        });
    }

    private void initPreview() {
        previewParent = (FrameLayout) findViewById(R.id.activity_girl_video_match_preview_parent);
        // Returning from the floating window, the stream is already running, so the live layout is
        // shown instead of initialising streaming again.
        if (getIntent().getBooleanExtra("from_window", false)) {
            showLiveState();
        } else {
            LiveStreamManager.getInstance().initStreaming();
        }

        // The preview view is held by the manager and can outlive this screen; Android lets a view
        // have only one parent, so any old parent is emptied before it is added here.
        View previewView = LiveStreamManager.getInstance().getGlSurfaceView();
        if (previewView != null) {
            ViewParent parent = previewView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            previewParent.addView(previewView);
        }
    }

    /**
     * Clearing the start callback keeps a late start result from reaching this screen, and
     * dropping the handler also stops onResume from restarting the poll.
     */
    private void releasePreview() {
        LiveStreamManager.getInstance().setStartCallback(null);
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
        previewParent.removeAllViews();
    }

    private void startLive() {
        // Guards against a second start request while already live.
        if (isLiveStarted) {
            return;
        }

        // The progress shown here is dismissed directly on every path except state 1, where
        // onStartSuccess or onStartFailed dismisses it.
        loading(false);

        HashMap<String, String> params = CommonUtils.getAuthParams();

        String url = DomainConfig.getApiUrl("/live/videopa/start_live");

        HttpApiClient.postRequest(url, new RequestParams(params), new ApiResponseHandler(GirlVideoMatchStartResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                GirlVideoMatchStartResponse startResponse = (GirlVideoMatchStartResponse) response;
                if (startResponse.getResult() == 1 && startResponse.getData() != null) {
                    // The callback is set before startLive so the manager's result can end the
                    // progress; the stream address comes from the reply.
                    if (startResponse.getData().getState() == 1) {// 允许直播
                        LiveStreamManager.getInstance().setStartCallback(GirlVideoMatchActivity.this);
                        LiveStreamManager.getInstance().startLive(startResponse.getData().getRtmp());
                    } else if (startResponse.getData().getState() == 0) {
                        dismissProgressDialog();
                        new GirlVideoForbiddenDialog(GirlVideoMatchActivity.this, startResponse.getData()).show();
                    }
                } else {
                    dismissProgressDialog();
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Called both after a successful start and when reopened from the floating window; the live
     * layout hides the beauty button and shows the window, tips and close views.
     */
    private void showLiveState() {
        beautyView.setVisibility(View.GONE);
        windowView.setVisibility(View.VISIBLE);
        startTitleView.setText("");
        startTipsView.setVisibility(View.VISIBLE);
        startCloseView.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);
        isLiveStarted = true;
    }

    private void initViews() {
        backBtn = findViewById(R.id.back_btn);
        // Every clickable view is wrapped the same way, so all taps end up in onClick.
        backBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        helpBtn = findViewById(R.id.activity_girl_video_match_help);
        helpBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        userList = (RecyclerView) findViewById(R.id.activity_girl_video_match_users);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userList.setLayoutManager(manager);
        // Adds 5 dp on each side of every face item, so two neighbouring faces sit 10 dp apart.
        userList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = ScreenUtil.dip2px(5);
                outRect.right = ScreenUtil.dip2px(5);
            }
        });
        faceAdapter = new FaceAdapter();
        userList.setAdapter(faceAdapter);

        onlineView = (TextView) findViewById(R.id.activity_girl_video_match_online);
        chatNumView = (TextView) findViewById(R.id.activity_girl_video_match_chatnum);
        tipsView = (TextView) findViewById(R.id.activity_girl_video_match_tips);

        beautyView = findViewById(R.id.activity_girl_video_match_beauty);
        beautyView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        windowView = findViewById(R.id.activity_girl_video_match_window);
        windowView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        startView = findViewById(R.id.activity_girl_video_match_start);
        startView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        startTitleView = (TextView) findViewById(R.id.activity_girl_video_match_start_title);
        startTipsView = (TextView) findViewById(R.id.activity_girl_video_match_start_tips);
        startCloseView = findViewById(R.id.activity_girl_video_match_start_close);
        startCloseView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    /**
     * Ends the live layout without leaving the screen: the manager leaves AV chat and endMatch
     * gets false, while exitActivity passes true when the screen closes.
     */
    public void resetLiveState() {
        LiveStreamManager.getInstance().setInAvChat(false);
        LiveStreamManager.getInstance().endMatch(false);
        beautyView.setVisibility(View.VISIBLE);
        windowView.setVisibility(View.GONE);
        startTitleView.setText("开启视频配对");
        startTipsView.setVisibility(View.GONE);
        startCloseView.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        isLiveStarted = false;
    }

    @Override
    public void onStartSuccess() {
        // Clearing the callback first means one start request yields one handled result; the view
        // changes are posted with runOnUiThread because they must run on the main thread.
        LiveStreamManager.getInstance().setStartCallback(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLiveState();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first drops the live layout; only a second back, when idle, closes the screen and
        // ends the match.
        if (isLiveStarted) {
            resetLiveState();
        } else {
            // 结束当前直播
            exitActivity(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.activity_girl_video_match_help:
                JumpHelper.openH5Simple(this, "", DomainConfig.faqUrl);
                break;
            case R.id.activity_girl_video_match_start:
                startLive();
                break;
            case R.id.activity_girl_video_match_start_close:
                resetLiveState();
                break;
            case R.id.activity_girl_video_match_beauty:
                LiveStreamManager.getInstance().showBeautyPanel(view);
                break;
            case R.id.activity_girl_video_match_window:
                // Ignores a repeated tap in quick succession so the permission flow and floating
                // view are not started twice.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }

                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onFailed(int requestCode, List<String> grantedPermissions) {
                        SettingDialog settingService = AndPermission.defaultSettingDialog(GirlVideoMatchActivity.this);
                        settingService.setTitle("");
                        settingService.setMessage("请在设置->权限管理->悬浮窗，开启悬浮窗权限才可以使用该功能");
                        settingService.setPositiveButton("");
                        settingService.show();
                    }

                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        // The stream is paused while its preview is detached from this layout and
                        // handed to the floating view, then resumed there.
                        LiveStreamManager.getInstance().pauseStream();

                        LiveStreamManager.getInstance().detachPreview();
                        previewParent.removeAllViews();

                        LiveStreamManager.getInstance().showFloatingView();
                        LiveStreamManager.getInstance().resumeStream();

                        // Passes false so the match keeps running in the floating view after this
                        // screen closes.
                        exitActivity(false);
                    }
                }).checkSystemAlertWindowPermission(this, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_girl_video_match);

        // Keeps the screen awake while the camera preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new Handler();

        // initViews must run before initPreview, because showLiveState in initPreview changes
        // views that initViews looks up.
        initViews();
        initPreview();

        // The tips dialog appears only on the first visit; the stored flag is set to false right
        // after showing it.
        boolean needShowTips = (Boolean) UserManager.getInstance().getPrefs().get("girl_video_match_tips", true);
        if (needShowTips) {
            new GirlVideoMatchTipsDialog(this).show();
            UserManager.getInstance().getPrefs().put("girl_video_match_tips", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When a floating view exists the stream keeps running there, so it is paused only when
        // there is none.
        if (LiveStreamManager.getInstance().getFloatingView() == null) {
            LiveStreamManager.getInstance().pauseStream();
        }

        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LiveStreamManager.getInstance().resumeStream();

        if (handler != null) {
            // Posting immediately refreshes the status on entry, and the task then repeats every
            // five seconds.
            handler.post(refreshTask);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStartFailed() {
        // Like onStartSuccess, the callback is cleared and the progress dismissed on the main
        // thread, but the layout stays idle so the user can try again.
        LiveStreamManager.getInstance().setStartCallback(null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * stopLive true ends the match, as on back from the idle layout; false is used by the
     * floating-window path, which keeps it running.
     */
    private void exitActivity(boolean stopLive) {
        finish();
        releasePreview();
        if (stopLive) {
            LiveStreamManager.getInstance().endMatch(true);
        }
    }

    /**
     * The recommendation count goes into the start tips view, which is only visible in the live
     * layout; for example, a recomnum of 3 shows "3".
     */
    private void updateStatus(GirlVideoMatchStatusResponse.GirlVideoMatchStatus status) {
        onlineView.setText(String.valueOf(status.getOnlinenum()));
        chatNumView.setText(String.valueOf(status.getChatnum()));
        startTipsView.setText(String.valueOf(status.getRecomnum()));
        onlineView.setVisibility(View.VISIBLE);
        chatNumView.setVisibility(View.VISIBLE);

        faces.clear();
        if (status.getFaces() != null && status.getFaces().size() > 0) {
            faces.addAll(status.getFaces());
        }
        faceAdapter.notifyDataSetChanged();
    }

    private class FaceAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return faces == null ? 0 : faces.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceViewHolder faceViewHolder = (FaceViewHolder) holder;
            // The cast holds because onCreateViewHolder only ever creates FaceViewHolder
            // instances.
            String face = faces.get(position);
            ImageLoader.loadImage(faceViewHolder.avatar, face);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.girl_video_match_users_item, parent, false);
            return new FaceViewHolder(view);
        }
    }

    private class FaceViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;

        FaceViewHolder(View itemView) {
            super(itemView);
            // Each item holds one image view, which onBindViewHolder fills from the face URL
            // string.
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.appface_view);
        }
    }
}
