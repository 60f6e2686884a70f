/*
 * A layout meant to play an incoming video in a KSYTextureView with a cover image on top, driven
 * by three player listeners. When the player is prepared, playback starts. When the first frame
 * renders, the cover is hidden after 100 ms and the video is scaled to a 148 × 220 dp box. On
 * error, both the video and the cover are hidden.
 */
package com.zenroro.club.sv.mission.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class MissionIncomingView extends RelativeLayout {
	private KSYTextureView videoView;
	private ImageView coverView;
	
	public MissionIncomingView(Context context) {
		this(context, null);
	}

	public MissionIncomingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public MissionIncomingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
       
    }
	
	private IMediaPlayer.OnPreparedListener OnPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			// This null check covers only the prepared callback; the error and info callbacks use
			// videoView and coverView directly.
			if (videoView != null) {
                int mVideoWidth = videoView.getVideoWidth();
                int mVideoHeight = videoView.getVideoHeight();

                LogUtil.getInstance().error("mVideoWidth:" + mVideoWidth + ",mVideoHeight:" + mVideoHeight);

                videoView.setVideoScalingMode(1);
                
                videoView.start();
            }
		}
	};
	
	private IMediaPlayer.OnErrorListener OnErrorListener = new IMediaPlayer.OnErrorListener() {
		public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtil.getInstance().error("OnErrorListener, Error:" + what + ",extra:" + extra);
			videoView.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
            return false;
        }
	};
	
	private IMediaPlayer.OnInfoListener OnInfoListener = new IMediaPlayer.OnInfoListener() {
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // 3: video rendering started
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                	int dw = ScreenUtil.dip2px(148);
        			int dh = ScreenUtil.dip2px(220);
        			int mVideoWidth = videoView.getVideoWidth();
        			// The ratio is the target width in pixels divided by the video's width. For
        			// example, 148 dp at density 3 is 444 px, and a 720 px wide video gives about
        			// 0.617. Because this is float division, a width of 0 gives Infinity rather
        			// than throwing.
        			final float totalRatio = ((float) dw) / mVideoWidth;
        			LogUtil.getInstance().error("totalRatio:" + totalRatio);
        			// After a 100 ms delay, the cover is hidden and the scale is applied around
        			// the centre of the 148 × 220 dp box (dw/2, dh/2).
        			ThreadUtils.postMainDelayed(new Runnable() {
						@Override
						public void run() {
							coverView.setVisibility(View.GONE);
							if(videoView != null){
								videoView.setVideoScaleRatio(totalRatio, dw / 2, dh / 2);
		                	}
						}
					}, 100);
            }
            return false;
        }
    };
    
}
