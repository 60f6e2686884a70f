/*
 * Shows a bottom-anchored input window for commenting on a sweet circle dynamic, then sends the
 * comment as a custom P2P IM message to receiverId. onCreate reads the position, receiverId and a
 * JSON-encoded dynamic from the intent. A send click builds the message and calls checkImAndSend,
 * which asks the server through rechargeHelper.imCheck whether sending is allowed and reacts to
 * the result code. Only result 1 leads to sendCustomMessage, which sends through the NIM
 * MsgService, reports the sent message through sendMessageKF, and returns dynamic_id, msg and
 * position to the caller before closing.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.google.gson.Gson;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.m.msg.MessageType;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

public class SweetCircleCommentActivity extends BaseActivity {
    private ImageView appfaceImage;
    protected EditText messageInput;
    protected TextView sendButton;
    /**
     * Read from the "position" extra, -1 when absent, and returned unchanged in the result intent.
     */
    private int position;
    private String receiverId;
    /**
     * Null when the "sweetCircleDynamic" extra is missing, so every use checks for null first.
     */
    private SweetCircleDynamic sweetCircleDynamic;
    private RechargeHelper rechargeHelper;

    private void initView() {
        appfaceImage = (ImageView) findViewById(R.id.im_top_appface);
        messageInput = (EditText) findViewById(R.id.editTextMessage);
        sendButton = (TextView) findViewById(R.id.buttonSendMessage);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Re-evaluated after every edit, so the send button appears only while trimmed
                // text exists and the field has focus.
                updateSendButtonVisibility(messageInput);
            }

            public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
            }

            public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
            }
        });

        this.sendButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips rapid repeat taps and whitespace-only input. The message itself gets the
                // untrimmed text.
                if (!DoubleUtils.isFastDoubleClick() && !TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                    IMMessage textMessage = MessageContentHelper.createCustomSweetCircleCommentMessage(receiverId, SessionTypeEnum.P2P, messageInput.getText().toString(), sweetCircleDynamic);
                    checkImAndSend(textMessage);
                }
            }
        }));



    }


    /**
     * Called only on a null imCheck response. On other failures the typed text is kept.
     */
    public void clearInput() {
        messageInput.setText("");
    }

    @Override
    public void finish() {

        // The content is hidden before finishing, and the push_bottom animations then replace the
        // default exit transition.
        findViewById(R.id.sweet_circle_comment_parent).setVisibility(View.INVISIBLE);
        super.finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the overridden finish, so it gets the same hiding and animation.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made full width, as tall as its content and pinned to the bottom. A touch
        // outside it closes the activity.
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.activity_sweet_circle_comment_layout);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            setFinishOnTouchOutside(true);
            // Must run after window.setContentView, since initView finds its views in that layout.
            initView();
            rechargeHelper = new RechargeHelper();
            position = getIntent().getIntExtra("position", -1);
            receiverId = getIntent().getStringExtra("receiverId");
            String dynamicStr = getIntent().getStringExtra("sweetCircleDynamic");
            // Gson returns null for a null string, which is how a missing extra becomes a null
            // dynamic.
            this.sweetCircleDynamic = (new Gson()).fromJson(dynamicStr, SweetCircleDynamic.class);
            if (sweetCircleDynamic != null) {
                ImageLoader.loadImage(appfaceImage, sweetCircleDynamic.getAppface());
            }

            // Focus is needed up front, because updateSendButtonVisibility keeps the button hidden
            // while the field is unfocused.
            messageInput.requestFocus();
        }


    }


    /**
     * The false argument sends the message as new rather than as a resend.
     */
    private void sendCustomMessage(final IMMessage imMessage) {
        NIMClient.getService(MsgService.class).sendMessage(imMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                CommonUtils.showToast("");
                // The helper's listener is set again here for the sendMessageKF reply. A result of
                // 1 is silent, and any other result or a null reply shows a toast.
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        if (response == null) {
                            CommonUtils.showToast(getString(R.string.fail_to_net));
                            return;
                        }
                        if (response.getResult() != 1) {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
                // The category comes from the message type's code. The dynamic id is passed when
                // known and null otherwise.
                rechargeHelper.sendMessageKF(receiverId, rechargeHelper.getCategory(MessageType.fromMessage(imMessage).getCode()), imMessage.getUuid(), imMessage, null, sweetCircleDynamic != null ? sweetCircleDynamic.getDynamic_id() : null);

                Intent intent = new Intent();
                // dynamic_id is put in the result only when a dynamic was parsed, while msg and
                // position are always put in.
                if (sweetCircleDynamic != null) {
                    intent.putExtra("dynamic_id", sweetCircleDynamic.getDynamic_id());
                }

                intent.putExtra("msg", imMessage.getPushContent());
                intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }

            @Override
            public void onFailed(int code) {
                LogUtil.getInstance().log("onFailed:" + code);
                // Only code 7101 shows the toast saying the other user has blocked you. Every
                // other code, like an exception, shows the unstable-network toast.
                if (code == 7101) {
                    CommonUtils.showToast("你已被对方拉黑, 不能聊天");
                } else {
                    CommonUtils.showToast("您的网络不稳定哟");
                }
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.getInstance().logException(exception);
                CommonUtils.showToast("您的网络不稳定哟");
            }
        });
    }

    /**
     * The listener is set before imCheck is called, so the check's reply is handled by it. The
     * loading dialog is handed to imCheck.
     */
    private void checkImAndSend(final IMMessage mMessage) {

        DelayedDialog delayedDialog = DialogFactory.createDialog(SweetCircleCommentActivity.this, "", true);
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                // A null response means the check failed, so the input is cleared and a network
                // toast is shown.
                if (response == null) {
                    clearInput();
                    CommonUtils.showToast("您的网络不稳定哟");
                    return;
                }

                // Push is disabled on the message before it is sent, so the comment is delivered
                // without a push notification.
                if(response.getResult()==1){
                    disablePush(mMessage);
                    sendCustomMessage(mMessage);
                }else if(response.getResult()==-5){
                    // For result -5 nothing is sent, and the pay dialog opens with argument "5".
                    JumpHelper.openPayDialog("5");
                }else if (response.getResult() == 12) {
                    // For result 12 an IntimacyTipsDialog is shown for this receiver with type 2,
                    // holding the activity only weakly.
                    new IntimacyTipsDialog(new WeakReference<>(SweetCircleCommentActivity.this),receiverId,2,new IntimacyTipsDialog.SendSuccessCallback(){
                        @Override
                        public void sendSuccess() {
                            CommonUtils.showToast("");
                        }
                    }).show();
                }else if (response.getResult() == 20) {
                    // For result 20 a dialog says verification is required before sending. Its
                    // positive button opens VerifyActivity and its negative button only dismisses
                    // it.
                    final DefaultDialog dialog = new DefaultDialog(SweetCircleCommentActivity.this);
                    dialog.setMessage("为保护账户安全，你需完成芝麻认证/实名认证/视频认证中的任意一项后，才可发送消息。");
                    dialog.setPositiveButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(SweetCircleCommentActivity.this, VerifyActivity.class);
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
                } else if (response.getResult() == 34) {
                    // For result 34 the response is cast to ImCheckResponse. When its data is
                    // null, nothing is shown.
                    final ImCheckResponse checkResponse = (ImCheckResponse) response;
                    if (checkResponse.getData() != null) {
                        final DefaultDialog dialog = new DefaultDialog(SweetCircleCommentActivity.this);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setMessage(checkResponse.getMsg());
                        // Here the negative button leads to face auth: realpersonverify 2 opens
                        // the result screen, and any other value opens AppfaceAuthActivity with
                        // realpersoncomplete.
                        dialog.setNegativeButton("", view -> {
                            dialog.dismiss();

                            if (checkResponse.getData().getRealpersonverify() == 2) {
                                Intent intent = new Intent(SweetCircleCommentActivity.this, AppfaceAuthResultActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(SweetCircleCommentActivity.this, AppfaceAuthActivity.class);
                                intent.putExtra("realpersoncomplete", checkResponse.getData().getRealpersoncomplete());
                                startActivity(intent);

                            }
                        });
                        dialog.setPositiveButton("", view -> {
                            dialog.dismiss();
                        });
                        dialog.show();
                    }

                }else {
                    // Any other result code shows the server's message as a toast.
                    CommonUtils.showToast(response.getMsg());
                }

            }
        });

        rechargeHelper.imCheck(delayedDialog, receiverId, null, mMessage, "feed");


    }

    private void updateSendButtonVisibility(EditText editText) {
        // Blanks are removed first, so text made only of spaces counts as empty.
        String text = StringUtil.removeBlanks(editText.getText().toString());
        if (TextUtils.isEmpty(text) || !editText.hasFocus()) {
            // INVISIBLE keeps the button's layout space, so the input row does not shift as the
            // button toggles.
            sendButton.setVisibility(View.INVISIBLE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    public void disablePush(IMMessage mMessage) {
        // 不推送
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;

        mMessage.setConfig(config);
    }
}
