/*
 * Shows the previous hour's ranking as a list, plus a panel with the current user's own value,
 * avatar and place. onCreate must call initView before loadRank, because the request callback
 * writes to the views that initView looks up. loadRank posts the authenticated parameters to
 * /rank/getrank. A successful, non-empty result reaches bindRankData, which fills the panel and
 * installs a new list adapter. While the list scrolls, the panel slides out and back through two
 * AnimatorSets that cancel each other.
 */
package com.zenroro.club.sv.my.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.RoomRankHttpResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.my.adapter.RoomRankAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RankLastHourActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backButton;
	private TextView titleView;
	private ListView listView;
	private ViewGroup emptyView;
	private ViewGroup myRankLayout;
	private ImageView myAvatar;
	private TextView myValueView;
	private TextView myStarView;

	/**
	 * Kept as fields so that each slide animation can cancel the other one while it is still
	 * running.
	 */
	private AnimatorSet showAnimator;
	private AnimatorSet hideAnimator;
	private RoomRankAdapter adapter;

	/**
	 * Slides the panel back to translationY 0 over 500 ms, starting from its current offset, so a
	 * hide that was cut short reverses from where it stopped.
	 */
	private void showMyLayout(){
		if(hideAnimator != null && hideAnimator.isRunning()){
			hideAnimator.cancel();
		}
		if(hideAnimator != null && hideAnimator.isRunning()){
			return;
		}
		showAnimator = new AnimatorSet();
		ArrayList<Animator> animatorList = new ArrayList<>();
		// Before initView runs the panel is null, and the set then starts with no animations.
		if(myRankLayout != null){
			animatorList.add(ObjectAnimator.ofFloat(myRankLayout,"translationY",myRankLayout.
					getTranslationY(),0));
		}
		showAnimator.setDuration(500);
		showAnimator.playTogether(animatorList);
		showAnimator.start();
	}
	/**
	 * Moves the panel down by its own height over 300 ms from its current offset; a 150 px tall
	 * panel at offset 0 ends at 150.
	 */
	private void hideMyLayout(){
		if(showAnimator != null && showAnimator.isRunning()){
			showAnimator.cancel();
		}
		if(showAnimator != null && showAnimator.isRunning()){
			return;
		}
		hideAnimator = new AnimatorSet();
		ArrayList<Animator> animatorList = new ArrayList<>();
		if(myRankLayout != null){
			animatorList.add(ObjectAnimator.ofFloat(myRankLayout,"translationY",myRankLayout.
					getTranslationY(),myRankLayout.getHeight()));
		}
		hideAnimator.setDuration(300);
		hideAnimator.playTogether(animatorList);
		hideAnimator.start();
	}

	/**
	 * Shows the loading dialog and requests the last hour of the rcost ranking. Every callback
	 * path dismisses the dialog, and a separate 5 second timer dismisses it as well if it is still
	 * showing then.
	 */
	public void loadRank() {
		loading();
		HashMap<String, String> params = CommonUtils.getAuthParams();
		params.put("type","rcost");
		params.put("daytype","hour");
		params.put("last","1");
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/rank/getrank"), new RequestParams(params), new ApiResponseHandler(RoomRankHttpResponse .class) {

			@Override
			public void onFailure(Throwable error) {
				dismissProgressDialog();
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				RoomRankHttpResponse.RoomRankData data = ((RoomRankHttpResponse) response).getData() ;
				switch (response.getResult()) {
					case 1:
						// A null data object, a null list and a zero-size list all count as empty:
						// the empty view shows and the panel is hidden, so bindRankData never
						// receives an empty list from here.
						if (data == null || data.getRank() == null || data.getRank().size() <= 0) {
							emptyView.setVisibility(View.VISIBLE);
							myRankLayout.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.GONE);
							myRankLayout.setVisibility(View.VISIBLE);
							bindRankData(data);
						}
						dismissProgressDialog();
						break;
					// Any result code other than 1 leaves the views unchanged and only closes the
					// dialog.
					default:
						dismissProgressDialog();
						break;
				}
			}
		});
		// The Handler binds to the looper of the calling thread, which is the main thread when
		// this runs from onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		}, 5000);
	}

	public void initView() {
		backButton = (RelativeLayout) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText("上小时女神榜");
		backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		listView = (ListView) findViewById(R.id.rank_hour_list);
		View v = new View(this);
		// Appends a blank footer 60 dp tall to the end of the list.
		v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(60)));
		listView.addFooterView(v);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hiding starts when a finger begins dragging, and showing starts once scrolling
				// fully stops. A fling triggers neither, so the panel keeps its position during a
				// fling.
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
					hideMyLayout();
				}else if(scrollState == SCROLL_STATE_IDLE){
					showMyLayout();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		emptyView = (ViewGroup) findViewById(R.id.rank_hour_empty);
		myRankLayout = (ViewGroup) findViewById(R.id.rank_hour_my);
		myAvatar = (ImageView) findViewById(R.id.rank_hour_my_img);
		myValueView = (TextView) findViewById(R.id.rank_hour_my_num);
		myStarView = (TextView) findViewById(R.id.rank_hour_my_star);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_hour_layout);
		initView();
		loadRank();
	}

	/**
	 * Fills the panel from the response and replaces the list adapter with a new one on each call.
	 */
	public void bindRankData(RoomRankHttpResponse.RoomRankData data) {
		myValueView.setText(String.valueOf("上小时魅力  "+ data.getMy_value()));
		ImageLoader.loadImage(myAvatar, data.getMy_appface());
		// A rank of 0 or below shows the unranked text. A positive rank is wrapped in a font tag,
		// so rank 3 shows the digit 3 in #ff5676 between the surrounding words.
		if(data.getMy_rank()>0) {
			myStarView.setText(Html.fromHtml("排 <font color='#ff5676'>"+data.getMy_rank()+"</font> 位"));
		}else{
			myStarView.setText("未上榜");
		}

		int userGender;
		// Gender 1 maps to 0 and every other value maps to 4; the result goes to the adapter as
		// its last argument.
		if(UserManager.getInstance().getGender()== 1){
			userGender = 0;
		}else{
			userGender = 4;
		}
		adapter = new RoomRankAdapter(data.getRank(), this,data.getShow_score(),userGender);
		listView.setAdapter(adapter);
		// Show the summed rank value in the title
		if(LoginManager.getInstance().isDebugDevice()) {
			// A null or empty list leaves the sum at 0, so the title then ends in (0).
			int sum = 0;
			if (data.getRank() != null && data.getRank().size() > 0) {
				for (RoomRankHttpResponse.RoomRank room: data.getRank()) {
					sum += room.getValue(); 
				}
			}
			titleView.setText("上小时女神榜"+"("+sum+")");
		}
	}
}
