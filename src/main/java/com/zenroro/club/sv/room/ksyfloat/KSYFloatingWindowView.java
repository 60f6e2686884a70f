/*
 * Floating window content that shows either the shared KSYFloatingPlayer's video on a TextureView
 * or, for radio rooms, a background image and an avatar. The view is dragged around the screen:
 * touch events update the WindowManager layout params, which the caller must supply through
 * setLayoutParams before the first move. A touch released within 5 pixels of where it started
 * counts as a tap and opens the current room from RoomManager's stored data on the top activity.
 * The video is fitted into an 85 by 151 dp box through a TextureView transform, which is
 * recomputed when setVideoSize reports a new size.
 */
package com.zenroro.club.sv.room.ksyfloat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * des: 浮窗窗口视图
 */
public class KSYFloatingWindowView extends RelativeLayout{
    private TextureView playerView;//视频播放视图
    /**
     * Wraps the TextureView's SurfaceTexture. It is created once when the texture becomes
     * available and released when the texture is destroyed.
     */
    private Surface playSurface;
    private SimpleDraweeView radioBackground;//电台背景
    private ImageView appFaceView;//电台头像
    private ImageView closeButton;//关闭按钮

    /**
     * Touch position inside the view at ACTION_DOWN. It is subtracted on move so the grabbed point
     * stays under the finger.
     */
    private float downX, downY;
    /**
     * Screen position at ACTION_DOWN, minus the status bar height. On ACTION_UP it is compared
     * with the latest position to tell a tap from a drag.
     */
    private float downRawX, downRawY;
    private float touchRawX, touchRawY;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    /**
     * Zero means the height has not been read yet.
     */
    private int statusBarHeight;
    private Context context;

    public KSYFloatingWindowView(Context context) {
        super(context);
        this.initView(context);
    }

    public KSYFloatingWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public KSYFloatingWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    /**
     * This overloads the View method rather than overriding it. The params are only kept for
     * updateWindowPosition and are not applied to this view.
     */
    public void setLayoutParams(WindowManager.LayoutParams params){
        this.layoutParams = params;
    }

    private void initView(Context context){
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.room_floating_window, this);
        playerView = (TextureView) findViewById(R.id.room_floating_window_player_view);
        radioBackground = (SimpleDraweeView) findViewById(R.id.room_floating_window_radio_bg);
        appFaceView = (ImageView) findViewById(R.id.room_floating_window_radio_appface);
        closeButton = (ImageView) findViewById(R.id.room_floating_window_close);
        closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(closeClickListener));
        // Radio rooms hide the TextureView and never attach the surface listener, so this view
        // gives the player no surface.
        if(RoomManager.getInstance().isRadioRoom()){
            playerView.setVisibility(GONE);
            radioBackground.setVisibility(VISIBLE);
            appFaceView.setVisibility(VISIBLE);
            ImageLoader.loadImage(radioBackground, RoomManager.getInstance().getRadioBackground());
            ImageLoader.loadImage(appFaceView, RoomManager.getInstance().getAppface());
        }else{
            playerView.setVisibility(VISIBLE);
            radioBackground.setVisibility(GONE);
            appFaceView.setVisibility(GONE);
            this.playerView.setSurfaceTextureListener(surfaceTextureListener);
            // Uses the size recorded at the player's last prepare. Both values are zero if it has
            // not prepared yet.
            updateVideoTransform(KSYFloatingPlayer.getInstance().getVideoWidth2(), KSYFloatingPlayer.getInstance().getVideoHeight2());
        }
    }

    private View.OnClickListener closeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            RoomManager.getInstance().closeFloatingWindow(context);
        }
    };

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // An existing surface is reused. If no player is built yet, nothing is attached here.
            if(playSurface == null){
                playSurface = new Surface(surface);
            }
            LogUtil.getInstance().debug("RoomFloatingWindowView", "KSYFloatingWindowView-----mSurfaceTextureListener");
            if(KSYFloatingPlayer.getInstance().getPlayer()!=null){
                KSYFloatingPlayer.getInstance().getPlayer().setSurface(playSurface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtil.getInstance().debug("RoomFloatingWindowView", "KSYFloatingWindowView-----onSurfaceTextureDestroyed");
            if(playSurface!=null){
                playSurface.release();
                playSurface = null;
            }
            // Returning true tells TextureView to release the SurfaceTexture itself. The wrapping
            // Surface is released here.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    public void setVideoSize(int videoWidth, int videoHeight){
        updateVideoTransform(videoWidth, videoHeight);
    }

    /**
     * Maps the 85x151 dp box onto the rectangle the video should fill. Portrait video is scaled by
     * the larger ratio, so it covers the box from the top-left corner and the overflow is cropped.
     * Any other video is scaled to the box width and centred vertically. Example at 2 px per dp, a
     * 170x302 px box: 1280x720 gives scale 0.1328, height 95.6 and top 103.2. 480x640 gives scale
     * max(0.354, 0.472) = 0.472 and a 226.5x302 rectangle, so the right side is cropped.
     */
    private void updateVideoTransform(float videoWidth, float videoHeight){
        RectF scaled = null;
        if(videoWidth<videoHeight){
            float scale = Math.max((float) ScreenUtil.dip2px(85)/videoWidth, (float) ScreenUtil.dip2px(151)/videoHeight);
            scaled = new RectF(0, 0, videoWidth*scale, videoHeight*scale);
        }else{
            float scale = (float) ScreenUtil.dip2px(85)/videoWidth;
            float sH =  scale * videoHeight;
            float y = (ScreenUtil.dip2px(151)-sH)/2;
            scaled = new RectF(0, y, videoWidth*scale, sH+y);
        }
        RectF unscaled = new RectF(0, 0, ScreenUtil.dip2px(85), ScreenUtil.dip2px(151));
        Matrix matrix = new Matrix();
        matrix.setRectToRect(unscaled, scaled, Matrix.ScaleToFit.FILL);
        playerView.setTransform(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                // Raw y values are shifted up by the status bar height before they are used as
                // window coordinates.
                downRawY = event.getRawY() - getStatusBarHeight();
                touchRawX = downRawX;
                touchRawY = downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY()-getStatusBarHeight();
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a release within 5 px of the down point on both axes. Down at 100,200
                // and up at 103,198 opens the room, while a 6 px drag does not.
                if(Math.abs(downRawX-touchRawX)<5 && Math.abs(downRawY-touchRawY)<5){
                    // Posting to the main looper runs the room opening after this touch dispatch
                    // has finished.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            enterRoom(new WeakReference<Activity>(ActivityStack.getTopActivity()));
                        }
                    });
                }
                break;
        }
        // Every event is consumed, so the view also receives the MOVE and UP events that follow a
        // DOWN.
        return true;
    }

    private void updateWindowPosition(){
        // The window position is the finger's screen position minus the offset inside the view.
        // Grabbing at 20,30 and moving to 300,500 places the window at 280,470.
        layoutParams.x = (int) (touchRawX - downX);
        layoutParams.y = (int) (touchRawY - downY);
        windowManager.updateViewLayout(KSYFloatingWindowView.this, layoutParams);
    }

    private int getStatusBarHeight(){
        // Reads the platform's internal status bar dimension id by reflection and caches its pixel
        // size. If the read fails, the value stays 0 and is tried again on the next call.
        if(statusBarHeight==0){
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public Surface getPlaySurface(){
        return this.playSurface;
    }

    private void enterRoom(WeakReference<Activity> activityWeakReference){
        RoomManager.getInstance().setCurrentActivity(activityWeakReference.get());
        HallMasterData hallMasterData = new HallMasterData();
        hallMasterData.setPull_stream(RoomManager.getInstance().getPullStream());
        // An empty room id becomes 0. A non-numeric one makes Integer.valueOf throw
        // NumberFormatException.
        hallMasterData.setRoomid(TextUtils.isEmpty(RoomManager.getInstance().getRoomId())?0:Integer.valueOf(RoomManager.getInstance().getRoomId()));
        hallMasterData.setAppface(RoomManager.getInstance().getAppface());
        hallMasterData.setRoombg(RoomManager.getInstance().getRoomBg());
        hallMasterData.setNickname(RoomManager.getInstance().getNickname());
        hallMasterData.setChatRoomid(RoomManager.getInstance().getChatRoomId());
        JumpHelper.openRoom(new WeakReference<Context>(activityWeakReference.get()), hallMasterData, true);
    }
}
