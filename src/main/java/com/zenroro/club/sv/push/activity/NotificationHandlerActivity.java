/*
 * Routes a tapped push notification to the right screen and then closes itself. When the
 * "minor_lock_start" pref is set, the notification is ignored and the minor-lock start screen
 * opens. Otherwise the intent's "data" JSON is parsed, and an extras bundle describing the
 * destination is attached to the home intent. Type 3 enters a user room directly. Empty data,
 * unknown types and JSON errors all fall back to a plain home launch.
 */
package com.zenroro.club.sv.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.push.util.PushNotifier;
import com.zenroro.club.sv.settings.activity.MinorLockStartActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知点击处理界面(作为过渡界面)
 */
public class NotificationHandlerActivity extends BaseActivity {

    private void handleNotificationData(String data) {
        // The home intent is built first so that every exit path, including the empty and error
        // ones, has somewhere to go.
        Intent intent = JumpHelper.buildHomeIntent(this);
        if (TextUtils.isEmpty(data)) {
            startActivity(intent);
            // Only the empty-data path sets the fade transition.
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            finish();
            return;
        }

        try {
            // 解析数据
            JSONObject jsonData = new JSONObject(data);
            // getInt and getString throw JSONException when a key is missing, so an incomplete
            // payload ends in the catch block and opens home without extras.
            int type = jsonData.getInt("type");
            String title = jsonData.getString("title");
            String content = jsonData.getString("content");

            // data
            JSONObject object = jsonData.getJSONObject("data");
            // A missing "data" object or "target" key likewise goes to the catch block, even for
            // types that never read target.
            String target = object.getString("target");

            // If title or content is empty, no bundle is built and home opens with no notification
            // extras.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                // 云信会话
                Bundle bundle = null;
                // With a target, home gets the nickname and target to open that conversation. With
                // an empty target, it only gets the flag to show the home message list.
                if (type == 2) {
                    if (!TextUtils.isEmpty(target)) {
                        bundle = new Bundle();
                        bundle.putInt("notification_type", 2);
                        bundle.putString("notification_im_nickname", title);
                        bundle.putString("notification_target", target);
                    } else {
                        bundle = new Bundle();
                        bundle.putInt("notification_type", 2);
                        bundle.putBoolean("notification_show_home_msg", true);
                    }

                } else if (type == 3) {
                    // Type 3 skips the home intent entirely and hands the room id in target to
                    // JumpHelper. The activity is passed as a weak reference.
                    JumpHelper.enterUserRoom(new WeakReference<>(this), target);
                    finish();
                    return;
                } else if (type == 4){
                    bundle = new Bundle();
                    bundle.putInt("notification_type", 4);
                    bundle.putString("notification_webview_title", title);
                    bundle.putString("notification_target", target);
                } else if(type == 5){
                    // The target is parsed to an int, so "12" is stored as 12. An empty target
                    // leaves the bundle null.
                    if(!TextUtils.isEmpty(target)){
                        bundle = new Bundle();
                        bundle.putInt("notification_type", 5);
                        bundle.putInt("notification_target", Integer.valueOf(target));
                    }
                }

                // Unknown types leave the bundle null, and home starts without extras.
                if (bundle != null) {
                    intent.putExtra("notification_extra_bundle", bundle);
                }
            }
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            // A parse error is logged, and the user still lands on home.
            LogUtil.getInstance().error(e);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows an empty layout, since this screen only forwards and never shows content.
        setContentView(R.layout.activity_empty);

        // 如果是青少年模式,只显示青少年模式界面
        boolean isStart = (Boolean) UserManager.getInstance().getPrefs().get("minor_lock_start", false);
        if (isStart) {
            // In minor mode, no notification data is read at all.
            JumpHelper.startAndFinish(this, PushNotifier.createHomeIntent(this, MinorLockStartActivity.class));
        } else {
            String data = getIntent().getStringExtra("data");
            handleNotificationData(data);
        }
    }
}
