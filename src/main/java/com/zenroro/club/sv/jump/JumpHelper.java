/*
 * Turns navigation requests into screen launches. The requests are string jump codes from server
 * data, banner records and system messages, and each one becomes an Activity start, an H5 web
 * page, an external browser or app-market intent, or a network lookup whose callback opens a room,
 * chat, dialog or customer-service page. handleJump is the central dispatcher, and openBanner and
 * openSystemMessage map their own codes before falling back into it. Room entry always passes
 * through openRoomPlayer, which asks canAccessFeature whether a floating call, a live floating
 * view or the user's own broadcast blocks it. File downloads run in the order downloadApk, then
 * checkAndUpdate, then installApp, and most of them use the top Activity from ActivityStack rather
 * than a passed Context.
 */
package com.zenroro.club.sv.jump;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.axiaodiao.huacha.R;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.BannerRoomInfo;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.CustomServiceResponse;
import com.zenroro.club.sv.bean.http.InvitationShareResponse;
import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.live.activity.KeFuActivity;
import com.zenroro.club.sv.live.activity.RecommendLiveActivity;
import com.zenroro.club.sv.room.entry.LiveStartChecker;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.live.stream.LiveStreamManager;
import com.zenroro.club.sv.live.stream.MissionHelper;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerCardActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerListActivity;
import com.zenroro.club.sv.my.activity.AllDetailActivity;
import com.zenroro.club.sv.my.activity.ConversationActivity;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.my.activity.NewRankingListActivity;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.my.activity.ReportActivity;
import com.zenroro.club.sv.my.activity.UserInfoHuachaActivity;
import com.zenroro.club.sv.my.activity.VoiceShowActivity;
import com.zenroro.club.sv.my.view.InvitationShareDialog;
import com.zenroro.club.sv.newlike.activity.NearDynamicActivity;
import com.zenroro.club.sv.newlike.activity.NewLikeRecommendActivity;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.pay.activity.PayDialogActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerActivity;
import com.zenroro.club.sv.settings.activity.GreetActivity;
import com.zenroro.club.sv.settings.activity.InvitationFridensAcitivity;
import com.zenroro.club.sv.settings.activity.MinorLockStartActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.shortvideo.launcher.VideoShowRecordLauncher;
import com.zenroro.club.sv.topic.activity.TopicActivity;
import com.zenroro.club.sv.topic.activity.TopicDetailActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.videoshow.activity.VideoPlayActivity;
import com.zenroro.club.sv.videoshow.activity.VideoShowActivity;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless holder of static navigation helpers. Many methods call get() on the WeakReference
 * without a null check, so the caller's Context must still be alive when the launch happens,
 * including inside network callbacks.
 */
public class JumpHelper {
    /**
     * Opens the given user's live room asynchronously by delegating to openUserRoom without a from
     * extra; nothing opens until the room lookup succeeds.
     */
    public static void enterUserRoom(WeakReference<Context>context, String toUid) {
        openUserRoom(context,toUid,null);
    }

    /**
     * Takes the top Activity from ActivityStack instead of a Context parameter, so it can be
     * called from code without a screen reference; with no Activity on the stack it silently does
     * nothing.
     */
    public static void openPayDialog(String from){
        Activity activity = ActivityStack.getTopActivity();
        if(activity == null){
            return;
        }

        Intent intent = new Intent(activity,PayDialogActivity.class);
        // The from extra is attached only when present, so the dialog sees a missing key rather
        // than a null value.
        if(!TextUtils.isEmpty(from)){
            intent.putExtra("from",from);
        }
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity to replace the default animation
        // with a slide up from the bottom.
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
    }

    /**
     * Dispatches one jump code, and value means something different per code: a user id, a room
     * id, a numeric tab, a URL, a market package id or a share type. An empty or null jump returns
     * at once, and a code matched by no branch falls through and does nothing.
     */
    public static void handleJump(final WeakReference<Context> context, String jump, final String value) {
        if (TextUtils.isEmpty(jump)) {
            return;
        }

        if ("".equals(jump)) {
            Intent intent = new Intent(context.get(), H5WebViewActivity.class);
            intent.putExtra("hall_master_data", value);
            intent.putExtra("title", "");
            context.get().startActivity(intent);
        } else if ("usercenter".equals(jump)) {
            Intent intent = new Intent(context.get(), HomeActivity.class);
            intent.putExtra("tab", "");
            context.get().startActivity(intent);
        } else if ("recommend".equals(jump)) {
            Intent intent = new Intent(context.get(), HomeActivity.class);
            intent.putExtra("tab", "recommend");
            context.get().startActivity(intent);
        } else if ("video_show".equals(jump)) {
            Intent intent = new Intent(context.get(), HomeActivity.class);
            intent.putExtra("tab", "video_show");
            context.get().startActivity(intent);
        } else if ("live".equals(jump)) {
            // With no value this opens the live tab. Otherwise value is taken as a target uid, and
            // the room player opens only after the room lookup in openUserRoom succeeds.
            if (TextUtils.isEmpty(value)) {
                Intent intent = new Intent(context.get(), HomeActivity.class);
                intent.putExtra("tab", "live");
                context.get().startActivity(intent);
            } else {
                enterUserRoom(context, value);
            }
        } else if ("imchat".equals(jump)) {
            // With no value this opens the message tab. Otherwise value is a uid, and
            // openUserProfile fetches the nickname before starting a chat with that user.
            if (TextUtils.isEmpty(value)) {
                Intent intent = new Intent(context.get(), HomeActivity.class);
                intent.putExtra("tab", "msg");
                context.get().startActivity(intent);
            } else {
                openUserProfile(context,value);
            }
        } else if ("rank".equals(jump)) {
            // The ranking page URL comes from UserManager and opens with whiteBack on and showTop
            // off.
            String url = UserManager.getInstance().getRankH5Url();
            openH5Page(context.get(),"",url,false,true);
        } else if ("rank_cost_day".equals(jump) || "rank_rcost_day".equals(jump) || "rank_rcost_hour".equals(jump)) {
            Intent intent = new Intent(context.get(), NewRankingListActivity.class);
            intent.putExtra("page", jump);
            context.get().startActivity(intent);
        } else if ("userinfo".equals(jump)) {
            // value is a uid and opens the native profile screen through openH5Url.
            openH5Url(context.get(),value,null);
        } else if ("walletrecord".equals(jump)) {
            Intent intent = new Intent(context.get(), AllDetailActivity.class);
            context.get().startActivity(intent);
        } else if ("pay".equals(jump)) {
            Intent intent = new Intent(context.get(), PayActivity.class);
            // The tab extra is set only for a digit-only value, so "2" becomes the int 2 while
            // "abc" or an empty value leaves the screen's default tab. A digit string beyond int
            // range makes Integer.valueOf throw NumberFormatException.
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                intent.putExtra("tab", Integer.valueOf(value));
            }
            context.get().startActivity(intent);
        } else if ("task".equals(jump)) {
            // The task page opens with the opposite flags to the ranking page: showTop on and
            // whiteBack off.
            String url = DomainConfig.getApiUrl("/event/jump/task");
            openH5Page(context.get(),"",url,true,false);
        } else if ("realname".equals(jump)) {
            Intent intent = new Intent(context.get(), RealnameActivity.class);
            // The edit extra is forwarded only when a value is supplied.
            if (!TextUtils.isEmpty(value)) {
                intent.putExtra("edit", value);
            }
            context.get().startActivity(intent);
        }

        // 推荐
        else if ("user_recom".equals(jump)) {
            Intent intent = new Intent(context.get(), NewLikeRecommendActivity.class);
            context.get().startActivity(intent);
        } else if ("useredit".equals(jump)) {
            Intent intent = new Intent(context.get(), EditUserAlbumActivity.class);
            context.get().startActivity(intent);
        } else if ("liveroom".equals(jump)) {
            // Going live is not launched directly; LiveStartChecker.checkAnchor decides what the
            // user may open.
            LiveStartChecker.checkAnchor(context);
        } else if ("invite".equals(jump)) {
            // The invite URL is read from the preference key invite_url. When it is absent, this
            // code launches nothing and shows no message.
            String url = (String) UserManager.getInstance().getPrefs().get("invite_url", "");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context.get(), H5WebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("hall_master_data", url);
                context.get().startActivity(intent);
            }
        } else if("invite_share".equals(jump)){
            // value is sent as the type parameter of the invite request, and a dialog appears only
            // if the server returns a share configuration.
            openInviteShare(context,value);
        } else if ("autosayhi".equals(jump)) {

            Intent intent = new Intent(context.get(), GreetActivity.class);

            context.get().startActivity(intent);
        } else if ("bind_phone".equals(jump)) { // 绑定手机号
            Intent intent = new Intent(context.get(), BindPhoneActivity.class);
            context.get().startActivity(intent);
        } else if ("".equals(jump)) {
            MissionHelper.fetchMissionList(context);
        } else if ("".equals(jump)) { // 跳到短视频列表
            openVideoShowList(context.get());
        } else if ("mycertification".equals(jump)) { // 我的-视频认证
            Intent intent = new Intent(context.get(), VerifyActivity.class);
            context.get().startActivity(intent);
        } else if ("ext_browser".equals(jump)) { // http第三方地址  value 值为http地址
            // value is parsed as a full URI into an ACTION_VIEW intent, so the system picks the
            // handler by its scheme.
            Uri uri = Uri.parse(value);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.get().startActivity(intent);
        } else if ("ext_market".equals(jump)) { // market市场地址  value 值为市场url地址
            Uri uri = Uri.parse("market://details?id=" + value);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.get().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                CommonUtils.showToast("未安装应用市场");
            }
        } else if ("voiceintro".equals(jump)) {//语音档案
            Intent intent = new Intent(context.get(), VoiceShowActivity.class);
            context.get().startActivity(intent);
        } else if ("sweet_circle".equals(jump)) {
            // This is an alias: it recurses with recommend and a null value, so it lands on the
            // recommend home tab.
            handleJump(context, "recommend", null);
        } else if ("jump_contact".equals(jump)) {
            Intent intent = new Intent(context.get(), FollowAndFansListActivity.class);
            context.get().startActivity(intent);
        } else if ("magic_mall".equals(jump)) {
            String url = DomainConfig.getApiUrl("/event/jump/magicmall");
            openH5Page(context.get(),"",url,false,true);
        } else if ("my_magic_mall".equals(jump)) {
            Intent intent = new Intent(context.get(), H5WebViewActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/jump/mymagicmall"));
            context.get().startActivity(intent);
        } else if ("pay_dialog".equals(jump)) {
            // This ignores both the Context and value; openPayDialog works from the top Activity.
            openPayDialog(null);
        } else if ("download_file".equals(jump)) {    //文件下载    download_file
            // value is the download URL, and without one no confirmation dialog is shown.
            if (TextUtils.isEmpty(value)) {
                return;
            }
            try {
                // The cast to BaseActivity and the dialog setup sit inside the try, so a top
                // Activity of another type is logged instead of crashing the dispatcher.
                final BaseActivity activity = (BaseActivity) ActivityStack.getTopActivity();
                final DefaultDialog dialog = new DefaultDialog(activity);
                dialog.setMessage("是否下载该文件");
                dialog.setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the download starts, and downloadApk
                        // itself still has to obtain storage permission first.
                        dialog.dismiss();
                        CommonUtils.showToast("开始下载，请稍后...");
                        JumpHelper.downloadApk(value);
                    }
                });
                dialog.setNegativeButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Back press and outside touches are disabled, so the user must pick one of the
                // two buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } catch (Exception e) {
                LogUtil.getInstance().logException(e);
            }
        } else if ("appface_auth".equals(jump)) {    //认真认证appface_auth
            Intent intent = new Intent(context.get(), AppfaceAuthActivity.class);
            // realpersoncomplete is always present: a digit-only value such as "1" becomes 1, and
            // any other value defaults to 0.
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                intent.putExtra("realpersoncomplete", Integer.valueOf(value));
            } else {
                intent.putExtra("realpersoncomplete", 0);
            }
            context.get().startActivity(intent);
        } else if ("appface_auth_check".equals(jump)) {
            //认证结果页appface_auth_check
            Intent intent = new Intent(context.get(), AppfaceAuthResultActivity.class);
            context.get().startActivity(intent);
        } else if ("video_show_public".equals(jump)) {
            //小视频录制页面
            VideoShowRecordLauncher.startRecord(context.get());
        } else if ("recommend_near".equals(jump)) {
            // 附近
            Intent intent = new Intent(context.get(), NearDynamicActivity.class);
            context.get().startActivity(intent);
        } else if ("report".equals(jump)) {
            Intent intent = new Intent(context.get(), ReportActivity.class);
            // touid is forwarded as given, even when null.
            intent.putExtra("touid", value);
            context.get().startActivity(intent);
        } else if ("recommend_live".equals(jump)) {
            Intent intent = new Intent(context.get(), RecommendLiveActivity.class);
            if (!TextUtils.isEmpty(value)) {
                // With a value, roomid tells the recommend screen which room to feature; without
                // one, the key is absent.
                intent.putExtra("roomid", value);
            }
            context.get().startActivity(intent);
        } else if ("videopa".equals(jump)) {// 小窗口视频播放 & 直播
            // This only toggles the floating player and uses neither the Context nor value.
            LiveStreamManager.getInstance().toggleFloatingView();
        } else if ("kefu".equals(jump)) {
            // The customer-service URL is fetched from the server first, so this screen opens late
            // or not at all.
            openCustomService(context.get());
        } else if("topic".equals(jump)) {
            if (!TextUtils.isEmpty(value)) {
                // A value is treated as a topic id and opens its detail page; the other four
                // arguments are left null. With no value, the topic list opens instead.
                TopicDetailActivity.start(context.get(),value,null,null,null,null);
            } else {

                context.get().startActivity(new Intent(context.get(), TopicActivity.class));
            }

        } else if ("stranger_page".equals(jump)) {// 陌生人列表
            // buildStrangerIntent picks the screen from the user's gender and rank, and value can
            // become a notification target.
            Intent intent = buildStrangerIntent(context, value);
             context.get().startActivity(intent);
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 100, then downloads the file into the app
     * cache through InstallUtils and hands it to checkAndUpdate for installation. The request code
     * is reused for the settings dialog when permission is denied.
     */
    private static void downloadApk(final String url) {

        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                // The file name is the text after the last slash: "files/app.apk" gives "app.apk",
                // and a URL with no slash gives lastIndexOf -1, so the whole string is used. Any
                // query string stays part of the name.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                LogUtil.getInstance().info("JUMP_DOWNLOAD_FILE:" + fileName);
                com.maning.updatelibrary.InstallUtils.with(NimSessionHelper.getAppContext())
                        .setApkUrl(url)//设置下载地址
                        .setApkPath(com.maning.updatelibrary.utils.MNUtils.getCachePath(NimSessionHelper.getAppContext(),fileName))
                        .setCallBack(new com.maning.updatelibrary.InstallUtils.DownloadCallBack() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(long total, long current) {
                            }

                            @Override
                            public void onComplete(String downloadPath) {
                                // The path that InstallUtils reports is preferred over the
                                // callback argument when it is non-empty. checkVersion false then
                                // installs at once, without the install-permission check.
                                String absolutePath = com.maning.updatelibrary.InstallUtils.with(NimSessionHelper.getAppContext()).getApkPath();
                                if(!TextUtils.isEmpty(absolutePath)) {
                                    downloadPath = absolutePath;
                                }
                                checkAndUpdate(downloadPath,false);
                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public void onFail(Exception e) {

                            }
                        })
                        .startDownload();
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                try {
                    // On denial, the library's settings dialog is shown on the top Activity. The
                    // cast to BaseActivity is inside the try, so a mismatch is logged.
                    com.yanzhenjie.permission.AndPermission.defaultSettingDialog((BaseActivity) ActivityStack.getTopActivity(), 100).show();
                } catch (Exception e) {
                    LogUtil.getInstance().logException(e);
                }

            }
        }).checkPermission(NimSessionHelper.getAppContext(), 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Posts touid with the auth parameters to the user space endpoint. On result 1 with data, it
     * copies the room fields into a HallMasterData and opens the player, passing from through.
     * Other results are ignored silently, and a network failure shows a toast through
     * context.get().
     */
    public static void openUserRoom(final WeakReference<Context> context,String touid,final String from){
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("touid", touid);
        RequestParams pm = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/space"), pm, new ApiResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(context.get().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse roomInfoResponse = (ToUserRoomInfoResponse) response;
                    if (roomInfoResponse.getData() != null) {
                        ToUserRoomInfoResponse.ToUserRoom userRoom = roomInfoResponse.getData();
                        HallMasterData roomData = new HallMasterData();
                        // The room id is filled from the user's uid field of the response.
                        roomData.setRoomid(userRoom.getUid());
                        roomData.setNumid(userRoom.getNumid());
                        roomData.setAppface(userRoom.getAppface());
                        roomData.setNickname(userRoom.getNickname());
                        roomData.setChatRoomid(userRoom.getChatRoomid());
                        roomData.setPull_stream(userRoom.getPullStream());
                        roomData.setRoombg(userRoom.getRoombg());
                        // openRoomPlayer can still refuse here through canAccessFeature(2), after
                        // the request has already completed.
                        openRoomPlayer(context,roomData,false,from);
                    }
                }
            }
        });
    }

    /**
     * Uses the same user space request as openUserRoom, but takes only the nickname from the
     * response and opens a chat session with touid through SessionHelper.
     */
    private static void openUserProfile(final WeakReference<Context> context, final String touid){
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("touid", touid);
        RequestParams pm = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/space"), pm, new ApiResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(context.get().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse roomInfoResponse = (ToUserRoomInfoResponse) response;
                    if (roomInfoResponse.getData() != null) {
                        SessionHelper.startChatting(context.get(),touid,null,roomInfoResponse.getData().getNickname());
                    }
                }
            }
        });
    }


    /**
     * fromWindow also decides whether a from extra is sent: openRoomPlayer attaches it only when
     * from is non-null, which here happens only when fromWindow is true.
     */
    public static void openRoom(WeakReference<Context>context, HallMasterData data,boolean fromWindow){
        openRoomPlayer(context,data,fromWindow,fromWindow?"":null);
    }

    /**
     * Passing null data means no list is written to prefs and no position extra is set, so
     * VideoShowActivity starts with whatever data it loads itself.
     */
    public static void openVideoShowList(Context context){
        openVideoShowWithData(context,null,0);
    }

    /**
     * Gated by canAccessFeature(2). That check blocks on a call floating view, a live floating
     * view, an active call state or the user being the current anchor, but unlike the other
     * constraints it does not block when already in a room. A refusal shows a toast and returns.
     */
    public static void openRoomPlayer(WeakReference<Context>context, HallMasterData data, boolean fromWindow,String from){
        if(!canAccessFeature(2)){
            return;
        }

        Intent intent = new Intent(context.get(), RoomPlayerActivity.class);
        Bundle bundle = new Bundle();
        // The room data travels as a Serializable inside a nested Bundle under hall_master_bundle,
        // so the receiver must read that Bundle before it can read hall_master_data.
        bundle.putSerializable("hall_master_data", data);
        intent.putExtra("hall_master_bundle", bundle);
        intent.putExtra("fromWindow", fromWindow);
        if(from!=null) {
            intent.putExtra("from", from);
        }
        context.get().startActivity(intent);
    }

    /**
     * pageType 3 always opens the banner's URL as an H5 page, and pageType 4 branches on ctype;
     * other page types do nothing. roominfo is read first and used unchecked, so most branches
     * need a non-null roominfo.
     */
    public static void openBanner(WeakReference<Context>context, Banner banner,int pageType){
        BannerRoomInfo roomInfo = banner.getRoominfo();
        if (pageType == 3) {
            // ctype 1 opens the page without a banner title, and every other ctype uses the banner
            // title.
            if (banner.getCtype() == 1) {
                Intent intent = new Intent(context.get(), H5WebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("hall_master_data", roomInfo.getUrl());
                context.get().startActivity(intent);
            } else {
                Intent intent = new Intent(context.get(), H5WebViewActivity.class);
                intent.putExtra("title", banner.getTitle());
                intent.putExtra("hall_master_data", roomInfo.getUrl());
                context.get().startActivity(intent);
            }
        } else if (pageType == 4) {
            if (banner.getCtype() == 0) {


            } else if (banner.getCtype() == 1) {


            } else if (banner.getCtype() == 2) { // 个人资料页
                // ctype 2 treats tuid as a user id and opens the native profile screen.
                openH5Url(context.get(),banner.getRoominfo().getTuid(),null);
            } else if (banner.getCtype() == 3) { // 进入直播间
                // ctype 3 enters the room only when tuid is present; the Context is rewrapped in a
                // new WeakReference around the same object.
                if (!TextUtils.isEmpty(banner.getRoominfo().getTuid())) {
                    enterUserRoom(new WeakReference<Context>(context.get()), banner.getRoominfo().getTuid());
                }
            } else if (banner.getCtype() == 4) {  // 跳转到某个页面
                // For ctype 4 the url field holds a page code rather than a URL, so it is compared
                // against known codes first.
                if ("app_pay".equals(roomInfo.getUrl())) {  // 钻石下单页面
                    Intent intent = new Intent(context.get(), PayActivity.class);
                    intent.putExtra("tab", roomInfo.getUrl());
                    context.get().startActivity(intent);
                } else if ("app_rank".equals(roomInfo.getUrl())) {  // 排行榜
                    String url = UserManager.getInstance().getRankH5Url();
                    openH5Page(context.get(),"",url,false,true);
                } else if ("app_task".equals(roomInfo.getUrl())) {  // 我的任务
                    handleJump(context, "task", null);
                } else if ("".equals(roomInfo.getUrl())) {  // 短视频列表
                  openVideoShowList(context.get());
                } else if ("".equals(roomInfo.getUrl())) {
                    MissionHelper.fetchMissionList(context);
                } else if ("voiceintro".equals(roomInfo.getUrl())) { //语音档案
                    Intent intent = new Intent(context.get(), VoiceShowActivity.class);
                    context.get().startActivity(intent);
                } else if (roomInfo.getUrl().endsWith(".apk")){
                    handleJump(context, "download_file", roomInfo.getUrl());
                } else {
                    // Any other code is passed to handleJump with a null value, so banners can
                    // reach every handleJump code that needs no value.
                    handleJump(context, roomInfo.getUrl(), null);
                }
            } else if (banner.getCtype() == 5) { // http第三方地址  value 值为http地址
                // ctype 5 matches handleJump's ext_browser: the url is opened by whichever app
                // handles its scheme.
                Uri uri = Uri.parse(roomInfo.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.get().startActivity(intent);
            } else if (banner.getCtype() == 6) { // market市场地址  value 值为市场url地址
                // ctype 6 matches handleJump's ext_market, including the toast when no store app
                // can handle the URI.
                Uri uri = Uri.parse("market://details?id=" + roomInfo.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.get().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CommonUtils.showToast("未安装应用市场");
                }
            }
        }
    }

    /**
     * Only builds the Intent, and the caller launches it. Gender 1 with rank 1 gets the card
     * screen, gender 1 with rank 2 gets the list screen, and every other combination gets
     * IMStrangerActivity.
     */
    public static Intent buildStrangerIntent(WeakReference<Context>context,String targetUid){
        Intent intent;
        if(UserManager.getInstance().getGender() == 1){
            if (UserManager.getInstance().getRank() == 1) {
                intent = new Intent(context.get(), IMStrangerCardActivity.class);
                // notification_target is set only for a digit-only uid, such as "42" becoming 42;
                // other values leave it absent. A digit string beyond int range makes
                // Integer.valueOf throw.
                if(!TextUtils.isEmpty(targetUid) && TextUtils.isDigitsOnly(targetUid)) {
                    intent.putExtra("notification_target", Integer.valueOf(targetUid));
                }
            } else if (UserManager.getInstance().getRank() == 2) {
                intent = new Intent(context.get(), IMStrangerListActivity.class);
            } else {
                intent = new Intent(context.get(), IMStrangerActivity.class);
            }
        }else{
            intent = new Intent(context.get(), IMStrangerActivity.class);
        }

        return intent;
    }

    /**
     * checkVersion false installs the file immediately, which is the path the download flow takes.
     * Otherwise it first checks the install permission on the top Activity, and on denial it
     * offers a dialog that leads to the system permission setting. All exceptions are logged and
     * shown as a toast.
     */
    public static void checkAndUpdate(final String url,boolean checkVersion) {
        if(!checkVersion){
            installApp(url);
            return;
        }


        try {
            com.maning.updatelibrary.InstallUtils.checkInstallPermission((BaseActivity) ActivityStack.getTopActivity(), new com.maning.updatelibrary.InstallUtils.InstallPermissionCallBack() {
                @Override
                public void onGranted() {
                    installApp(url);
                }

                @Override
                public void onDenied() {
                    try {
                        // The dialog is bound to whatever Activity is on top when the denial
                        // arrives.
                        final Activity activity = ActivityStack.getTopActivity();
                        final DefaultDialog dialog = new DefaultDialog(activity);
                        dialog.setMessage("");
                        dialog.setPositiveButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                try {
                                    // The top Activity is looked up again at click time, and
                                    // installation continues only if the setting screen reports
                                    // that the permission is granted.
                                    com.maning.updatelibrary.InstallUtils.openInstallPermissionSetting(ActivityStack.getTopActivity(), new com.maning.updatelibrary.InstallUtils.InstallPermissionCallBack() {
                                        @Override
                                        public void onGranted() {
                                            installApp(url);
                                        }

                                        @Override
                                        public void onDenied() {
                                            CommonUtils.showToast("");
                                            LogUtil.getInstance().error("");
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtil.getInstance().logException(e);
                                }
                            }
                        });
                        dialog.setNegativeButton("", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    } catch (Exception e) {
                        LogUtil.getInstance().logException(e);
                        CommonUtils.showToast(""+e.toString());
                    }
                }
            });

        } catch (Exception e) {
            LogUtil.getInstance().logException(e);
            CommonUtils.showToast("" + e.toString());
        }
    }

    /**
     * Hands the file path to InstallUtils using the top Activity. Failures, whether reported
     * through the callback or thrown, are shown as a toast and logged.
     */
    private static void installApp(String url) {

        try {
            com.maning.updatelibrary.InstallUtils.installAPK(ActivityStack.getTopActivity(),url ,new com.maning.updatelibrary.InstallUtils.InstallCallBack(){

                @Override
                public void onFail(Exception e) {
                    CommonUtils.showToast(""+e.toString());
                    LogUtil.getInstance().error(""+e.toString());
                }

                @Override
                public void onSuccess() {
                    LogUtil.getInstance().info("正在安装程序");
                }
            });
        } catch (Exception e) {
            LogUtil.getInstance().logException(e);
            CommonUtils.showToast(""+e.toString());
        }
    }

    /**
     * Does nothing for null data or an empty url. cat 300 treats url as an app code, while 301 and
     * 302 open url as an H5 page, 302 with the message title; any other cat does nothing.
     */
    public static void openSystemMessage(WeakReference<Context>context, MsgSystemOfficiResponse.MsgSystem data){
        Intent intent = null;

        if (data != null && !TextUtils.isEmpty(data.getUrl())) {
            // Some cat 300 branches navigate directly through handleJump or checkAnchor and leave
            // intent null. Others only build intent, which is started once at the end.
            if (data.getCat() == 300)  {
                if (data.getUrl().equals("app_faceEdit")) { // 形象相册
                    intent = new Intent(context.get(), EditUserAlbumActivity.class);
                } else if (data.getUrl().equals("app_task")) { // 我的任务
                    handleJump(context, "task", null);
                } else if (data.getUrl().equals("app_live")) { // 主播初始化页
                    LiveStartChecker.checkAnchor(context);
                } else if (data.getUrl().equals("app_walletRecord")) { // 钱包明细
                    intent = new Intent(context.get(), AllDetailActivity.class);
                } else if (data.getUrl().equals("app_shoolCenter")) { // 我的等级
                    intent = new Intent(context.get(), H5WebViewActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/jump/mylevel"));
                } else if (data.getUrl().equals("app_realname")) { // 实名认证
                    intent = new Intent(context.get(), RealnameActivity.class);
                } else if (data.getUrl().equals("autosayhi")) { // 自动问候
                    intent = new Intent(context.get(), GreetActivity.class);
                } else if (data.getUrl().equals("harass_setting")) {
                    intent = new Intent(context.get(), ConversationActivity.class);
                } else if (data.getUrl().equals("add_invite")) { //添加好友
                    intent = new Intent(context.get(), InvitationFridensAcitivity.class);
                } else if (data.getUrl().equals("bind_phone")) { // 绑定手机号
                    intent = new Intent(context.get(), BindPhoneActivity.class);
                } else {
                    // Any unknown cat 300 code is forwarded to handleJump together with the
                    // message value, so system messages share every handleJump code.
                    handleJump(context, data.getUrl(), data.getValue());
                }
            } else if (data.getCat() == 301) { //显示h5  url=>url地址
                intent = new Intent(context.get(), H5WebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("hall_master_data", data.getUrl());
            } else if (data.getCat() == 302) {
                intent = new Intent(context.get(), H5WebViewActivity.class);
                intent.putExtra("hall_master_data", data.getUrl());
                intent.putExtra("title", data.getTitle());
            }
            // The null check stops the branches that already navigated from launching a second
            // screen.
            if(intent!=null) {
                context.get().startActivity(intent);
            }
        }
    }

    /**
     * Builds the home screen Intent without extras, so the caller chooses the flags and the tab.
     */
    public static Intent buildHomeIntent(Context context){
        return new Intent(context, HomeActivity.class);
    }

    /**
     * Every H5 page uses the same extras: title, the URL under hall_master_data, and the showTop
     * and whiteBack display flags.
     */
    public static void openH5Page(Context context,String title,String url,boolean showTop,boolean whiteBack){
        Intent intent = new Intent(context, H5WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("hall_master_data", url);
        intent.putExtra("showTop", showTop);
        intent.putExtra("whiteBack", whiteBack);
        context.startActivity(intent);
    }

    /**
     * Shortcut for an H5 page with showTop on and whiteBack off, the same flags as the task page.
     */
    public static void openH5Simple(Context context,String title,String url){
        openH5Page(context,title,url,true,false);
    }

    public static  void openVideoPlay(Context context, String path){
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    /**
     * Opens the video show at a position in a list, with no user or topic filter.
     */
    public static void openVideoShowWithData(Context context, Object dataList, int position){
        openVideoShowFull(context,dataList,position,null,0,false,null);
    }

    /**
     * Adds a target user id and that user's position to the video show launch.
     */
    public static void openVideoShowToUser(Context context, Object dataList, int position,String toUid,int uposition){
        openVideoShowFull(context,dataList,position,toUid,uposition,false,null);
    }

    /**
     * Opens the video show in topic mode when isTopic is true, passing topicId along.
     */
    public static void openVideoShowTopic(Context context, Object dataList, int position,boolean isTopic,String topicId){
        openVideoShowFull(context,dataList,position,null,0,isTopic,topicId);
    }

    /**
     * The list is serialized with Gson and stored in prefs under home_video_show_data_refresh, not
     * in the intent; only its position travels as an extra. Each call with data overwrites that
     * entry, and a call with null data leaves any earlier JSON in place.
     */
    public static void openVideoShowFull(Context context, Object dataList, int position,String toUid,int uposition,boolean isTopic,String topicId ){
        Intent intent = new Intent(context, VideoShowActivity.class);

        if (dataList != null) {
            Gson gson = new Gson();
            String json = gson.toJson(dataList);
            UserManager.getInstance().getPrefs().put("home_video_show_data_refresh", json);
            intent.putExtra("userDataPosition", position);
        }

        // 我的视频秀特有
        if(toUid!=null){
            // toUid is attached only when it is non-null, together with the user position.
            intent.putExtra("toUid", toUid);
            intent.putExtra("", uposition);
        }

        // 话题视频秀特有
        if(isTopic){
            // topic_id is sent only together with isTopic, so a topicId without isTopic true is
            // dropped.
            intent.putExtra("isTopic",true);
            intent.putExtra("topic_id", topicId);
        }

        context.startActivity(intent);
    }

    /**
     * touid is always sent; the avatar and from extras are added only when they are non-empty.
     */
    public static void openUserInfoHuacha(Context context, String toUid, String touidappface, String from) {
        Intent intent = new Intent(context, UserInfoHuachaActivity.class);
        intent.putExtra("touid", toUid);
        if (!TextUtils.isEmpty(touidappface)) {
            intent.putExtra("webappface", touidappface);
        }
        if(!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the minor-lock start screen and finishes the current Activity.
     */
    public static void openMinorLock(Activity activity){
        startAndFinish(activity,null);
    }

    /**
     * A null intent defaults to MinorLockStartActivity. The calling Activity is finished after the
     * slide-up transition, so it leaves the back stack.
     */
    public static void startAndFinish(Activity activity,Intent intent){
        if(intent == null){
            intent = new Intent(activity, MinorLockStartActivity.class);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
        activity.finish();
    }

    /**
     * Returns whether the feature behind pageConstraint may open now and shows a toast on refusal.
     * Constraints 1, 4 and any unlisted value block on a call floating view, a live floating view,
     * being in a room, an active call state or the user being the current anchor. Constraints 3
     * and 5 ignore the live floating view, and 2 ignores being in a room.
     */
    public static boolean canAccessFeature(int pageConstraint){
        String tip = "";
        boolean ret = false;
        if(pageConstraint == 1){
            if(AgoraAVChatManager.getInstance().getFloatView() != null || LiveStreamManager.getInstance().getFloatingView() != null || RoomManager.getInstance().isInRoom()){
                tip = "";
            } else if(AgoraAVChatManager.getInstance().hasCallState()){
                tip = "";
            } else if(!TextUtils.isEmpty(RoomManager.getInstance().getAnchorId()) && RoomManager.getInstance().getAnchorId().equals(""+ UserManager.getInstance().getUserId())){
                tip = "";
            }else {
                ret = true;
            }
        } else if(pageConstraint == 3){
            if(AgoraAVChatManager.getInstance().getFloatView() != null || RoomManager.getInstance().isInRoom()){
                tip = "";
            } else if(AgoraAVChatManager.getInstance().hasCallState()){
                tip = "";
            } else if(!TextUtils.isEmpty(RoomManager.getInstance().getAnchorId()) && RoomManager.getInstance().getAnchorId().equals(""+ UserManager.getInstance().getUserId())){
                tip = "";
            }else {
                ret = true;
            }
        }  else if(pageConstraint == 4){
            if(AgoraAVChatManager.getInstance().getFloatView() != null || LiveStreamManager.getInstance().getFloatingView() != null || RoomManager.getInstance().isInRoom()){
                tip = "";
            } else if(AgoraAVChatManager.getInstance().hasCallState()){
                tip = "";
            } else if(!TextUtils.isEmpty(RoomManager.getInstance().getAnchorId()) && RoomManager.getInstance().getAnchorId().equals(""+ UserManager.getInstance().getUserId())){
                tip = "";
            }else {
                ret = true;
            }
        } else if(pageConstraint == 2){
            if(AgoraAVChatManager.getInstance().getFloatView() != null || LiveStreamManager.getInstance().getFloatingView() != null){
                tip = "";
            } else if(AgoraAVChatManager.getInstance().hasCallState()){
                tip = "";
            } else if(!TextUtils.isEmpty(RoomManager.getInstance().getAnchorId()) && RoomManager.getInstance().getAnchorId().equals(""+ UserManager.getInstance().getUserId())){
                tip = "";
            }else {
                ret = true;
            }
        } else if(pageConstraint == 5){
            if(AgoraAVChatManager.getInstance().getFloatView() != null || RoomManager.getInstance().isInRoom()){
                tip = "";
            } else if(AgoraAVChatManager.getInstance().hasCallState()){
                tip = "";
            } else if(!TextUtils.isEmpty(RoomManager.getInstance().getAnchorId()) && RoomManager.getInstance().getAnchorId().equals(""+ UserManager.getInstance().getUserId())){
                tip = "";
            }else {
                ret = true;
            }
        } else if(pageConstraint == 6){
            // Constraint 6 follows its own rule. It may pass only when there is no video call with
            // a floating view, and then only if no live floating view exists. For example, a voice
            // call with a floating view still passes when no live view is floating.
            if(!AgoraAVChatManager.getInstance().isVideoCallType() || AgoraAVChatManager.getInstance().getFloatView() == null){
                ret = !(LiveStreamManager.getInstance().getFloatingView() != null);
            }
        } else {
            if(AgoraAVChatManager.getInstance().getFloatView() != null || LiveStreamManager.getInstance().getFloatingView() != null || RoomManager.getInstance().isInRoom()){
                tip = "";
            } else if(AgoraAVChatManager.getInstance().hasCallState()){
                tip = "";
            } else if(!TextUtils.isEmpty(RoomManager.getInstance().getAnchorId()) && RoomManager.getInstance().getAnchorId().equals(""+ UserManager.getInstance().getUserId())){
                tip = "";
            }else {
                ret = true;
            }
        }

        // Every refusal shows the tip as a toast, including constraint 6, which never assigns a
        // tip.
        if(!ret){
            CommonUtils.showToast(tip);
        }

        return ret;
    }

    /**
     * Posts type to the invite endpoint. A dialog appears only when the result is 1 and both the
     * data and its share configuration are present; other results are silent.
     */
    private  static void  openInviteShare(WeakReference<Context> context,String type) {
        HashMap<String, String> param = CommonUtils.getAuthParams();
        param.put("type", type);
        RequestParams requestParams = new RequestParams(param);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/invite/get"), requestParams,
                new ApiResponseHandler(InvitationShareResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        CommonUtils.showToast(context.get().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            InvitationShareResponse data = (InvitationShareResponse) response;
                            if (data.getData() != null && data.getData().getShareCfg() != null) {
                                showInviteDialog(context,data.getData());
                            }
                        }
                    }
                });
    }

    /**
     * Shows the dialog on the top Activity rather than the passed Context, posting to the UI
     * thread because it is called from a network callback. With no Activity on the stack, nothing
     * is shown.
     */
    private static void showInviteDialog(WeakReference<Context> context,final InvitationShareResponse.InvitationShare show) {
        if (show == null)
            return;

        final BaseActivity activity = (BaseActivity) ActivityStack.getTopActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InvitationShareDialog dialog = new InvitationShareDialog(activity,show);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.setQrcode(show.getQrcode());
                    dialog.show();
                }
            });
        }
    }

    /**
     * Opens the native profile screen UserInfoHuachaActivity for touid, with no from extra, not a
     * web page.
     */
    public static void openH5Url(Context context,String touid,String webappface){
        openUserInfoHuacha(context,touid,webappface,null);
    }

    /**
     * Holds a strong Context, since the network callback uses it directly. The response's URL
     * opens in KeFuActivity only when the result is 1 and both the data and url are non-null.
     */
    public static void openCustomService(final Context context) {
        HashMap<String, String> param = CommonUtils.getAuthParams();
        RequestParams requestParams = new RequestParams(param);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/customservice/cfg"), requestParams,
                new ApiResponseHandler(CustomServiceResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        CommonUtils.showToast(context.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            CustomServiceResponse data = (CustomServiceResponse) response;
                            if (data.getData() != null && data.getData().getUrl() != null) {
                                Intent intent = new Intent(context, KeFuActivity.class);
                                intent.putExtra("hall_master_data", data.getData().getUrl());
                                intent.putExtra("title", "");
                                context.startActivity(intent);
                            }
                        }
                    }
                });
    }
}
