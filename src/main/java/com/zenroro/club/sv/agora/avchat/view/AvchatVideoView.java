/*
 * Video variant of the call holder. It binds video-layout ids into the inherited fields, renders
 * the peer's stream into a texture view and the local camera renderer into a small container, and
 * lets the user swap which one fills the screen. remoteLarge records the current arrangement.
 * Together with the two camera-closed flags it decides whether the small cover shows. Clicks mute
 * the local stream, switch cameras, open beauty settings after moving the local preview to full
 * screen, or swap the views. AvchatCallView drives previews, remote rendering, camera state,
 * snapshots and reset.
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.agora.avchat.beauty.CustomizedCameraRenderer;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.SurfaceTextureHelper;

/**
 * 呼叫和通话中状态的视频通话界面
 */

public class AvchatVideoView extends AgoraCallViewHolder {

    /**
     * Holds the local camera renderer added by showLocalPreview; it is swapped between the corner
     * and full screen.
     */
    private FrameLayout smallContainer;
    private AgoraTextureView largeView;
    private View closeCameraBtn;
    private View smallCover;
    private View largeCover;
    private View beautyBtn;
    private ImageView closeCameraImg;
    private View cameraSwitchBtn;

    /**
     * Local camera toggle; it changes only when the close-camera button is clicked by a user whose
     * gender is not 2.
     */
    private boolean localCameraClosed = false;

    /**
     * Created on the first showRemoteVideo and kept for later calls.
     */
    private SurfaceTextureHelper textureHelper;

    private boolean remoteCameraClosed = false;

    /**
     * True while the peer's video fills the screen and the local preview sits in the corner.
     */
    private boolean remoteLarge = true;

    /**
     * The buttons are dereferenced right after super(view), so the base constructor must already
     * have bound them through bindViews.
     */
    public AvchatVideoView(View view) {
        super(view);

        closeCameraBtn.setOnClickListener(this);
        beautyBtn.setOnClickListener(this);
        cameraSwitchBtn.setOnClickListener(this);
        smallContainer.setOnClickListener(this);

    }

    private void refreshCameraTips() {
        boolean showCover = false;
        // The cover shows when the feed in the corner has its camera off: local off while remote
        // is large, or remote off while local is large. A toast reports the peer's camera off only
        // when the peer's video is full screen.
        if ((localCameraClosed && remoteLarge) || (remoteCameraClosed && !remoteLarge)) {
            showCover = true;
        }
        smallCover.setVisibility(showCover ? View.VISIBLE : View.GONE);

        if(remoteCameraClosed && remoteLarge){
            CommonUtils.showToast("对方关闭了摄像头");
        }
    }

    /**
     * Swaps the views by editing layout params. The one going small becomes 82×146 dp at the top
     * right, with margins of 16 dp right and 70 dp top, and gets the swap listener. The one going
     * large becomes MATCH_PARENT with zero margins and a null listener. The preview's SurfaceView
     * is a media overlay only while it sits in the corner, so it draws above the remote view.
     */
    private void switchLargeSmall() {
        if (remoteLarge) {
            if (largeView == null) {
                return;
            }

            if (smallContainer.getChildCount() > 0) {
                ((SurfaceView) smallContainer.getChildAt(0)).setZOrderMediaOverlay(false);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.rightMargin = 0;
            params.topMargin = 0;
            smallContainer.setLayoutParams(params);
            // The full-screen view no longer swaps on tap; only the corner view does.
            smallContainer.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));

            RelativeLayout.LayoutParams largeViewParams = (RelativeLayout.LayoutParams) largeView.getLayoutParams();
            largeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            largeViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            largeViewParams.width = ScreenUtil.dip2px(82);
            largeViewParams.height = ScreenUtil.dip2px(146);
            largeViewParams.rightMargin = ScreenUtil.dip2px(16);
            largeViewParams.topMargin = ScreenUtil.dip2px(70);
            largeView.setLayoutParams(largeViewParams);
            largeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            largeView.bringToFront();


        } else {
            if (largeView == null) {
                return;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.width = ScreenUtil.dip2px(82);
            params.height = ScreenUtil.dip2px(146);
            params.rightMargin = ScreenUtil.dip2px(16);
            params.topMargin = ScreenUtil.dip2px(70);
            smallContainer.setLayoutParams(params);
            smallContainer.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

            RelativeLayout.LayoutParams largeViewParams = (RelativeLayout.LayoutParams) largeView.getLayoutParams();
            largeViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            largeViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            largeViewParams.rightMargin = 0;
            largeViewParams.topMargin = 0;
            largeView.setLayoutParams(largeViewParams);
            // Asks the parent to lay out again so the enlarged remote view takes the full area.
            largeView.getParent().requestLayout();
            largeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));

            if (smallContainer.getChildCount() > 0) {
                ((SurfaceView) smallContainer.getChildAt(0)).setZOrderMediaOverlay(true);
            }
            smallContainer.bringToFront();


        }
        // The flag flips only after the layout swap, and camera tips are refreshed after every
        // swap.
        remoteLarge = !remoteLarge;
        refreshCameraTips();
    }

    /**
     * Puts video-layout views into the base class's fields, so shared base logic works on the
     * video layout unchanged.
     */
    @Override
    protected void bindViews(View view) {
        audioLayout = view.findViewById(R.id.agora_avchat_video_layout);
        audioWaitLayout = view.findViewById(R.id.agora_avchat_video_wait_layout);
        waitNicknameText = view.findViewById(R.id.agora_avchat_video_wait_nickname);
        waitAppfaceImage = view.findViewById(R.id.agora_avchat_video_wait_appface);
        waitTipText = view.findViewById(R.id.agora_avchat_video_wait_tip);
        chattingLayout = view.findViewById(R.id.agora_avchat_video_chatting);
        smallerButton = view.findViewById(R.id.agora_chat_video_smaller);
        closeCameraBtn = view.findViewById(R.id.agora_chat_video_close_camera);
        beautyBtn = view.findViewById(R.id.agora_chat_video_beauty);
        huatiButton = view.findViewById(R.id.agora_chat_video_huati);
        sendGiftButton = view.findViewById(R.id.agora_avchat_video_send_gift);
        hangupButton = view.findViewById(R.id.agora_chat_video_hangup);
        closeCameraImg = (ImageView) view.findViewById(R.id.agora_chat_video_close_camera_img);
        cameraSwitchBtn = view.findViewById(R.id.agora_avchat_video_camera);
        largeView = (AgoraTextureView) view.findViewById(R.id.agora_avchat_video_large_view);
        largeCover = view.findViewById(R.id.agora_avchat_video_large_cover);
        smallContainer = (FrameLayout) view.findViewById(R.id.agora_avchat_video_small_container);
        smallCover = view.findViewById(R.id.agora_avchat_video_small_cover);
    }

    /**
     * Drops the local preview and any pending cover-hide, so nothing fires on a view that is going
     * away.
     */
    @Override
    void reset() {

        smallContainer.removeAllViews();
        largeCover.removeCallbacks(hideCoverTask);

    }

    /**
     * Posted on largeCover by showRemoteVideo and removed by reset.
     */
    private Runnable hideCoverTask = new Runnable() {
        @Override
        public void run() {
            hideLargeCover();
        }
    };

    void hideLargeCover() {
        largeCover.setVisibility(View.GONE);
    }

    /**
     * Grabs a 480×640 bitmap from the remote texture view and hands it to the manager.
     */
    void captureSnapshot() {
        AgoraAVChatManager.getInstance().onScreenshot(largeView.getBitmap(480, 640));
    }


    /**
     * The base class handles the shared buttons first; the switch below adds the video-only ones.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.agora_chat_video_close_camera:
                // Gender 2 only gets a toast; the camera state and icon stay unchanged.
                if(UserManager.getInstance().getGender() == 2){
                    CommonUtils.showToast("女生不能关闭摄像头");
                    return;
                }
                // The flag and icon flip even when the engine is null; the stream is muted only
                // when an engine exists.
                localCameraClosed = !localCameraClosed;
                if (AgoraAVChatManager.getInstance().getEngine() != null) {
                    AgoraAVChatManager.getInstance().getEngine().muteLocalVideoStream(localCameraClosed);
                }
                if (localCameraClosed) {
                    closeCameraImg.setImageResource(R.drawable.chating_video_close_camera);
                } else {
                    closeCameraImg.setImageResource(R.drawable.chating_video_open_camera);
                }
                refreshCameraTips();
                break;
            case R.id.agora_chat_video_beauty:
                // Beauty settings first move the local preview to full screen if the peer's video
                // is large.
                if (remoteLarge) {
                    switchLargeSmall();
                }
                AgoraAVChatManager.getInstance().setBeautyCallback();
                break;
            case R.id.agora_avchat_video_camera:
                AgoraAVChatManager.getInstance().refreshVideoSource();
                break;
            case R.id.agora_avchat_video_small_container:
            case R.id.agora_avchat_video_large_view:
                // A fast double tap is dropped, so one gesture cannot swap the views twice.
                if (DoubleUtils.isFastDoubleClick()) {
                    return;
                }
                switchLargeSmall();
                break;

        }
    }

    /**
     * On top of the base refresh, the large cover is shown again for a call the manager marks
     * illegal.
     */
    @Override
    void refresh() {
        super.refresh();
        if (AgoraAVChatManager.getInstance().isCallIllegal()) {
            largeCover.setVisibility(View.VISIBLE);
        }
    }

    void showLocalPreview(CustomizedCameraRenderer renderer) {
        // Only one local preview is kept; a new renderer replaces the old one. A renderer back
        // from the float window leaves it first, as a view has one parent.
        if(smallContainer.getChildCount() >=1){
            smallContainer.removeAllViews();
        }
        if(renderer.getParent() != null){
            ((ViewGroup) renderer.getParent()).removeView(renderer);
        }
        smallContainer.addView(renderer);
        smallContainer.setVisibility(View.VISIBLE);
        smallContainer.bringToFront();
    }

    /**
     * The camera-switch button appears even if largeView is missing. The view takes I420 frames in
     * byte arrays from the engine's remote renderer for uid.
     */
    void showRemoteVideo(int uid) {
        cameraSwitchBtn.setVisibility(View.VISIBLE);
        if (largeView == null) {
            return;
        }
        largeView.setVisibility(View.VISIBLE);
        // One texture helper is created once and reused on every call.
        if (textureHelper == null) {
            textureHelper = SurfaceTextureHelper.create("TexCamThread", null);
        }
        largeView.init(textureHelper.getEglContext());
        largeView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
        largeView.setPixelFormat(MediaIO.PixelFormat.I420);
        if (AgoraAVChatManager.getInstance().getEngine() != null) {
            AgoraAVChatManager.getInstance().getEngine().setRemoteVideoRenderer(uid, largeView);
        }

        // When getCallSource() is 3 the cover is hidden at once. Otherwise, for an illegal call it
        // shows and hideCoverTask hides it after 3000 ms.
        if (AgoraAVChatManager.getInstance().getCallSource() == 3) {
            largeCover.setVisibility(View.GONE);
        } else if (AgoraAVChatManager.getInstance().isCallIllegal()) {
            largeCover.postDelayed(hideCoverTask, 3000);
            largeCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates for the local user's own uid are ignored, so only the peer's camera state changes
     * remoteCameraClosed.
     */
    void setRemoteCameraClosed(int uid, boolean closed) {
        if (uid != UserManager.getInstance().getUserId()){
            this.remoteCameraClosed = closed;
            refreshCameraTips();
        }

    }
}
