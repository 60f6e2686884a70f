/*
 * Anti-harassment settings screen with three on/off switches (stranger voice invites, stranger
 * video invites, night do-not-disturb) and an entry to PreventActivity. onCreate runs initView,
 * then bindListeners, then loadSettings, which reads the saved states from the user prefs and
 * draws them; the titles and the night tip then depend on gender. A tap flips the flag and the
 * icon at once and then posts to the push-setting endpoint. The prefs are written only on success,
 * and a failed request or a result other than 1 flips the switch back.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class ConversationActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backLayout;

    private MyItemLayout audioItem;
    private MyItemLayout videoItem;
    private TextView nightTipsView;
    private MyItemLayout nightItem;

    private MyItemLayout preventItem;

    /**
     * These three flags mirror the on/off state of each switch; each is stored in the prefs under
     * its own key once the server accepts a change.
     */
    private boolean audioEnabled;

    private boolean videoEnabled;

    private boolean nightEnabled;

    private void bindListeners() {
        // The flag is flipped before the request so that the new value is the one sent and then
        // drawn.
        audioItem.setRightImgClick(view -> {
            audioEnabled = !audioEnabled;// 改变状态
            // 调用是否接受男生/女生语音请求接口
            setPushSetting(8, audioEnabled);
            // 改变按钮显示
            refreshSwitch(audioItem, audioEnabled);
        });
        videoItem.setRightImgClick(view -> {
            videoEnabled = !videoEnabled;
            setPushSetting(9, videoEnabled);
            refreshSwitch(videoItem, videoEnabled);
        });
        nightItem.setRightImgClick(view -> {
            nightEnabled = !nightEnabled;
            setPushSetting(14, nightEnabled);
            refreshSwitch(nightItem, nightEnabled);
        });
        preventItem.setOnClickListener((DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConversationActivity.this, PreventActivity.class);
                startActivity(intent);
            }
        })));
    }

    private void loadSettings() {
        // false is passed as the fallback for each key, so a switch never saved before shows as
        // off.
        audioEnabled = (boolean) UserManager.getInstance().getPrefs().get("setting_sppedaudio", false);
        videoEnabled = (boolean) UserManager.getInstance().getPrefs().get("setting_sppedviedo", false);
        nightEnabled = (boolean) UserManager.getInstance().getPrefs().get("setting_imdnd_night", false);
        refreshSwitch(audioItem, audioEnabled);
        refreshSwitch(videoItem, videoEnabled);
        refreshSwitch(nightItem, nightEnabled);
    }

    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleView.setText("防骚扰");
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        audioItem = (MyItemLayout) findViewById(R.id.settings_Strangeseniors_au);
        videoItem = (MyItemLayout) findViewById(R.id.settings_Strangeseniors_vu);

        nightTipsView = (TextView) findViewById(R.id.settings_night_tips);
        nightItem = (MyItemLayout) findViewById(R.id.settings_night);

        preventItem = (MyItemLayout) findViewById(R.id.settings_prevent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.top_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converstion_layout);
        initView();
        bindListeners();
        loadSettings();
        // Gender 2 gets wording about invitations from men, and any other value gets wording about
        // women.
        if (UserManager.getInstance().getGender() == 2) {// 女生
            audioItem.setTextTitle("接收陌生男生语音邀请");
            videoItem.setTextTitle("接收陌生男生视频邀请");
            nightTipsView.setText("开启后，每天23:00~8:00，收到男生语音/视频邀请，都不会响铃提醒。");
        } else {
            audioItem.setTextTitle("接收陌生女生语音邀请");
            videoItem.setTextTitle("接收陌生女生视频邀请");
            nightTipsView.setText("开启后，每天23:00~8:00，收到女生语音/视频邀请，都不会响铃提醒。");
        }


    }

    /**
     * Only swaps the on or off icon; it neither changes a flag nor sends a request.
     */
    private void refreshSwitch(final MyItemLayout itemLayout, boolean enabled) {
        if (enabled) {
            itemLayout.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            itemLayout.setRightImg(getResources().getDrawable(R.drawable.off));
        }

    }

    /**
     * Sets the flag to the opposite of the value that was requested: a failed request to enable
     * audio leaves audioEnabled false with the off icon. Types other than 8, 9 and 14 are ignored.
     */
    private void revertSwitch(int type, boolean enabled) {
        if (type == 8) {
            audioEnabled = !enabled;
            refreshSwitch(audioItem, audioEnabled);
        } else if (type == 9) {
            videoEnabled = !enabled;
            refreshSwitch(videoItem, videoEnabled);
        } else if (type == 14) {
            nightEnabled = !enabled;
            refreshSwitch(nightItem, nightEnabled);
        }
    }

    // type: 8=语音邀请, 9=视频邀请, 14=夜间免打扰
    public void setPushSetting(final int type, boolean enabled) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("type", type + "");
        // The status sent is the inverse of the switch state: enabled sends "0", and disabled
        // sends "1".
        if (enabled) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/set"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
                // A network failure restores the switch to its state before the tap.
                revertSwitch(type, enabled);
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                // On success, stores the current flag under that type's key, so loadSettings shows
                // it the next time the screen opens.
                if (httpBaseResponse.getResult() == 1) {
                    if (type == 8) {
                        UserManager.getInstance().getPrefs().put("setting_sppedaudio", audioEnabled);
                    } else if (type == 9) {
                        UserManager.getInstance().getPrefs().put("setting_sppedviedo", videoEnabled);
                    } else if (type == 14) {
                        UserManager.getInstance().getPrefs().put("setting_imdnd_night", nightEnabled);
                    }
                } else {
                    // A reply the server rejects is undone the same way as a network failure.
                    revertSwitch(type, enabled);
                }
            }
        });
    }

}
