/*
 * Shows a local camera preview with beauty adjustments before an outgoing video call to the user
 * in the "touid" extra, and starts that call once a server check passes. onCreate asks for camera
 * and microphone permission, wires the close, beauty and call buttons, then initialises the
 * AgoraAVChatManager singleton, registers a UI listener and starts the local preview. The manager
 * calls back through that listener with the renderer view to show and the beauty listener that
 * drives the popup. The call button runs a check through RechargeHelper, whose result code picks
 * what happens next. callStarted tells onDestroy and onStop whether the call was handed off.
 */
package com.zenroro.club.sv.msg.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.agora.avchat.beauty.CustomizedCameraRenderer;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.CallState;
import com.zenroro.club.sv.agora.avchat.manager.EmptyCallListener;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealnameAuthDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.dialog.GiftTipsDialog;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class AVChatBeautySettingsActivity extends BaseActivity {
    private FrameLayout container;
    /**
     * Set to VIDEO in onCreate and never changed, so the AUDIO branch below is not reached from
     * this screen.
     */
    private MediaType chatType;
    private String targetUid;
    private View beautySettingButton, toAvchatButton;
    private DefaultDialog messageDialog;
    private GiftTipsDialog payDialog;
    private RechargeHelper rechargeHelper;
    private BeautyPopupWindow beautyWindow;
    /**
     * Set just before the call is launched; while true, onDestroy leaves the manager state alone
     * instead of resetting it.
     */
    private boolean callStarted;
    private String fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avchat_beauty_settings_layout);


        // The rest of onCreate carries on without waiting for this callback, and onSucceed does
        // nothing.
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // If the settings dialog cannot be shown, the screen shows a toast, closes and
                // hangs up any call state the manager still holds.
                try{
                    AndPermission.defaultSettingDialog(AVChatBeautySettingsActivity.this).show();
                }catch(Exception e){
                    CommonUtils.showToast("请手动开启权限");
                    finish();
                    if (AgoraAVChatManager.getInstance().hasCallState()) {
                        AgoraAVChatManager.getInstance().hangUp(true);
                    }
                }
            }

            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
            }


        }).checkPermission(this, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);


        targetUid = getIntent().getStringExtra("touid");
        fromType = getIntent().getStringExtra("fromType");
        chatType = MediaType.VIDEO;
        container = findViewById(R.id.agora_avchat_video_small_container);

        // Closing also hangs up, but only when the manager reports a call state.
        findViewById(R.id.close_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (AgoraAVChatManager.getInstance().hasCallState()) {
                    AgoraAVChatManager.getInstance().hangUp(true);
                }
            }
        }));

        beautySettingButton = findViewById(R.id.to_beauty_setting);
        beautySettingButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is not opened here; it appears when the manager answers through
                // setBeautyListener below.
                AgoraAVChatManager.getInstance().setBeautyCallback();
            }
        }));

        toAvchatButton = findViewById(R.id.to_avchat);
        toAvchatButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is created once and reused, but its result listener is replaced on
                // every click.
                if (rechargeHelper == null)
                    rechargeHelper = new RechargeHelper();
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        // A null response is treated as a network failure.
                        if (response == null) {
                            CommonUtils.showToast(getString(R.string.fail_to_net));
                            return;
                        }
                        if (response.getResult() == 1) {
                            if (RoomManager.getInstance().isInRoom()) {
                                RoomManager.getInstance().leaveRoom(AVChatBeautySettingsActivity.this);
                            }
                            // The cast assumes the helper hands back an ImCheckResponse whenever
                            // the result is 1; if its data is null, nothing further happens.
                            ImCheckResponse imCheckResponse = (ImCheckResponse) response;
                            if (imCheckResponse.getData() != null) {
                                // Set before finish() so that onDestroy does not reset the manager
                                // right after it has been put into OUTGOING_VIDEO_CALLING for the
                                // launched call.
                                callStarted = true;
                                AgoraAVChatManager.getInstance().reset();
                                AgoraAVChatManager.getInstance().setCallState(CallState.OUTGOING_VIDEO_CALLING);
                                AvChatLauncher.startAVChat(targetUid, chatType.getCode(), 1, imCheckResponse.getData(), fromType);
                                finish();
                            }
                        } else if (response.getResult() == -5) {
                            JumpHelper.openPayDialog("1");
                        } else if (response.getResult() == 12) {
                            // With chatType fixed to VIDEO, payTag comes out as 3; an audio chat
                            // would give 4.
                            int payTag = 0;
                            if (chatType == MediaType.AUDIO) {
                                payTag = 4;
                            } else if (chatType == MediaType.VIDEO) {
                                payTag = 3;
                            }
                            // The dialog is built only once, so it keeps the payTag chosen the
                            // first time.
                            if (payDialog == null) {
                                payDialog = new GiftTipsDialog(null, AVChatBeautySettingsActivity.this, payTag);
                                payDialog.setCancelable(true);
                                payDialog.setCanceledOnTouchOutside(true);

                            }
                            payDialog.show();
                        } else if (response.getResult() == -10008) {
                            // The dialog is reused, but its message is refreshed from each
                            // response before it is shown.
                            if (messageDialog == null) {
                                messageDialog = new DefaultDialog(AVChatBeautySettingsActivity.this);
                                messageDialog.setCanceledOnTouchOutside(true);
                            }
                            messageDialog.setMessage(response.getMsg());
                            // Both buttons get empty labels; the positive one dismisses and opens
                            // the pay dialog with "1", the negative one only dismisses.
                            messageDialog.setPositiveButton("", v -> {
                                messageDialog.dismiss();
                                JumpHelper.openPayDialog("1");
                            });
                            messageDialog.setNegativeButton("", v -> messageDialog.dismiss());
                            messageDialog.show();
                        } else if (response.getResult() == -10009) {
                            // A new dialog is built for each such response.
                            new RealnameAuthDialog(AVChatBeautySettingsActivity.this).show();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });

                // The loading dialog is passed into the check, and the result comes back through
                // the listener set above.
                DelayedDialog dialog = DialogFactory.createLoadingDialog(AVChatBeautySettingsActivity.this,
                        "", false);
                rechargeHelper.aVChatCheck(AVChatBeautySettingsActivity.this, dialog, targetUid, chatType, fromType);
            }
        }));

        // The listener is registered after initEngine and before configureVideo and
        // startLocalPreview, so anything those deliver through setCameraRenderer or
        // setBeautyListener reaches this screen.
        AgoraAVChatManager.getInstance().initEngine();
        AgoraAVChatManager.getInstance().setUiListener(new EmptyCallListener() {

            @Override
            public void setCameraRenderer(final CustomizedCameraRenderer renderer) {
                // Posted to the UI thread because views may only be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The container holds at most one renderer, so an older one is removed
                        // before the new one is added.
                        if (container.getChildCount() >= 1) {
                            container.removeAllViews();
                        }
                        container.addView(renderer);
                    }
                });
            }

            @Override
            public void setBeautyListener(final BeautyPopupWindow.OnBeautyChangeListener listener) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first listener is attached; later calls reuse the existing
                        // window and just show it again, anchored at the bottom relative to the
                        // beauty button.
                        if (beautyWindow == null) {
                            beautyWindow = new BeautyPopupWindow(AVChatBeautySettingsActivity.this);
                            beautyWindow.setListener(listener);
                        }
                        beautyWindow.showAtLocation((View) findViewById(R.id.to_beauty_setting), Gravity.BOTTOM, 0, 0);
                    }
                });
            }
        });
        AgoraAVChatManager.getInstance().configureVideo();
        AgoraAVChatManager.getInstance().startLocalPreview();


    }

    @Override
    protected void onDestroy() {
        container.removeAllViews();
        // Without a handed-off call, the manager is reset so the preview engine state does not
        // outlive this screen.
        if (!callStarted) {
            AgoraAVChatManager.getInstance().reset();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the call has started the activity is finishing, so the preview views are dropped as
        // soon as it stops.
        if (callStarted) {
            container.removeAllViews();
        }
    }
}
