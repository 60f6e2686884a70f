/*
 * Lets the user write one message and forward a copy of it to each friend in a list handed in by
 * start(). start() puts a SessionCustomization and the friend list into the intent and launches
 * this screen for a result with request code 100. onCreate sets the layout, then initView reads
 * both extras back, shows the recipients' nicknames and builds an InputPanel limited to picture
 * actions. When the panel calls sendMessage, the message is forwarded as P2P to the friends that
 * qualify, the server is told through sendMultiFinish, RESULT_OK is set and the screen closes.
 */
package com.zenroro.club.sv.msg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.Friends;
import com.zenroro.club.sv.chat.session.action.TakePictureAction;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tendcloud.dot.DotOnclickListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendManyActivity extends BaseActivity implements View.OnClickListener, ModuleProxy {
    private View backView;
    private TextView titleView;

    private View titleParentView;
    private TextView titleText;
    private TextView contentText;
    private List<Friends> friends;

    protected InputPanel inputPanel;
    private Container container;
    private SessionCustomization customization;


    /**
     * Posts only the auth params to the send_multi_finish endpoint after a batch has gone out;
     * only onSuccess is overridden, and it ignores the response body.
     */
    private void sendMultiFinish() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/send_multi_finish"), new RequestParams(params), new ApiResponseHandler<HttpBaseResponse>(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
            }
        });
    }

    /**
     * The list is cast to Serializable for putExtra, so the caller must pass a List implementation
     * that is serializable or the cast throws; request code 100 lets the caller match this
     * screen's result.
     */
    public static void start(Activity activity, SessionCustomization customization, List<Friends> friends) {
        Intent intent = new Intent();
        intent.putExtra("customization", customization);
        intent.putExtra("list", (Serializable) friends);
        intent.setClass(activity, SendManyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 100);
    }

    private void initView() {
        titleView = findViewById(R.id.top_title);
        titleView.setText("群发");
        backView = findViewById(R.id.top_back);
        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        titleParentView = findViewById(R.id.activity_send_many_title_parent);
        titleParentView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        titleText = findViewById(R.id.activity_send_many_title);
        contentText = findViewById(R.id.activity_send_many_content);

        // Without the list the screen closes at once, before the container and input panel are
        // created.
        List<Friends> friends = (List<Friends>) getIntent().getSerializableExtra("list");
        if (friends == null) {
            finish();
            return;
        }
        this.friends = friends;
        titleText.setText(String.valueOf("你将发送消息给" + friends.size() + "位密友:"));
        StringBuilder sb = new StringBuilder();
        // Appends a separator after every nickname; the next step drops the last character to
        // remove the trailing one, e.g. friends A and B give "A、B、" and then "A、B".
        for (Friends friend : friends) {
            sb.append(friend.getNickname());
            sb.append("、");
        }
        contentText.setText(sb.toString().substring(0, sb.toString().length() - 1));

        View rootView = findViewById(R.id.activity_send_many_parent);
        // The container gets a fixed session id "0" with P2P type because the real recipients are
        // chosen per friend in sendMessage.
        container = new Container(this, "0", SessionTypeEnum.P2P, this);
        // Must be read before the panel is built, since filterActions() reads this field.
        customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
        // When a panel already exists it is reloaded with the new container and customization
        // instead of being recreated.
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, filterActions(), this);
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }
        inputPanel.switchToTextLayout(true);
    }


    /**
     * 过滤输入面板的按钮
     */
    protected List<BaseAction> filterActions() {
        // Keeps only TakePictureAction and ImageAction entries in their original order; a null
        // customization or action list gives an empty list, so the panel shows no extra buttons.
        List<BaseAction> actions = new ArrayList<>();
        if (customization != null && customization.actions != null) {
            for (BaseAction action : customization.actions) {
                if (action instanceof TakePictureAction || action instanceof ImageAction) {
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks are blocked while the panel is recording.
        return !inputPanel.isRecording();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on so that the picture actions started from the panel receive their
        // images.
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean sendMessage(IMMessage message, File file) {
        // Clears the typed text before the copies are sent.
        inputPanel.resetInputText(true);
        for (Friends friend : friends) {
            // Only friends whose getSex() returns 1 get a copy; the others are skipped, even
            // though the title counted every friend in the list.
            if (friend.getSex() == 1) {
                // Builds a new message from the composed one, addressed to this friend's uid as a
                // P2P session.
                IMMessage msg = MessageBuilder.createForwardMessage(message, friend.getUid(), SessionTypeEnum.P2P);
                NIMClient.getService(MsgService.class).sendMessage(msg, false);
            }
        }
        // The result is set before finish() so that the caller's onActivityResult for request code
        // 100 sees RESULT_OK.
        setResult(RESULT_OK);
        sendMultiFinish();
        CommonUtils.showToast("消息已群发成功");
        finish();
        return false;
    }

    @Override
    public boolean isSendMany() {
        // Tells users of ModuleProxy that this panel is in group-send mode.
        return true;
    }

    @Override
    public void onInputPanelExpand() {

    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public void onBackPressed() {
        // collapse(true) returns true when it closed an open panel; only otherwise does back close
        // the screen.
        if (!inputPanel.collapse(true)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.activity_send_many_title_parent:
                shouldCollapseInputPanel();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_many_layout);
        initView();
    }


    @Override
    protected void onDestroy() {
        // The null check covers the case where initView finished early and never built a panel.
        if (inputPanel != null)
            inputPanel.releaseBQMM();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        inputPanel.onPause();

    }

    @Override
    public void barOnClick() {

    }

    @Override
    public void updateEnergyQMDBeanCoin(int value) {

    }

    @Override
    public void setAudioPlayMode() {

    }

    @Override
    public void showQuweiLayout() {

    }

    @Override
    public void sendGiftMessage(String sessionId, int gitfId, int num, String msg, boolean isAnonymous) {

    }


    @Override
    public void startAudioVideoCall(MediaType mediaType) {

    }

    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        return null;
    }

    @Override
    public void sendMsgSuccess(boolean success) {

    }

}
