/*
 * Shows a bottom-anchored sheet that sends one text, gift or call request to the user named by the
 * "receiverId" extra. onCreate builds a NIM Container and InputPanel with this activity as the
 * ModuleProxy, and the panel calls back into sendMessage, sendGiftMessage and startAudioVideoCall.
 * loadEnergyBean fills energyBean from /social/im/chat_room, and each of those three entry points
 * stops with an error toast while energyBean is still null. A text goes out at once when the
 * cached bean passes the coin, level and private-message checks; otherwise RechargeHelper.imCheck
 * must approve it first. A successful send reaches sendMsgSuccess, which returns RESULT_OK and
 * closes the sheet.
 */
package com.zenroro.club.sv.msg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.RechargeSuccessResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.m.msg.MessageType;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;
import com.zenroro.club.sv.room.view.gift.GiftTipsDialog;
import com.zenroro.club.sv.room.view.gift.GiftTipsState;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ErrorMessages;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tendcloud.dot.DotOnclickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 卡片私信界面
 */
public class IMStrangerCardMsgActivity extends BaseActivity implements ModuleProxy {
    /**
     * Chat module for a P2P session with receiverId; InputPanel sends through it.
     */
    private Container container;
    private InputPanel inputPanel;
    private SessionCustomization customization;
    private String receiverId;
    private String nickname;
    private RechargeHelper rechargeHelper;
    /**
     * Null until loadEnergyBean succeeds; sending, gifting and calling all stay blocked while it
     * is null.
     */
    private EnergyQMDBean energyBean;


    private void loadEnergyBean() {
        // No request is made without a receiver or when the receiver is the current user, so
        // energyBean stays null and every send path shows the error toast.
        if (TextUtils.isEmpty(receiverId)) return;
        // The user id is turned into a string before comparing, because receiverId comes from a
        // string extra.
        if (receiverId.equals(UserManager.getInstance().getUserId() + "")) return;
        Map<String, String> maps = CommonUtils.getAuthParams();
        maps.put("tuid", receiverId);
        RequestParams params = new RequestParams(maps);

        // Posts the auth parameters plus "tuid" as the receiver.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/chat_room"), params,
                new ApiResponseHandler(EnergyQMDResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only result 1 with non-null data replaces energyBean; any other answer
                        // leaves the previous value, null on first load.
                        if (response.getResult() == 1) {
                            EnergyQMDResponse energyResponse = (EnergyQMDResponse) response;
                            if (energyResponse.getData() != null) {
                                energyBean = energyResponse.getData();
                                // Runs after energyBean is assigned, so the panel refreshes once
                                // the new bean is in place.
                                inputPanel.updateGiftCoin();
                            }
                        }
                    }
                });
    }

    /**
     * Returns a new list holding the session customization's actions, or an empty list when
     * customization or its actions are null, so InputPanel never gets null.
     */
    protected List<BaseAction> getCustomActions() {
        List<BaseAction> actions = new ArrayList<>();
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }


    /**
     * Holds the dialog shown for gift result -21, so a repeated -21 can dismiss the earlier dialog
     * before opening a new one.
     */
    private DefaultDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        // Without a window, the rest of setup is skipped and the fields stay null.
        if (dialogWindow == null) {
            return;
        }
        // Full width, content height, pinned to the bottom: the activity appears as a sheet over
        // the previous screen.
        dialogWindow.setContentView(R.layout.im_stranger_card_msg_layout);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        // Touching outside the sheet, or tapping finish_view below, closes it.
        setFinishOnTouchOutside(true);
        View view = findViewById(R.id.finish_view);
        view.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }));
        rechargeHelper = new RechargeHelper();
        // Both extras must be read before the Container is built and loadEnergyBean runs, since
        // both use receiverId.
        receiverId = getIntent().getStringExtra("receiverId");
        nickname = getIntent().getStringExtra("nickname");
        customization = SessionHelper.getCustomization();
        // Passing this as the ModuleProxy routes the panel's send, gift and call requests back to
        // this activity.
        container = new Container(this, receiverId, SessionTypeEnum.P2P, this);
        inputPanel = new InputPanel(container, findViewById(R.id.im_stranger_card_msg_layout),
                getCustomActions(), this);
        inputPanel.setCustomization(null);
        // The load is asynchronous, so the text layout opens before energyBean arrives; sends made
        // in that gap hit the null check.
        loadEnergyBean();
        inputPanel.switchToTextLayout(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish, including back presses and successful sends, so each exit
        // uses the same slide animation.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {

        // Goes through finish so the back key also gets the exit animation.
        finish();
    }

    @Override
    public boolean sendMessage(final IMMessage message, File file) {
        if (energyBean == null) {
            CommonUtils.showToast(ErrorMessages.getMessage(4));
            return false;
        } else {
            if (energyBean.getCoin() >= 1000 && energyBean.getSweetLevel() >= 1 && energyBean.getPrivateMsg() == 1) {
                disablePushAndRoaming(message);
                sendChatMessage(message);
            } else {
                // The DelayedDialog is handed to imCheck along with the message.
                final DelayedDialog delayedDialog = DialogFactory.create(this, "", true);
                // The listener is set before imCheck is called, because RechargeHelper reports the
                // check result through it.
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        // Null means no usable response: the input is reset with false and the
                        // message is not sent.
                        if (response == null) {
                            inputPanel.resetInputText(false);
                            CommonUtils.showToast("您的网络不稳定哟");
                        } else if (response.getResult() == 1) {
                            ImCheckResponse response1 = (ImCheckResponse) response;
                            if (response1.getData() != null) {
                                // The cached coin changes only when the returned _mycoin is zero
                                // or more.
                                if (response1.getData().get_mycoin() >= 0) {
                                    energyBean.setCoin(response1.getData().get_mycoin());
                                }
                            }
                            // An approved message gets the same push and roaming settings as the
                            // direct path.
                            disablePushAndRoaming(message);
                            sendChatMessage(message);
                        } else {
                            // Every rejected result resets the input with false before the
                            // code-specific handling below.
                            inputPanel.resetInputText(false);
                            // Result -5 opens the pay dialog with argument "2".
                            if (response.getResult() == -5) {
                                JumpHelper.openPayDialog("2");
                            } else if (response.getResult() == 12) {
                                // Result 12 opens IntimacyTipsDialog for this receiver with mode
                                // 2; it holds the activity only through a WeakReference.
                                new IntimacyTipsDialog(new WeakReference<Activity>(IMStrangerCardMsgActivity.this), receiverId, 2, new IntimacyTipsDialog.SendSuccessCallback() {
                                    @Override
                                    public void sendSuccess() {
                                        CommonUtils.showToast("");
                                    }
                                }).show();
                            } else if (response.getResult() == 20) {
                                // Result 20 asks the user to verify their identity; the positive
                                // button opens VerifyActivity.
                                final DefaultDialog dialog = new DefaultDialog(IMStrangerCardMsgActivity.this);
                                dialog.setMessage("为保护账户安全，你需完成芝麻认证/实名认证/视频认证中的任意一项后，才可发送消息。");
                                dialog.setPositiveButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(IMStrangerCardMsgActivity.this, VerifyActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                dialog.setNegativeButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else if (response.getResult() == -10013) {
                                // Result -10013 shows the server message in a single-button
                                // dialog.
                                final DefaultDialog dialog = new DefaultDialog(IMStrangerCardMsgActivity.this);
                                dialog.setMessage(response.getMsg());
                                dialog.setPositiveButton("", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                CommonUtils.showToast(response.getMsg());
                            }
                        }
                    }
                });
                rechargeHelper.imCheck(delayedDialog, receiverId, null, message, null);
            }
        }

        return true;
    }

    @Override
    public void setAudioPlayMode() {


    }

    @Override
    public void shouldCollapseInputPanel() {
        // Collapses the input panel, passing false.
        inputPanel.collapse(false);
    }

    @Override
    public void onInputPanelExpand() {

    }

    @Override
    public void sendMsgSuccess(boolean text) {
        if (text) {
            CommonUtils.showToast("");
        }
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void startAudioVideoCall(MediaType type) {
        // Calls need the loaded bean, just like messages.
        if (energyBean == null) {
            CommonUtils.showToast(ErrorMessages.getMessage(4));
        } else {
            // The chat screen opens with the requested media type, and sendMsgSuccess(false)
            // closes this sheet without a toast.
            SessionHelper.startChattingWithType(this, receiverId, null, nickname, type);
            sendMsgSuccess(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that returned before the panel was built.
        if (inputPanel != null) {
            inputPanel.releaseBQMM();
            inputPanel.hideInputKeyBord();
        }
        super.onDestroy();
    }


    @Override
    public boolean isLongClickEnabled() {
        // Long clicks are disabled while the panel is recording.
        return !inputPanel.isRecording();
    }

    public void sendChatMessage(final IMMessage message) {
        // The input is reset with true before the message goes out, and the bubble is added from
        // energyBean.
        inputPanel.resetInputText(true);
        MessageContentHelper.addBubble(energyBean, message);
        // The false argument tells NIM this is a new send, not a resend.
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // This listener gets the answer to the sendMessageKF report below.
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        if (response == null) {
                            CommonUtils.showToast(getString(R.string.fail_to_net));
                        } else {
                            // The response is cast to RechargeSuccessResponse only when energyBean
                            // exists; null data ends the handler without any toast.
                            if (energyBean != null) {
                                RechargeSuccessResponse response1 = (RechargeSuccessResponse) response;
                                if (response1.getData() == null)
                                    return;
                                updateEnergyQMDBeanCoin(response1.getData().get_mycoin());
                            } else {
                                CommonUtils.showToast(ErrorMessages.getMessage(4));
                                return;
                            }
                            // The server message appears only when data was present and the result
                            // is not 1.
                            if (response.getResult() != 1) {
                                CommonUtils.showToast(response.getMsg());
                            }
                        }
                    }
                });
                // Reports the delivered message to the server, with a category derived from its
                // MessageType code and with its uuid.
                rechargeHelper.sendMessageKF(receiverId, rechargeHelper.getCategory(MessageType.fromMessage(message).getCode()),
                        message.getUuid(), message, null);
                // Called as soon as sendMessageKF returns, so the sheet closes without waiting for
                // the listener above.
                sendMsgSuccess(true);
            }

            @Override
            public void onFailed(int i) {
                // Code 7101 gets the "blocked by the other user" toast; every other failure code
                // gets the network toast.
                if (i == 7101) {
                    CommonUtils.showToast("你已被对方拉黑, 不能聊天");
                } else {
                    CommonUtils.showToast("您的网络不稳定哟");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                CommonUtils.showToast("您的网络不稳定哟");
            }
        });

    }

    public void disablePushAndRoaming(IMMessage message) {
        // A new CustomMessageConfig replaces any config the message already had, turning off push
        // and roaming.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enableRoaming = false;
        message.setConfig(config);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so that results for activities started by the input panel reach it.
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateEnergyQMDBeanCoin(int mycoin) {
    }

    /**
     * 显示趣味布局
     */
    @Override
    public void showQuweiLayout() {
        // Forwarded only when the panel exists.
        if (inputPanel != null) {
            inputPanel.showQuweiLayout();
        }
    }

    /**
     * 禁用群发
     */
    @Override
    public boolean isSendMany() {
        // Always false, so this sheet never sends to many users at once.
        return false;
    }

    @Override
    public void barOnClick() {
        if (inputPanel != null) {
            inputPanel.onBarClick();
        }
    }

    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        // Null until loadEnergyBean has succeeded.
        return energyBean;
    }


    @Override
    public void sendGiftMessage(final String giftId, final int giftNum, final int count, final String giftName, final boolean fromStranger) {
        if (energyBean == null) {
            CommonUtils.showToast(ErrorMessages.getMessage(4));
            return;
        }

        // The tip check uses the total quantity; for example, giftNum 10 and count 3 are evaluated
        // as 30.
        GiftTipsState.TipDecision decision = GiftTipsState.evaluateGiftTips(this, true, giftNum * count);
        if (decision.getTipRequired()) {
            // When a tip is needed, the gift is sent only from the dialog's confirm callback;
            // ticking "don't remind" stores the flag first.
            new GiftTipsDialog(this, decision.getBigNumber(), giftName, giftNum, new GiftTipsDialog.GiftConfirmListener() {
                @Override
                public void onGiftClick(boolean dontRemind) {
                    if (dontRemind) {
                        GiftTipsState.setGiftTipShown(IMStrangerCardMsgActivity.this, true);
                    }
                    sendGift(giftId, giftNum, count, giftName, fromStranger);
                }
            }).show();
            return;
        }
        sendGift(giftId, giftNum, count, giftName, fromStranger);

    }

    private void sendGift(final String giftId, final int giftNum, final int count, final String giftName, final boolean fromStranger) {
        // The request carries the receiver, gift id and giftNum; "from" is added only when
        // fromStranger is true.
        Map<String, String> maps = CommonUtils.getAuthParams();
        maps.put("touid", receiverId);
        maps.put("giftId", giftId);
        maps.put("giftNum", giftNum + "");
        if (fromStranger) {
            maps.put("from", "");
        }
        RequestParams request = new RequestParams(maps);
        // The same DelayedDialog is passed to postWithView and dismissed in both callbacks.
        final DelayedDialog delayedDialog = DialogFactory.create(this, "", false);
        HttpApiClient.postWithView(delayedDialog, DomainConfig.getApiUrl("/social/gift/send"), request, new ApiResponseHandler(IMSendGiftNewResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                DialogFactory.dismiss(delayedDialog);
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse responseMy) {
                DialogFactory.dismiss(delayedDialog);
                if (responseMy.getResult() == 1) {
                    IMSendGiftNewResponse response = (IMSendGiftNewResponse) responseMy;
                    if (energyBean == null) {
                        CommonUtils.showToast(ErrorMessages.getMessage(4));
                    } else {
                        if (fromStranger) {
                            // From a stranger with isim 1, a video call starts and that path
                            // closes the sheet; otherwise the backpack entry is updated with the
                            // returned id and count.
                            if (response.getData().getIsim() == 1) {
                                startAudioVideoCall(MediaType.VIDEO);
                                return;
                            } else {
                                if (inputPanel != null) {
                                    inputPanel.updateBackpack(response.getData().getId(), response.getData().get_num());
                                }
                            }
                        }
                        // The coin update happens before sendMsgSuccess closes the sheet.
                        updateEnergyQMDBeanCoin(response.getData().get_mycoin());
                        sendMsgSuccess(true);
                    }
                } else if (responseMy.getResult() == -5) {
                    JumpHelper.openPayDialog("2");
                } else if (responseMy.getResult() == -21) {
                    // Any -21 dialog still showing is dismissed first, so only one is visible at a
                    // time.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                    dialog = new DefaultDialog(IMStrangerCardMsgActivity.this);
                    // The dialog can only be closed with its buttons: positive just dismisses,
                    // negative dismisses and opens the /event/royal page in H5WebViewActivity.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(responseMy.getMsg());
                    dialog.setPositiveButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(IMStrangerCardMsgActivity.this, H5WebViewActivity.class);
                            intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
                            intent.putExtra("title", "");
                            startActivity(intent);

                        }
                    });
                    dialog.show();
                } else {
                    CommonUtils.showToast(responseMy.getMsg());
                }
            }
        });

    }

}
