/*
 * Shows the app settings screen, where the user can see and clear the cache size and ask the
 * server whether an update is available. Cache work runs on one Timer thread: CacheSizeTask
 * measures the size and hands it to the main-thread handler, which writes it into the clear-cache
 * row. ClearCacheTask wipes the caches and then queues a new measurement. onCreate must find the
 * views before loadData starts the first measurement, and onDestroy cancels the timer and drops
 * pending messages so no task writes into a destroyed screen.
 */
package com.zenroro.club.sv.settings.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.CheckUpdateResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.glide.GlideCacheUtil;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.home.ui.UpdateDialog;
import com.zenroro.club.sv.util.CacheUtil;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AppSettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private RelativeLayout backLayout;

    private MyItemLayout clearCacheItem;
    private MyItemLayout versionUpdateItem;

    private DefaultDialog clearCacheDialog;
    /**
     * Holds the pending size-measurement task, a CacheSizeTask despite its name, so a newer
     * request can cancel one that has not started yet.
     */
    private TimerTask versionTask;
    private TimerTask cacheSizeTask;
    /**
     * A single background thread runs the scheduled tasks in order. Once it is cancelled in
     * onDestroy, further schedule calls throw IllegalStateException.
     */
    private Timer timer = new Timer();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // Only what == 1 is handled; its obj is the formatted size string sent by
            // CacheSizeTask.
            switch (msg.what) {
                case 1:
                    String cacheSize = (String) msg.obj;
                    clearCacheItem.setTextRightContent(cacheSize);
                    break;
            }
        }

        ;
    };

    private void clearCache() {
        // Clear the image loaders' caches; failures are ignored
        try {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
        } catch (Exception e) {}
        try {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {

        }
        try {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
        } catch (Exception e) {

        }
        // The final wipe and re-measure are queued only if both Glide clears return true. If
        // either returns false, the shown size stays as it was.
        if(GlideCacheUtil.getInstance().clearImageDiskCache()){
            if (GlideCacheUtil.getInstance().clearImageMemoryCache()) {
                if (cacheSizeTask != null) {
                    cacheSizeTask.cancel();
                }
                cacheSizeTask = new ClearCacheTask();
                timer.schedule(cacheSizeTask, 0);
            }
        }

    }

    private String getCacheSize() {
        try {
            return CacheUtil.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On error the empty string is sent on as the size, so the cache row shows no size text.
        return "";
    }

    private void refreshCacheSize() {
        if (versionTask != null) {
            versionTask.cancel();
        }
        versionTask = new CacheSizeTask();
        try {
            timer.schedule(versionTask, 0);
        } catch (IllegalStateException e) {
            // The timer has been cancelled because the screen was destroyed.
        }
    }

    private void bindClickListeners() {
        clearCacheItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        versionUpdateItem.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    private void loadData() {
        refreshCacheSize();
        // The right text of the version row is filled with the login channel string, not a version
        // number.
        versionUpdateItem.setTextRightContent(LoginManager.getInstance().getChannel());
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView.setText(getString(R.string.settings_app));
        clearCacheItem = (MyItemLayout) findViewById(R.id.settings_clear_cache);
        versionUpdateItem = (MyItemLayout) findViewById(R.id.settings_version_update);
    }

    class ClearCacheTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, so the disk deletion stays off the UI thread. The
            // follow-up measurement is queued behind it on the same thread.
            CacheUtil.clearAllCache(AppSettingsActivity.this);
            refreshCacheSize();
        }
    }

    class CacheSizeTask extends TimerTask {
        @Override
        public void run() {
            String cacheSize = getCacheSize();
            // The result goes through the handler because views may only be touched from the main
            // thread, not from the timer thread.
            Message message = new Message();
            message.what = 1;
            message.obj = cacheSize;
            handler.sendMessage(message);
        }
    }

    public void checkUpdate() {
        HashMap<String, String> maps = CommonUtils.getAuthParams();
        // Adds the channel id to the standard auth parameters before posting.
        maps.put("channel", "" + LoginManager.getInstance().getChannelId());
        RequestParams params = new RequestParams(maps);
        String url = DomainConfig.getApiUrl("/check/update_version");
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(CheckUpdateResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The dialog appears only when result is 1, data is present and updateType is
                // above 1. An updateType of 1 shows nothing, while 2 shows the dialog, with the
                // newest version given a leading V.
                if (response.getResult() == 1 && ((CheckUpdateResponse) response).getData() != null
                        && ((CheckUpdateResponse) response).getData().getUpdateType() > 1) {
                    Dialog mDialog = new UpdateDialog(AppSettingsActivity.this, "V" + ((CheckUpdateResponse) response).getData
                            ().getNewestVersion(), ((CheckUpdateResponse) response).getData().getUpdateMessage(), ((CheckUpdateResponse)
                            response).getData().getUpdateType(), ((CheckUpdateResponse) response).getData().getUpdateUrl());
                    // With both cancel settings off, the update dialog can only be closed through
                    // its own controls.
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setCancelable(false);
                    mDialog.show();
                }
            }
        });
    }

    public void showClearCacheDialog() {
        // A new dialog is built on each tap. Its positive button clears the caches before
        // dismissing, and its negative one only dismisses.
        clearCacheDialog = new DefaultDialog(this);
        clearCacheDialog.setCanceledOnTouchOutside(true);
        clearCacheDialog.setMessage("是否确认清除？");
        clearCacheDialog.setPositiveButton(getResources().getString(R.string.btn_ok), view -> {
            clearCache();
            clearCacheDialog.dismiss();
        });
        clearCacheDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), v -> clearCacheDialog.dismiss());
        clearCacheDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.settings_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.settings_version_update:
                checkUpdate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings_layout);
        initViews();
        bindClickListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no further task starts. Queued handler messages are then
        // dropped so none reach the views after destruction.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
