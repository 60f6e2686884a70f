/*
 * Keeps one shared KSYMediaPlayer for the floating video window, builds it, gives it a stream
 * address and rebuilds it when playback completes, fails or reports one particular info code. init
 * stores the context and, unless it is told the app is in the background, releases any old player,
 * registers a network-state listener, builds a new player and starts asynchronous preparation; the
 * prepared callback then starts playback. Player, network and lifecycle events all pass through
 * private listener fields to one optional PlayerListener. releasePlayer clears that listener, so
 * setPlayerListener has to be called after init. The video size recorded on prepare is read by the
 * window view to lay out its picture.
 */
package com.zenroro.club.sv.room.ksyfloat;

import android.content.Context;
import android.text.TextUtils;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.NetStateUtil;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;

/**
 * 浮窗视频播放核心类
 */
public class KSYFloatingPlayer {
    /**
     * Created lazily by getInstance. The constructor is private, so every caller shares this one
     * player and its state.
     */
    private static KSYFloatingPlayer instance = null;
    /**
     * The last address handed to the player. It is kept across reloads so that a null address can
     * fall back to it when the room has no pull stream.
     */
    private String dataSource;//播放地址
    /**
     * Null until initPlayer runs with a stored context, and null again after releasePlayer.
     */
    private KSYMediaPlayer mediaPlayer;//ksyc播放器引擎
    private Context appContext;
    private PlayerListener listener;
    /**
     * Read from the player on prepare and zero until then. onVideoSizeChanged ignores every report
     * while either value is zero.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Creates the instance on the first call. The second null check inside the class lock stops a
     * thread that waited on the lock from building another instance.
     */
    public static KSYFloatingPlayer getInstance(){
        if(instance==null){
            synchronized (KSYFloatingPlayer.class){
                if(instance==null){
                    instance = new KSYFloatingPlayer();
                }
            }
        }
        return instance;
    }

    private KSYFloatingPlayer(){

    }

    /**
     * 初始化
     */
    private void initPlayer(){
        // With no stored context, mediaPlayer is left as it was. Otherwise a new player is built
        // and all six private listeners and the playback options are attached before any data
        // source is set.
        LogUtil.getInstance().debug("KSYFloatingPlayer", "initPlayer");
        if(appContext == null){
            return;
        }
        this.mediaPlayer = new KSYMediaPlayer.Builder(appContext).build();
        this.getPlayer().setOnBufferingUpdateListener(bufferingUpdateListener);
        this.getPlayer().setOnCompletionListener(completionListener);
        this.getPlayer().setOnPreparedListener(preparedListener);
        this.getPlayer().setOnInfoListener(infoListener);
        this.getPlayer().setOnVideoSizeChangedListener(videoSizeChangedListener);
        this.getPlayer().setOnErrorListener(errorListener);
        this.getPlayer().setScreenOnWhilePlaying(true);
        this.getPlayer().setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO);//设置播放软解还是硬解
    }

    /**
     * 初始化
     */
    public void init(Context context, boolean isInBackground){
        // With isInBackground true, only the context is stored and no player is built or started.
        // Otherwise the old player is released and the network listener is unregistered before
        // they are set up again, and startPlayback(null) takes the room's pull stream.
        LogUtil.getInstance().debug("KSYFloatingPlayer", "init");
        this.appContext = context;
        if(!isInBackground){
            this.releasePlayer();
            NetStateUtil.register(context, netStateListener);
            this.initPlayer();
            this.startPlayback(null);
        }
    }

    /**
     * 获取ksyc播放器引擎
     */
    public KSYMediaPlayer getPlayer(){
        return this.mediaPlayer;
    }

    /**
     * 获取视频宽度
     */
    public int getVideoWidth2(){
        return this.videoWidth;
    }

    /**
     * 获取视频高度
     */
    public int getVideoHeight2(){
        return this.videoHeight;
    }

    /**
     * 进入后台
     */
    public void onEnterBackground(){
        // Only notifies the listener. Nothing here pauses or releases the player.
        LogUtil.getInstance().debug("KSYFloatingPlayer", "onRunInBackground");
        if(listener!=null){
            listener.onEnterBackground(true);
        }
    }

    /**
     * 播放结束，释放播放器
     */
    public void onVideoPlayEnd(){
        LogUtil.getInstance().debug("KSYFloatingPlayer", "onVideoPlayEnd");
        this.releasePlayer();
    }

    /**
     * 恢复播放
     */
    public void onVideoResume(){
        // Only forwards to the listener and does not touch the player.
        LogUtil.getInstance().debug("KSYFloatingPlayer", "onVideoResume");
        if(listener!=null){
           listener.onResume();
        }
    }

    /**
     * 释放播放器
     */
    public void releasePlayer(){
        // Clearing the listener here means a later init does not keep the old one, so
        // setPlayerListener must be called again afterwards.
        listener = null;
        if(mediaPlayer!=null){
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if(appContext != null){
            // Any exception from unregistering is swallowed, so the release still finishes.
            try {
                NetStateUtil.unregister(appContext);
            }catch (Exception e){

            }
        }
    }

    /**
     * Stops only a playing player, then resets and releases it before a new one is built. With no stored
     * context, initPlayer does nothing and the reset player is prepared again. After
     * releasePlayer, this builds a fresh player.
     */
    public void reloadPlayer(String dataSource){
        // Unlike releasePlayer, this keeps the listener. The callbacks that call this method
        // therefore keep forwarding to the same listener after the rebuild.
        LogUtil.getInstance().debug("KSYFloatingPlayer", "videoPlayReload");
        if(this.getPlayer()!=null){
            if(this.getPlayer().isPlaying()){
                this.getPlayer().stop();
            }
            this.getPlayer().reset();
            if(appContext != null){
                this.getPlayer().release();
            }
        }
        this.initPlayer();
        this.startPlayback(dataSource);
    }

    /**
     * 设置视频播放地址，为空时使用房间的拉流地址
     */
    private void setDataSource2(String dataSource){
        LogUtil.getInstance().debug("KSYFloatingPlayer", "setDataSource");
        // Picks the address in this order: a non-empty argument, then a non-empty room pull
        // stream, otherwise the previous value. For example, a reload with null while
        // getPullStream returns empty plays the last address again.
        if(!TextUtils.isEmpty(dataSource)){
            this.dataSource = dataSource;
        }else{
            String pullUrl = RoomManager.getInstance().getPullStream();
            if(!TextUtils.isEmpty(pullUrl)){
                this.dataSource = pullUrl;
            }
        }
        if(this.getPlayer()!=null){
            // setDataSource can throw. The error is only logged, and startPlayback still calls
            // prepareAsync afterwards.
            try {
                LogUtil.getInstance().debug("KSYFloatingPlayer", "mDataSource:"+this.dataSource);
                this.getPlayer().setDataSource(this.dataSource);
            }catch (Exception e){
                LogUtil.getInstance().error("KSYFloatingPlayer", e.getMessage());
            }
        }
    }

    /**
     * 启动视频播放
     */
    public void startPlayback(String dataSource){
        LogUtil.getInstance().debug("KSYFloatingPlayer", "videoPlayStart");
        this.setDataSource2(dataSource);
        if(this.getPlayer()!=null){
            // Preparation runs asynchronously, and playback actually starts in preparedListener.
            this.getPlayer().prepareAsync();
        }
    }

    /**
     * 设置静音
     */
    public void setMuted(boolean mute){
        // The mute state is not stored, so a player rebuilt by reloadPlayer does not inherit it.
        if(this.getPlayer()!=null){
            if(mute){
                this.getPlayer().setVolume(0, 0);
            }else{
                this.getPlayer().setVolume(1.0f, 1.0f);
            }
        }
    }

    /**
     * Replaces any earlier listener. releasePlayer, and therefore init, clear it again.
     */
    public void setPlayerListener(PlayerListener playerListener){
        this.listener = playerListener;
    }

    /**
     * ksyc播放引擎回调接口
     * @see KSYFloatingPlayer
     */
    public interface PlayerListener{
        void onResume();
        void onNetStateChanged(int state);
        void onEnterBackground(boolean isInBackground);
        void onRenderStart();
        void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent);
        void onCompletion(IMediaPlayer iMediaPlayer);
        /**
         * The booleans returned by onError and onInfo are ignored by the callbacks below that call
         * them.
         */
        boolean onError(IMediaPlayer iMediaPlayer, int what, int extra);
        boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
        void onPrepared(IMediaPlayer iMediaPlayer);
        void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen);
    }

    /**
     * 流缓冲回调
     */
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            if(listener!=null){
                listener.onBufferingUpdate(iMediaPlayer, percent);
            }
        }
    };

    /**
     * 流播放完成回调
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            LogUtil.getInstance().debug("KSYFloatingPlayer", "mOnCompletionListener");
            if(listener!=null){
                listener.onCompletion(iMediaPlayer);
            }
            // After forwarding, the player is rebuilt and prepared again. A finished stream is
            // retried with the current pull address or the last address instead of being left
            // stopped.
            reloadPlayer(null);
        }
    };

    /**
     * 流准备完成
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            LogUtil.getInstance().debug("KSYFloatingPlayer", "OnPrepared");
            if(listener!= null){
                listener.onPrepared(iMediaPlayer);
            }
            // The size and start use getPlayer(), the current field, rather than the callback
            // argument. The size recorded here is what lets onVideoSizeChanged forward later
            // changes.
            videoWidth = getPlayer().getVideoWidth();
            videoHeight = getPlayer().getVideoHeight();
            getPlayer().setVideoScalingMode(2);
            getPlayer().start();
        }
    };

    /**
     * 信息回调
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            if(listener!=null){
                listener.onInfo(iMediaPlayer, what, extra);
            }
            // The listener sees every info event first, and the cases below add local handling on
            // top of that.
            switch (what){
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    LogUtil.getInstance().debug("KSYFloatingPlayer", "Video Rendering Start:"+listener);
                    if(listener!=null){
                        listener.onRenderStart();
                    }
                    break;
                // This code is handled the same way as video rendering start.
                case 10002:
                    LogUtil.getInstance().debug("KSYFloatingPlayer", "Audio Rendering Start:"+listener);
                    if(listener!=null){
                        listener.onRenderStart();
                    }
                    break;
                // This code triggers a full rebuild through reloadPlayer.
                case 40020:
                    LogUtil.getInstance().debug("KSYFloatingPlayer", "mOnInfoListener:MEDIA_INFO_SUGGEST_RELOAD");
                    reloadPlayer(null);
                    break;
                // Returns early, with the same false result as the end of the method.
                case 50001:
                    LogUtil.getInstance().debug("KSYFloatingPlayer", "Succeed to mPlayerReload video.");
                    return false;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    LogUtil.getInstance().debug("KSYFloatingPlayer", "Buffering Start.");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    LogUtil.getInstance().debug("KSYFloatingPlayer", "Buffering End.");
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * 视频大小监听
     */
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        // Until onPrepared stores a positive size, nothing is forwarded or recorded.
        if(videoWidth<=0 || videoHeight<=0){
            return;
        }
            // For example, with 1280x720 stored from prepare, a 720x1280 report is forwarded,
            // while a repeated 1280x720 report is ignored.
            if(width != videoWidth || height!= videoHeight){
                // With no listener, the new size goes straight to the floating window, but only if
                // one is showing.
                if(listener!=null){
                    listener.onVideoSizeChanged(iMediaPlayer, width, height, sarNum, sarDen);
                }else{
                    if(RoomManager.getInstance().isFloatingWindowShowing()){
                        RoomManager.getInstance().getFloatingWindow().setVideoSize(width, height);
                    }
                }
               // The stored size is read back from the player rather than taken from the callback
               // arguments.
               videoWidth = iMediaPlayer.getVideoWidth();
               videoHeight = iMediaPlayer.getVideoHeight();
                if(getPlayer()!=null){
                    getPlayer().setVideoScalingMode(2);
                }
            }
        }
    };

    /**
     * 播放器异常监听
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            LogUtil.getInstance().error("KSYFloatingPlayer", "mOnErrorListener:"+what);
            if(listener!=null){
                listener.onError(iMediaPlayer, what, extra);
            }
            LogUtil.getInstance().error("KSYFloatingPlayer", "OnErrorListener, Error:" + what + ",extra:" + extra);
            // Every error leads to a rebuild and a new prepare of the current or fallback address.
            // false is returned whatever the listener answered.
            reloadPlayer(null);
            return false;
        }
    };

    private NetStateUtil.NetStateListener netStateListener = new NetStateUtil.NetStateListener() {
        @Override
        public void onStateChanged(int state) {
            // The listener receives every state, and only state 997 also shows a toast here.
            if(listener!=null){
                listener.onNetStateChanged(state);
            }
            switch (state) {
                case 997:
                    CommonUtils.showToast("没有监测到网络,请检查网络连接");
                    break;
                default:
                    break;
            }
        }
    };
}
