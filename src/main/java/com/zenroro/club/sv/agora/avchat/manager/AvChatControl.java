/*
 * During a call, bills elapsed talk time once per minute of ticks and, when enabled, runs a
 * one-shot screenshot check whose outcome can hang up the call or notify the screen. start must
 * run before onTick or onSnapshotTaken: it binds the session, the check interval, the uploader and
 * the handler, and stop clears them all again. Ticks set the time fields that the snapshot and
 * report steps read later. A snapshot goes to the uploader. A successful upload is reported as
 * illegal-content evidence, and any failure along that path reaches handleSnapshotFailure.
 */
package com.zenroro.club.sv.agora.avchat.manager;

import android.graphics.Bitmap;
import android.os.Handler;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.RechargeSuccessResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.zenroro.club.sv.upload.ImageUploader;
import com.zenroro.club.sv.upload.UploadCallbackAdapter;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 通话期间
 * 1.计费
 * 2.违规检测
 */
public class AvChatControl {
    /**
     * Set by start and cleared by stop, so replies or delayed tasks that arrive after stop can
     * find it null.
     */
    private AgoraAVChatManager session;

    /**
     * Delay between a returned snapshot and snapshotTimeoutTask, and the boundary below which a
     * report carries first=1.
     */
    private long intervalMs;
    private Handler handler;

    /**
     * Starting at -60000 makes the first tick at time 0 give elapsed 60000, so billing fires at
     * once; stop restores this value.
     */
    private long lastKoufeiTime = -60000L;

    private ImageUploader screenshotTaker;
    private HeartbeatThread heartbeat;

    private boolean needCheck = false;//是否需要检测
    /**
     * Lets the check in onTick fire only once per start; stop sets it to false so ticks after stop
     * never arm it.
     */
    private boolean checkPending = true;//检测挂起
    /**
     * Tick time of the latest check; compared with intervalMs for the first flag and with 90000
     * for notifying the screen.
     */
    private long lastCheckTime = 0;
    /**
     * Copied into lastCheckTime when a snapshot comes back, since onSnapshotTaken receives no time
     * of its own.
     */
    private long lastTickTime = 0;

    /**
     * A new heartbeat thread is made only when the field is null. Every start replaces the
     * uploader and the handler, and the handler binds to the looper of the calling thread, where
     * snapshotTimeoutTask later runs.
     */
    public void start(AgoraAVChatManager session, boolean needCheck) {
        if (heartbeat == null) {
            heartbeat = new HeartbeatThread();
            heartbeat.start();
        }
        this.session = session;
        // getIllegalSeconds is taken as seconds. 0 falls back to 30000 ms; a value of 20 gives 20000
        // ms.
        intervalMs = 0 == session.getIllegalSeconds() ? 30 * 1000 : session.getIllegalSeconds() * 1000;
        checkPending = true;
        this.needCheck = needCheck;
        LogUtil.getInstance().debug("needCheckSheHuang:" + needCheck);
        LogUtil.getInstance().debug("shehuang_time_diver:" + intervalMs);
        screenshotTaker = new ImageUploader(new UploadCallbackAdapter() {

            @Override
            public void onSuccess(String fileKey) {
                reportIllegal(fileKey);
            }
            @Override
            public void onError(int stateCode) {
                handleSnapshotFailure();
            }
        });
        handler = new Handler();
    }

    /**
     * Dropping the heartbeat reference does not end that thread; it keeps running until the
     * manager reports no active call.
     */
    public void stop() {
        if (heartbeat != null) {
            heartbeat = null;
        }
        lastKoufeiTime = -60000L;
        lastCheckTime = 0;
        lastTickTime = 0;
        session = null;

        checkPending = false;

        if (screenshotTaker != null) {
            screenshotTaker.reset();
        }
        screenshotTaker = null;

        if (handler != null) {
            // Cancels a pending snapshot timeout so it cannot run against the cleared session.
            handler.removeCallbacks(snapshotTimeoutTask);
        }
        handler = null;

    }

    /**
     * With time in milliseconds: a tick at 0 bills and sets lastKoufeiTime to 0, a tick at 59000
     * skips billing, and a tick at 60000 bills again.
     */
    void onTick(final long time) {
        lastTickTime = time;
        final long elapsed = time - lastKoufeiTime;
        if (elapsed >= 60000l) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    LogUtil.getInstance().debug("AgoraAVChatControl", "sendMessageKF-->koufeiTime:" + elapsed + ",time:" + time + ",kfTime:" + lastKoufeiTime);
                    if(session != null && session.isCallActive()){
                        reportChatDuration();
                    }
                }
            });

            // Updated on the ticking thread right away, not inside the posted runnable, so the
            // next tick cannot post a second bill for the same minute.
            lastKoufeiTime = time;
        }
        // Fires once: it records the tick time and, 500 ms later, clears the session's screenshot
        // callback through endCall.
        if (needCheck && checkPending) {
            checkPending = false;
            lastCheckTime = time;
            ThreadUtils.postMainDelayed(new Runnable() {
                @Override
                public void run() {
                    endCall();
                }
            }, 500);
        }
    }

    private void reportChatDuration() {
        if (session == null) {
            return;
        }


        // Billing runs only after isCallActive was checked on the main thread, so this flag is
        // normally 0.
        int nochatting = !session.isCallActive() ? 1 : 0;
        Map<String, String> formFile = CommonUtils.getAuthParams();
        formFile.put("cat", session.getCallType() == MediaType.AUDIO.getCode() ? "voiceMin" : "liveMin");//计费类型
        formFile.put("touid", session.getPeerId());
        formFile.put("nochatting", "" + nochatting);
        formFile.put("uuid", session.getSessionId());
        formFile.put("rt_id", session.getRtId());
        if (ChatMode.Fast == AvChatLauncher.parseMode(session.getCallId())) {
            formFile.put("chat_from", "fast");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/im/realtime_spend"), new RequestParams(formFile), new ApiResponseHandler(RechargeSuccessResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The hang-up branches run only while the session is still set. Any result other
                // than 1 ends the call, and -5 also opens the recharge screen.
                if(session == null){
                    // The call was stopped while the answer was on its way: nothing to hang up.
                }else if(response.getResult()== -5){
                    // hangUp resets the manager, which clears session.
                    session.hangUp(true);
                    AgoraAVChatManager.getInstance().gotoRecharge();
                }else if(response.getResult()== -10007){
                    session.hangUp(true);
                    CommonUtils.showToast(response.getMsg());
                }else if(response.getResult()!= 1){
                    session.hangUp(true);
                    CommonUtils.showToast(response.getMsg());
                }
                // Whichever branch ran, the coin balance in data is still applied when it is zero
                // or more.
                RechargeSuccessResponse reponse = (RechargeSuccessResponse) response;
                if(reponse.getData()==null){
                    return;
                }
                int money= reponse.getData().get_mycoin();
                if(-1<money){
                    AgoraAVChatManager.getInstance().onVolumeChanged(money);
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * 处理截图结果，bitmap 为空时按失败处理
     */
    void onSnapshotTaken(Bitmap bitmap) {
        // A null bitmap counts as a failure without an upload.
        LogUtil.getInstance().debug("AgoraAVChatControl", "takeSnapshotResult-->bitmap:" + bitmap);
        if (bitmap == null) {
            handleSnapshotFailure();
        } else {
            if (screenshotTaker != null) {
                screenshotTaker.uploadBitmap(bitmap);
            }
        }
        // After either outcome, lastCheckTime takes the last tick time and the timeout is
        // scheduled intervalMs later; after stop the handler is null and nothing is scheduled.
        if (handler != null) {
            lastCheckTime = lastTickTime;
            handler.postDelayed(snapshotTimeoutTask, intervalMs);
        }
    }

    private Runnable snapshotTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Clears the screenshot callback only if the call is still up when the interval ends.
            if (session.isCallActive()) {
                endCall();
            }
        }
    };

    /**
     * Only detaches the session's screenshot callback; it does not hang up.
     */
    private void endCall() {
        if (session != null) {
            session.setScreenshotCallback(null);
        }
    }

    private void handleSnapshotFailure() {
        // 仅在前 90 秒内通知界面
        if (lastCheckTime < 90 * 1000 && session != null && session.getUiListener() != null) {
            session.getUiListener().onCallEstablished();
        }
    }

    private void reportIllegal(String url) {
        if (session == null) {
            return;
        }
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("rt_id", session.getRtId());
        params.put("file_key", url);
        // Example: with intervalMs 30000, a check at tick 12000 is marked first, while one at
        // 45000 is not.
        if (lastCheckTime < intervalMs) {
            params.put("first", "1");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/illegal"), new RequestParams(params), new ApiResponseHandler(RechargeSuccessResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                handleSnapshotFailure();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 4 ends the call; result 1, any other result and a network failure
                // all go to handleSnapshotFailure.
                if (response.getResult() == 1) {
                    handleSnapshotFailure();
                } else if (response.getResult() == 4) {
                    if (session != null) {
                        session.hangUp(true);
                    }
                } else {
                    handleSnapshotFailure();
                }
            }
        });
    }

    /**
     * Every 500 ms, updates the call duration on the manager singleton while it reports an active
     * call. If no call is active when it starts, it exits at once. An interrupt is logged and the
     * loop goes on.
     */
    private static class HeartbeatThread extends Thread {

        @Override
        public void run() {
            while (AgoraAVChatManager.getInstance().isCallActive()) {
                try {
                    Thread.sleep(500l);
                    AgoraAVChatManager.getInstance().updateDuration();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
