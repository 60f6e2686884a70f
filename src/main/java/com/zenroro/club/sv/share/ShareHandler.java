/*
 * Sends share content to WeChat friends or Moments (types 0, 1) or to QQ friends or Qzone (types
 * 2, 3). When there is an image, each path first loads it with Glide. It then builds a WeChat SDK
 * request, writes the bitmap to a public JPEG for the Tencent SDK, or, when the bean's sys flag is
 * 1, opens the target app's share activity directly with an ACTION_SEND intent. Before handing
 * off, the chosen platform is recorded in ShareReporter; the IUiListener methods here receive only
 * QQ and Qzone results and report or clear that state. Failures seen before the hand-off go to the
 * optional ShareCallback.
 */
package com.zenroro.club.sv.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenroro.club.sv.bean.ShareBean;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.login.session.AppConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareHandler implements IUiListener{

	/**
	 * Its application context is used for Glide, but the QQ paths cast it to Activity, and
	 * launchShareIntent starts activities from it.
	 */
	private Context context;

	/**
	 * Created lazily on the first QQ or Qzone share and reused by later shares through this
	 * handler.
	 */
	private Tencent tencent;

	/**
	 * Content kinds for launchShareIntent: text fills the subject and text extras, image attaches
	 * a media-store URI; every caller in this class passes the image kind.
	 */
	private static int TYPE_TEXT = 0;
	private static int TYPE_IMAGE = 1;

	/**
	 * Optional; every use checks for null, and it is only told about failures, never about
	 * success.
	 */
	private ShareCallback callback;


	public ShareHandler(Context context){
		this.context = context;
	}


	/**
	 * Any shareType other than 0 to 3 does nothing and fires no callback.
	 */
	public void share(ShareBean shareBean, int shareType){
		if(shareType == 0 || shareType == 1){
			shareToWeChat(shareBean, shareType);
		}else if(shareType == 2 || shareType == 3){
			shareToQQ(shareBean, shareType);
		}
	}


	/**
	 * @param shareBean
	 * @param shareType 0 代表好友，1 代表朋友圈
	 */
	private void shareToWeChat(final ShareBean shareBean, final int shareType){
		// Both WeChat paths go through the image loader, since even a link share needs a bitmap
		// for its thumbnail.
		shareWeChatWithImage(shareBean, shareType);
	}


	private void shareWeChatWithImage(final ShareBean shareBean, final int shareType){
		// With an image, the image itself is shared; without one, the icon URL is loaded only to
		// make the link's thumbnail.
		boolean hasImage = !TextUtils.isEmpty(shareBean.getImg());
		final String path;
		if(hasImage){
			path = shareBean.getImg();
		}else{
			path = shareBean.getImageIconURL();
		}

		RequestBuilder<Bitmap> requestBuilder = Glide.with(
				context.getApplicationContext()).asBitmap();
		requestBuilder.load(
				path);
		// RESOURCE caches the decoded, transformed image on disk rather than the raw download.
		requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
		requestBuilder.into(new SimpleTarget<Bitmap>(){
			@Override
			public void onLoadFailed(Drawable errorDrawable){
				// A load failure is reported to the callback and shown as a network error toast;
				// no SDK is touched.
				super.onLoadFailed(errorDrawable);
				if(callback != null){
					callback.onShareFailed();
				}
				CommonUtils.showToast(context.getResources().getString(com.axiaodiao.huacha.R.string.fail_to_net));
			}


			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition){
				try{
					IWXAPI api;
					// The WeChat API object is created and registered anew on every successful
					// load, with the key decrypted from AppConfig each time.
					api = WXAPIFactory.createWXAPI(context, AppConfig.getAppKey(), true);
					api.registerApp(AppConfig.getAppKey());
					// When WeChat is missing, the callback fires; nothing is sent.
					if(api.isWXAppInstalled() == false){
						CommonUtils.showToast("您还未安装微信客户端");
						if(callback != null){
							callback.onShareFailed();
						}
						return;
					}
					if(hasImage){
						// When sys is 1 the SDK is bypassed: the bitmap goes through
						// launchShareIntent straight to WeChat's chat or timeline activity, and no
						// ShareReporter platform is recorded.
						if(shareBean.getSys() == 1){
							if(shareType == 0){
								shareToWeChatChat("", "", TYPE_IMAGE, resource);
							}else if(shareType == 1){
								shareToWeChatMoments("", "", resource);
							}
							return;
						}

						// Built from the loaded bitmap, which stays owned by the image loader.
						WXImageObject imageObject = new WXImageObject(resource);
						// The thumbnail is forced to 100 by 100 whatever the source aspect ratio;
						// for PNG the quality argument is ignored, since PNG is lossless.
						int thumbWidth = 100;
						int thumbHeight = 100;
						Bitmap thumbImage = Bitmap.createScaledBitmap(resource, thumbWidth, thumbHeight, true);
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						thumbImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
						byte[] newBytes = byteArrayOutputStream.toByteArray();

						WXMediaMessage message = new WXMediaMessage(imageObject);
						message.thumbData = newBytes;//存放缩略图

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.message = message;
						if(shareType == 0){
							// The transaction string tags the request, the scene chooses chat or
							// timeline, and the platform is stored so a later reportShare names
							// it.
							req.transaction = "share_to_wechat";
							req.scene = SendMessageToWX.Req.WXSceneSession;//代表分享到微信好友
							ShareReporter.setSharePlatform(ShareReporter.SharePlatform.Wx);
						}else if(shareType == 1){
							req.transaction = "share_to_wechat_friends";
							req.scene = SendMessageToWX.Req.WXSceneTimeline;//代表分享到朋友圈
							ShareReporter.setSharePlatform(ShareReporter.SharePlatform.WxFriends);
						}
						// Once sent, no WeChat result arrives here: this class's IUiListener
						// methods are only handed to the Tencent calls.
						api.sendReq(req);
					}else{
						// Link share: the loaded icon becomes a 100 by 100 thumbnail, and the
						// bean's target URL, title and content fill the webpage message.
						int thumbWidth = 100;
						int thumbHeight = 100;
						Bitmap thumbImage = Bitmap.createScaledBitmap(resource, thumbWidth, thumbHeight, true);
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						thumbImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
						byte[] newBytes = byteArrayOutputStream.toByteArray();

						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = shareBean.getTargetUrl();
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = shareBean.getShareTitle();
						msg.description = shareBean.getShareContent();
						msg.thumbData = newBytes;

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.message = msg;
						if(shareType == 0){
							req.transaction = "share_to_wechat";
							req.scene = SendMessageToWX.Req.WXSceneSession;//代表分享到微信好友
							ShareReporter.setSharePlatform(ShareReporter.SharePlatform.Wx);
						}else if(shareType == 1){
							req.transaction = "share_to_wechat_friends";
							req.scene = SendMessageToWX.Req.WXSceneTimeline;//代表分享到朋友圈
							ShareReporter.setSharePlatform(ShareReporter.SharePlatform.WxFriends);
						}
						api.sendReq(req);
					}
				}catch(Exception e){
					LogUtil.getInstance().error(e);
					if(callback != null){
						callback.onShareFailed();
					}
				}
			}

		});
	}


	@Override
	public void onCancel(){
		CommonUtils.showToast("取消分享");
		ShareReporter.setShareState(ShareReporter.ShareState.None);
		ShareReporter.setSharePlatform(ShareReporter.SharePlatform.None);
	}


	@Override
	public void onComplete(Object o){
		CommonUtils.showToast("分享成功");
		ShareReporter.reportShare();
	}


	@Override
	public void onError(UiError uiError){
		CommonUtils.showToast("分享失败");
		LogUtil.getInstance().log(uiError.errorCode + "," + uiError.errorMessage);
		ShareReporter.setShareState(ShareReporter.ShareState.None);
		ShareReporter.setSharePlatform(ShareReporter.SharePlatform.None);
	}


	private void shareToQQ(final ShareBean shareBean, final int shareType){
		// The Tencent client is made before the install check, so it exists even when QQ is
		// missing.
		if(tencent == null){
			this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
		// Checked before any image is loaded, so a missing QQ costs no download.
		if(!CommonUtils.isQqInstalled(context)){
			CommonUtils.showToast("您还未安装QQ客户端");
			if(callback != null){
				callback.onShareFailed();
			}
			return;
		}

		// With an image, the bitmap is shared as a picture; without one, a link card is sent with
		// the icon URL passed on as text, not loaded here.
		if(!TextUtils.isEmpty(shareBean.getImg())){
			RequestBuilder<Bitmap> requestBuilder = Glide.with(
					context.getApplicationContext()).asBitmap();
			requestBuilder.load(
					shareBean.getImg());
			requestBuilder.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
			requestBuilder.into(new SimpleTarget<Bitmap>(){
				@Override
				public void onLoadFailed(Drawable errorDrawable){
					super.onLoadFailed(errorDrawable);
					CommonUtils.showToast(context.getResources().getString(com.axiaodiao.huacha.R.string.fail_to_net));
					if(callback != null){
						callback.onShareFailed();
					}
				}


				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition){
					// Only QQ friends with sys 1 take the direct-intent path; Qzone with sys 1
					// still writes the file and uses the SDK.
					if(shareType == 2 && shareBean.getSys() == 1){//QQ好友
						shareToQQApp("", "", TYPE_IMAGE, resource);
					}else{
						// Tencent image shares take a local path, so the bitmap is written under
						// the public Pictures directory in img_share, which is created if needed;
						// if it cannot be made, nothing is shared and no callback fires.
						File dirFile = new File(Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES).getAbsoluteFile(), "/img_share/");
						boolean ready = dirFile.exists();
						if(!ready){
							ready = dirFile.mkdirs();
						}
						if(ready){
							// The name is share_ followed by the current millisecond count and
							// .jpg, so each share writes a new file; this class never deletes
							// them.
							final String temp_filename = "share_" + System.currentTimeMillis() + ".jpg";

							File currentFile = new File(dirFile, temp_filename);
							LogUtil.getInstance().log("currentFile:" + currentFile.getAbsolutePath());
							FileOutputStream fileOutputStream = null;
							try{
								fileOutputStream = new FileOutputStream(currentFile);
								resource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
								// Flushed before the path is handed to the SDK, so the JPEG is
								// fully written when QQ reads it.
								fileOutputStream.flush();

								// Both branches send the same local-image bundle through shareToQQ
								// and differ only in the cflag value and the recorded platform.
								if(shareType == 2){
									Bundle params = new Bundle();
									params.putInt("req_type", 5);
									params.putString("imageLocalUrl", currentFile.getAbsolutePath());
									params.putString("appName", context.getString(com.netease.nimlib.R.string.app_name));
									params.putInt("cflag", 2);
									ShareReporter.setSharePlatform(ShareReporter.SharePlatform.QQ);
									// The context must be an Activity here, or the cast throws and
									// the share is reported as failed.
									tencent.shareToQQ((Activity)context, params, ShareHandler.this);
								}else if(shareType == 3){
									Bundle params = new Bundle();
									params.putInt("req_type", 5);
									params.putString("imageLocalUrl", currentFile.getAbsolutePath());
									params.putString("appName", context.getString(com.netease.nimlib.R.string.app_name));
									params.putInt("cflag", 1);
									ShareReporter.setSharePlatform(ShareReporter.SharePlatform.Qzone);
									tencent.shareToQQ((Activity)context, params, ShareHandler.this);
								}
							}catch(Exception e){
								LogUtil.getInstance().error(e);
								if(callback != null){
									callback.onShareFailed();
								}
							}finally{
								if(fileOutputStream != null){
									try{
										fileOutputStream.close();
									}catch(IOException e){
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

			});
		}else{
			// Link shares: the QQ friend bundle carries the icon URL as a single string and sets
			// appName, while the Qzone bundle below carries it as a one-element list, omits
			// appName and goes through shareToQzone.
			if(shareType == 2){
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", shareBean.getShareTitle());
				params.putString("summary", shareBean.getShareContent());
				params.putString("targetUrl", shareBean.getTargetUrl());
				params.putString("imageUrl", shareBean.getImageIconURL());
				params.putString("appName", context.getString(com.netease.nimlib.R.string.app_name));
				ShareReporter.setSharePlatform(ShareReporter.SharePlatform.QQ);
				tencent.shareToQQ((Activity)context, params, ShareHandler.this);
			}else if(shareType == 3){
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", shareBean.getShareTitle());
				params.putString("summary", shareBean.getShareContent());
				params.putString("targetUrl", shareBean.getTargetUrl());
				ArrayList<String> imageUrls = new ArrayList<>();
				imageUrls.add(shareBean.getImageIconURL());
				params.putStringArrayList("imageUrl", imageUrls);
				ShareReporter.setSharePlatform(ShareReporter.SharePlatform.Qzone);
				tencent.shareToQzone((Activity)context, params, ShareHandler.this);
			}
		}
	}


	/**
	 * Fired for failures seen before handing off, such as image load failure, a missing app or an error while building the share.
	 */
	public interface ShareCallback{
		void onShareFailed();
	}


	/**
	 * Replaces any previous callback; passing null stops failure notices.
	 */
	public void setCallback(ShareCallback callback){
		this.callback = callback;
	}

	//分享图片，唤起已安装的QQ去分享
	private void shareToQQApp(String title, String content, int contentType, Bitmap bitmap){

		// A fixed package and activity make launchShareIntent open QQ's own share screen instead
		// of a chooser.
		String packageName = "com.tencent.mobileqq";
		String activityName = "com.tencent.mobileqq.activity.JumpActivity";

		launchShareIntent(packageName, activityName, "QQ", title, content, contentType, bitmap);
	}

	//分享图片，唤起已安装的微信-朋友圈
	private void shareToWeChatMoments(String title, String content, Bitmap bitmap){

		String packageName = "com.tencent.mm";
		String activityName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

		launchShareIntent(packageName, activityName, "微信", title, content, TYPE_IMAGE, bitmap);
	}

	//分享图片，唤起已安装的微信-好友
	private void shareToWeChatChat(String title, String content, int contentType, Bitmap bitmap){

		String packageName = "com.tencent.mm";
		String activityName = "com.tencent.mm.ui.tools.ShareImgUI";

		launchShareIntent(packageName, activityName, "微信", title, content, contentType, bitmap);
	}

	//指定packageName时直接启动目标activity，否则弹出选择框
	@SuppressLint("NewApi")
	private void launchShareIntent(String packageName, String activityName, String officialName, String title,
			String content, int contentType, Bitmap bitmap){
		//1. 判断是否已经安装了目标应用
		if(!packageName.isEmpty() && !isPackageInstalled(context, packageName)){
			CommonUtils.showToast("请先安装" + officialName);
			return;
		}

		//2. 启动分享
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if(contentType == TYPE_TEXT){
			shareIntent.setType("text/plain");

			// 添加分享的标题
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);

			// 设置分享的内容
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);

		}else if(contentType == TYPE_IMAGE){
			shareIntent.setType("image/*");

			// Each image share inserts a new copy of the bitmap into the media store; if
			// insertImage returns null, the intent is still sent, just without a stream.
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
			if(url != null){
				// 添加被分享的图片
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
			}
		}

		// NEW_TASK lets startActivity work when the context is not an Activity.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if(!packageName.isEmpty()){
			shareIntent.setComponent(new ComponentName(packageName, activityName));
			context.startActivity(shareIntent);
		}else{
			// The chooser uses the title as its heading, which is empty for every caller here.
			context.startActivity(Intent.createChooser(shareIntent, title));
		}
	}


	private boolean isPackageInstalled(Context context, String packageName){

		// Scans all installed packages and compares names without regard to case; the first match
		// returns true.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for(int i = 0; i < packages.size(); i++){
			PackageInfo packageInfo = packages.get(i);
			if(packageInfo.packageName.equalsIgnoreCase(packageName))
				return true;
		}

		return false;
	}
}
