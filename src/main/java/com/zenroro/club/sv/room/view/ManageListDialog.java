/*
 * Bottom-anchored dialog that lets a room manager act on one target user: set or remove their
 * admin role, or mute or unmute them in chat. The constructor stores the caller's flags and ids,
 * then initViews sizes the window, routes every button to onClick and calls updateManageButtons to
 * show or hide buttons from those flags. Each click picks one request method, which sends an
 * asynchronous POST of auth params plus target and room ids, and the dialog dismisses at once. The
 * server's answer only appears later as a toast, and nothing in the dialog changes from it.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class ManageListDialog extends Dialog implements View.OnClickListener {

    private TextView setButton;
    private TextView gag15Button;
    private TextView gagButton;
    private TextView cancelButton;
    private View setLine;
    private View gag15Line;
    private View gagLine;

    private Window window;
    /**
     * These flags are fixed at construction and nothing here changes them, so both the button
     * labels and the branch onClick takes reflect the state the caller passed in.
     */
    private boolean isAdmin;
    private boolean isMuted;
    private boolean canManage;
    private Context context;
    /**
     * chatRoomId holds the constructor's liveid and is sent only by requestSetAdmin, as
     * chatRoomid; every request reads roomid from RoomManager instead.
     */
    private String chatRoomId, targetUid;
    private int mystery;

    /**
     * initViews runs inside the constructor, so the labels and visibility are already set before
     * the dialog is shown.
     */
    public ManageListDialog(Context context, String liveid, boolean canManage, boolean isAdmin, boolean isMuted, String targetUid, int mystery) {
        super(context, R.style.DialogStyleBottom);
        this.context = context;
        this.chatRoomId = liveid;
        this.canManage = canManage;
        this.isAdmin = isAdmin;
        this.isMuted = isMuted;
        this.targetUid = targetUid;
        this.mystery = mystery;
        initViews(context);
    }

    private void requestSetAdmin() {
        // getAuthParams supplies the base map and the target, room and mystery keys are added on
        // top; roomid is read from RoomManager when the request is sent, not when the dialog was
        // built.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("target_uid", targetUid);
        params.put("roomid", RoomManager.getInstance().getRoomId());
        params.put("chatRoomid", chatRoomId);
        // Concatenating with an empty string turns the int into its decimal text, so 0 is sent as
        // "0".
        params.put("mystery", mystery + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/admin/set"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // A transport failure shows the generic network-failure string from resources.
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only a result of 1 counts as success; any other result shows the server's own
                // message.
                if (response != null && response.getResult() == 1) {
                    CommonUtils.showToast("操作成功");
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }


    /**
     * Example: the current user owns the room, isAdmin is false and isMuted is true, so the set
     * button reads as "make admin", gagButton is hidden, and gag15Button becomes the unmute
     * button.
     */
    private void updateManageButtons() {
        // only the room owner can set or remove admins
        if ((UserManager.getInstance().getUserId() + "").equals(RoomManager.getInstance().getRoomId())) {
            setButton.setVisibility(View.VISIBLE);
            setLine.setVisibility(View.VISIBLE);
            if (isAdmin) {
                setButton.setText("解除管理员");
            } else {
                setButton.setText("设为管理员");
            }
        } else {
            setButton.setVisibility(View.GONE);
            setLine.setVisibility(View.GONE);
        }
        // Mute controls are configured for the owner or when canManage is true; otherwise neither
        // branch runs and these views keep whatever visibility the layout gives them.
        if ((UserManager.getInstance().getUserId() + "").equals(RoomManager.getInstance().getRoomId()) || canManage) {
            // When the target is already muted, gag15Button is reused as the unmute button;
            // onClick checks the same isMuted flag, so that tap goes to requestUnban rather than
            // to a ban request.
            if (isMuted) {
                gagButton.setVisibility(View.GONE);
                gagLine.setVisibility(View.GONE);
                gag15Button.setVisibility(View.VISIBLE);
                gag15Line.setVisibility(View.VISIBLE);
                gag15Button.setText("解除禁言");
            } else {
                gagButton.setVisibility(View.VISIBLE);
                gagLine.setVisibility(View.VISIBLE);
                gag15Button.setVisibility(View.VISIBLE);
                gag15Line.setVisibility(View.VISIBLE);
                gag15Button.setText("禁言15分钟");
                gagButton.setText("永久禁言");
            }
        }
    }

    /**
     * Unbanning names the target with the tuid key, as the ban request does, rather than the
     * target_uid key that the admin requests use.
     */
    private void requestUnban() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", targetUid);
        params.put("roomid", RoomManager.getInstance().getRoomId());
        params.put("mystery", mystery + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/chat/unbanChat"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    CommonUtils.showToast("解除禁言成功");
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }


    private void initViews(Context context) {
        window = getWindow();
        window.setContentView(R.layout.dialog_manage_list);
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is as wide as the screen reported by ScreenMetrics and only as tall as its
        // content, so the list sits as a bottom sheet under the bottom dialog style.
        params.width = (int) ScreenMetrics.screenWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setButton = (TextView) findViewById(R.id.live_manage_set);
        gag15Button = (TextView) findViewById(R.id.live_manage_gag_15);
        gagButton = (TextView) findViewById(R.id.live_manage_gag);
        cancelButton = (TextView) findViewById(R.id.live_manage_cancel);
        setLine = findViewById(R.id.live_manage_set_line);
        gag15Line = findViewById(R.id.live_manage_gag_15_line);
        gagLine = findViewById(R.id.live_manage_gag_line);
        // Each listener is a DotOnclickListener wrapper around this dialog, so every tap still
        // ends up in onClick.
        setButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        gag15Button.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        gagButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        // This must come after the findViewById calls because it sets visibility and text on those
        // views.
        updateManageButtons();
    }

    /**
     * Removal sends the same keys as setting an admin, except chatRoomid.
     */
    private void requestRemoveAdmin() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("target_uid", targetUid);
        params.put("mystery", mystery + "");
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/admin/remove"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    CommonUtils.showToast("操作成功");
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * type is 1 from the 15-minute button and 2 from the permanent button; it is sent as its
     * decimal text.
     */
    private void requestBanChat(int type) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", targetUid);
        params.put("roomid", RoomManager.getInstance().getRoomId());
        params.put("type", type + "");
        params.put("mystery", mystery + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/chat/banChat"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    CommonUtils.showToast("禁言操作成功");
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each action dismisses right after starting its request; the callbacks use the stored
        // context field, so their toasts still appear after the dialog is gone.
        switch (view.getId()) {

            case R.id.live_manage_set:
                if (isAdmin) {
                    requestRemoveAdmin();
                } else {
                    requestSetAdmin();
                }
                dismiss();
                break;

            // The same button serves the 15-minute mute and the unmute, chosen by isMuted in line
            // with the label updateManageButtons gave it.
            case R.id.live_manage_gag_15:
                if (isMuted) {
                    requestUnban();
                } else {
                    requestBanChat(1);
                }
                dismiss();
                break;

            case R.id.live_manage_gag:
                requestBanChat(2);
                dismiss();
                break;

            case R.id.live_manage_cancel:
                dismiss();
                break;

            default:
                break;

        }
    }
}
