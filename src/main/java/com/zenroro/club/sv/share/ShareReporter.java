/*
 * Holds which share is in progress, as a static state and platform, and when a share completes
 * tells the server about room and video-show shares. Callers set the state before sharing, and
 * ShareHandler sets the platform before handing off. reportShare reads both, posts the notify
 * request, then clears the state.
 */
package com.zenroro.club.sv.share;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.RoomOnlineListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.HashMap;

public class ShareReporter{
	private static ShareState shareState;
	private static SharePlatform sharePlatform;


	public static void setShareState(ShareState state){
		shareState = state;
	}


	public static void reportShare(){

		// Only Room and VideoShow are reported; None, Other or an unset state just resets to None
		// and posts nothing.
		if(shareState != ShareState.VideoShow && shareState != ShareState.Room){
			shareState = ShareState.None;
			return;
		}

		HashMap<String, String> params = CommonUtils.getAuthParams();

		// Room shares also send the current room and chat room ids from RoomManager.
		if(shareState == ShareState.Room){
			// A room share with no room or chat room id is dropped without a request.
			if(RoomManager.getInstance().getRoomId() == null || RoomManager.getInstance().getChatRoomId() == null){
				shareState = ShareState.None;
				return;
			}
			String roomId = RoomManager.getInstance().getRoomId();
			String chatRoomId = RoomManager.getInstance().getChatRoomId();
			params.put("roomid", roomId);
			params.put("chatRoomid", chatRoomId);
		}
		// The state is cleared before posting, so a repeated completion does not report twice; the
		// platform stays as it is until the next share sets it.
		shareState = ShareState.None;

		// An unset or None platform sends an empty shareFromWhere.
		String platform = getSharePlatformName();
		params.put("shareFromWhere", platform);

		String url = DomainConfig.getApiUrl("/live/share/shareNotify");
		// The server's reply is ignored on both success and failure.
		HttpApiClient.postRequest(url, new RequestParams(params), new ApiResponseHandler(
				RoomOnlineListResponse.class){
			@Override
			public void onSuccess(HttpBaseResponse response){
			}


			@Override
			public void onFailure(Throwable e){
			}
		});
	}


	public static void setSharePlatform(SharePlatform platform){
		sharePlatform = platform;
	}


	private static String getSharePlatformName(){
		if(sharePlatform == SharePlatform.Wx){
			return "wx";
		}else if(sharePlatform == SharePlatform.WxFriends){
			return "wx_friends";
		}else if(sharePlatform == SharePlatform.QQ){
			return "qq";
		}else if(sharePlatform == SharePlatform.Qzone){
			return "qzone";
		}else{
			return "";
		}
	}

	public enum SharePlatform{
		None, Wx, WxFriends, QQ, Qzone
	}


	public enum ShareState{
		None, Room, VideoShow, Other;
	}
}
