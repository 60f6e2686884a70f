/*
 * Shows the progress of a DownloadManager download whose id was saved earlier in the "version_sp"
 * preferences under "download_id". The constructor builds the views, reads that id and registers a
 * ContentObserver on the downloads content URI. The first change notification starts a task on a
 * single-thread scheduler that polls once per second. Each poll queries the download row off the
 * UI thread and posts bytes and status to handler, which updates the bar and stops polling on
 * success, on failure or when the row is missing. dismiss stops polling, drops pending messages
 * and unregisters the observer.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.download.DownloadManagerHelper;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpdateDownloadDialog extends Dialog {

    private Window window;
    private Button cancelButton;
    private Button backgroundRunButton;
    private LinearLayout bottomLayout;
    private View bottomLine;
    private ProgressBar progressBar;
    private TextView progressText;
    private DisplayMetrics displayMetrics = null;
    /**
     * Chooses the bottom area: 3 hides both buttons, 2 wires cancel and run-in-background, and any
     * other value leaves the buttons visible with no listeners.
     */
    private int type;

    private  long downloadId;
    private DownloadObserver downloadObserver;
    private Context context;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                if( ((Integer)msg.obj).intValue() == DownloadManager.STATUS_SUCCESSFUL){
                    progressBar.setProgress(100);
                    progressText.setText("正在下载:"+"100%");
                    stopProgressUpdates();
                } else if (((Integer) msg.obj).intValue() == DownloadManager.STATUS_FAILED
                        || ((Integer) msg.obj).intValue() == 0) {
                    // Failed, or the row is gone (removed outside the app): polling stops and says so.
                    progressText.setText("下载失败");
                    stopProgressUpdates();
                } else {
                    int downloadSoFar = msg.arg1;
                    int downloadSize = msg.arg2;
                    // Skips the update while the total is unknown (-1 or 0); for example, 512 of
                    // 2048 bytes gives 0.25, shown as 25%.
                    if( downloadSoFar >=0 && downloadSize>0){
                        float progress = (float) downloadSoFar / (float) downloadSize;
                        int progress_int = (int) (progress * 100);
                        progressBar.setProgress(progress_int);
                        progressText.setText("正在下载:"+progress_int+"%");
                    }
                }
            }
        }
    };

    public UpdateDownloadDialog(Context context, int type) {
        super(context, R.style.msDialogTheme);
        this.type = type;
        this.context = context;
        initViews();
    }


    @Override
    public void dismiss() {
        // Stopping first also removes queued progress messages, so none of them updates the views
        // after the dialog is gone.
        stopProgressUpdates();
        unregisterObserver();
        super.dismiss();
    }

    private void initViews() {
        window = this.getWindow();
        // The full-screen flag hides the status bar while the dialog is shown; the width then
        // follows ScreenMetrics.screenWidth.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.dialog_update_download);
        this.displayMetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) ScreenMetrics.screenWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        cancelButton = (Button) findViewById(R.id.dialog_update_download_cancel_button);
        backgroundRunButton = (Button) findViewById(R.id.dialog_update_download_backrun_button);
        bottomLayout = (LinearLayout) findViewById(R.id.dialog_update_download_bottom);
        bottomLine = findViewById(R.id.dialog_update_download_bottom_line);

        progressBar = (ProgressBar) findViewById(R.id.dialog_update_download_progress);
        progressText = (TextView) findViewById(R.id.dialog_update_download_progress_text);

        if(type == 3){
            bottomLayout.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }else if(type == 2){
            cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel removes the download from DownloadManager by the stored id before
                    // closing; run-in-background only closes the dialog and lets the download
                    // continue.
                    DownloadManagerHelper.getInstance(context).getDownloadManager().remove(downloadId);
                    dismiss();
                }
            }));
            backgroundRunButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }));
        }

        //获取downloadId
        downloadId = (long) SpUtil.of(context,"version_sp").get("download_id",-1L);
        downloadObserver = new DownloadObserver();
        //注册监听
        registerObserver();

    }


    private void registerObserver(){
        if(downloadObserver !=null){
            // Watches the whole "my_downloads" tree, descendants included, so a change to any
            // download, not just downloadId, triggers polling.
            context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver);
        }
    }

    private void unregisterObserver(){
        if(downloadObserver !=null){
            context.getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    private class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            // Passing handler makes onChange run on handler's looper thread; the scheduler is
            // created here, once per observer.
            super(UpdateDownloadDialog.this.handler);
            LogUtil.getInstance().error("DownloadChangeObserver");
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.getInstance().error("onChange--selfChange:"+selfChange);
            // isPolling stops repeated change notifications from stacking extra polling tasks;
            // once the scheduler has been shut down, a new schedule call throws
            // RejectedExecutionException, which the catch logs.
            if (!isPolling) {
                isPolling = true;
                try {
                    scheduler.scheduleAtFixedRate(progressRunnable, 0, 1, TimeUnit.SECONDS);
                }catch (Exception e1){
                    LogUtil.getInstance().logException(e1);
                }
            }
        }

    }

    private boolean isPolling;
    private ScheduledExecutorService scheduler;

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    //查询下载进度，交给handler更新界面
    private void updateProgress(){
        LogUtil.getInstance().error("updateProgress");
        // Runs on the scheduler thread, so the results go to handler instead of touching views
        // here.
        int[] data = queryDownloadStatus(downloadId);
        UpdateDownloadDialog.this.handler.sendMessage(handler.obtainMessage(1, data[0], data[1], data[2]));
    }

    private int[] queryDownloadStatus(long id){
        // The defaults are -1 bytes so far, -1 total and status 0, so a missing row reaches
        // handler as status 0.
        int[] data = {-1,-1,0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = null;
        try{
            cursor = DownloadManagerHelper.getInstance(context).getDownloadManager().query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int soFarIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                data[0] = cursor.getInt(soFarIndex);
                int sizeTotalIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                data[1] = cursor.getInt(sizeTotalIndex);
                int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                data[2] = cursor.getInt(statusIndex);
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    private void stopProgressUpdates() {
        // shutdown lets a running poll finish but stops any later runs; isPolling is cleared, so a
        // new change notification can try to schedule again.
        if(scheduler !=null && !scheduler.isShutdown()){
            scheduler.shutdown();
        }
        isPolling = false;
        if(handler !=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

}
