package com.zenroro.club.sv.push.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.AppState;
import com.zenroro.club.sv.base.ui.acitivity.EmptyActivity;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.push.activity.NotificationHandlerActivity;
import com.zenroro.club.sv.util.ProcessUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.List;

import org.json.JSONObject;

/**
 * 推送通知器, 从透传消息中获取通知内容并显示系统通知<br>
 * 通知点击后打开 {@link NotificationHandlerActivity}, 透传数据存储在意图的 "data" 中
 */
public class PushNotifier {

    /**
     * Starts at a random value in 0..9999 and goes up by one per notification. It serves as both
     * the notification id and the PendingIntent request code. Distinct ids keep a new notification
     * from replacing an older one. Distinct request codes stop FLAG_UPDATE_CURRENT from
     * overwriting the "data" of earlier notifications.
     */
    private static int requestCode = (int) (Math.random() * 10000);

    /**
     * 处理透传消息
     */
    public static void handlePayload(Context context, String payload) {
        LogUtil.getInstance().debug("PushMessageDispatcher", "receiver payload = " + payload);

        // In the foreground, nothing is shown.
        boolean appIsForground = AppState.isForeground();
        if (!appIsForground) {
            // appIsAlive only feeds the log line.
            boolean appIsAlive = ProcessUtils.isAppAlive(context,
                    context.getPackageName());
            LogUtil.getInstance().debug("PushMessageDispatcher", "appIsAlive:" + appIsAlive);

            // 显示通知
            showPayloadNotification(context, payload);
        }
    }

    /**
     * 创建通知消息处理器
     *
     * @return 意图
     */
    public static Intent createHandlerIntent(Context context, String data) {
        // NotificationHandlerActivity reads this "data" extra when it is created.
        Intent intent = new Intent(context, NotificationHandlerActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * 通过透传数据显示通知
     */
    private static void showPayloadNotification(Context context, String payload) {
        // Any failure, including a missing key that makes getString throw, is only logged, and no
        // notification is shown.
        try {
            if (TextUtils.isEmpty(payload)) {
                LogUtil.getInstance().error("handlerData, data is null");
                return;
            }

            // 解析透传数据
            JSONObject json = new JSONObject(payload);
            String title = json.getString("title");
            if (TextUtils.isEmpty(title)) {
                LogUtil.getInstance().error("handlerData, title is null");
                return;
            }

            String content = json.getString("content");
            if (TextUtils.isEmpty(content)) {
                LogUtil.getInstance().error("handlerData, content is null");
                return;
            }

            // "intent" holds an intent URI. Only its "data" extra is kept. A tap always opens
            // NotificationHandlerActivity, never the parsed intent's own target.
            String intentJson = json.getString("intent");
            if (TextUtils.isEmpty(intentJson)) {
                // 意图为空时打开EmptyActivity
                LogUtil.getInstance().error("handlerData, intentJson is null");
                // Without an intent, the notification still appears and a tap opens EmptyActivity
                // with no data.
                sendNotification(context, title, content, "有新消息", new Intent(context, EmptyActivity.class));
                return;
            }

            // 获取到意图内容
            Intent intent = Intent.parseUri(intentJson, Intent.URI_INTENT_SCHEME);
            String data = intent.getStringExtra("data");
            Intent handlerIntent = createHandlerIntent(context, data);
            sendNotification(context, title, content, "有新消息", handlerIntent);
        } catch (Exception e) {
            LogUtil.getInstance().error("PushMessageDispatcher", e.getMessage());
        }
    }

    /**
     * 创建首页意图
     *
     * @param activity 原始Activity
     * @return 首页意图
     */
    public static Intent createHomeIntent(Activity activity, Class<?> cls) {
        // Only the "data" extra is carried over. Other extras and flags of the incoming intent are
        // dropped.
        Intent intent = activity.getIntent();
        String data = intent.getStringExtra("data");

        LogUtil.getInstance().debug("PushMessageDispatcher", "intoHomePage: " + intent.toUri(Intent.URI_INTENT_SCHEME));
        Intent homeIntent = new Intent(activity, cls);
        if (!TextUtils.isEmpty(data)) {
            homeIntent.putExtra("data", data);
        }
        return homeIntent;
    }

    /**
     * 发送通知意图<br>
     * 发送通知到手机, 并在用户点击通知后打开意图
     *
     * @param intent  通知后打开的意图
     */
    private static void sendNotification(Context context, String title, String content, String tickerTitle, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service, nothing is posted.
        if (notificationManager == null) {
            return;
        }
        Notification notification = null;
        // API 26 and up require a channel. Creating it again with the same id on every call is
        // allowed and does not reset what the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 如果是8.0的手机，使用8.0的消息通知API
            NotificationChannel channel = new NotificationChannel("getui_message_channel_001", "应用消息通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(context, "getui_message_channel_001");
            builder.setSmallIcon(R.mipmap.push_small_icon).setContentTitle(title)
                    .setContentText(content).setTicker(tickerTitle)
                    .setContentIntent(
                            PendingIntent.getActivity(context, requestCode, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));

            notification = builder.build();
            // This replaces the builder's flags with auto-cancel alone, so a tap dismisses the
            // notification.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_ALL;
            // The count is applied in an asynchronous callback, so notify below does not wait for
            // it.
            applyUnreadBadge(notification);
            try {
                LogUtil.getInstance().debug("sendNotification1:" + title + " " + content);
                // Post-increment: the id matches the request code used above, and then the counter
                // moves on.
                notificationManager.notify(requestCode++, notification);
            } catch (Exception e) {
                LogUtil.getInstance().debug("sendNotification1 fail:" + title + " " + content);
                LogUtil.getInstance().error("PushMessageDispatcher", e);
            }
        } else {
            // Below API 26, the builder takes no channel.
            NotificationCompat.Builder b = new NotificationCompat.Builder(
                    context);
            b.setSmallIcon(R.mipmap.push_small_icon);
            b.setContentTitle(title);
            b.setContentText(content);
            b.setTicker(tickerTitle);
            b.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            notification = b.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_ALL;
            applyUnreadBadge(notification);

            try {
                LogUtil.getInstance().debug("sendNotification2:" + title + " " + content);
                notificationManager.notify(requestCode++, notification);
            } catch (Exception e) {
                LogUtil.getInstance().debug("sendNotification2 fail:" + title + " " + content);
                LogUtil.getInstance().error("PushMessageDispatcher", e);
            }
        }
    }

    private static void applyUnreadBadge(final Notification notification) {
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        // Only P2P sessions count, and the "911" account is skipped. A query code
                        // other than 200 or a null list leaves the count at 0.
                        int unReadNum = 0;
                        if (code == 200 && recents != null) {
                            for (RecentContact r : recents) {
                                if (!r.getFromAccount().equals("911")) {
                                    if (r.getSessionType() == SessionTypeEnum.P2P) {
                                        unReadNum += r.getUnreadCount();
                                    }
                                }
                            }
                        }
                        LogUtil.getInstance().debug("PushMessageDispatcher", "unReadNum:" + unReadNum);
                        ShortcutBadger.applyNotification(NimSessionHelper.getAppContext(), notification, unReadNum);
                    }
                });
    }
}
