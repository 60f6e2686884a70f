/*
 * Runs a swipeable intro of three images with indicator dots and an entry button that is visible
 * only on the last page. onCreate builds one ImageView per drawable, hands the list to
 * ViewPagerAdapter and registers the activity as the page-change listener. onPageSelected then
 * shows or hides the button and moves the yellow dot, using currentPosition to remember which dot
 * to grey out next. The entry button sends a logged-in user to the home screen and anyone else to
 * the login screen.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.user.UserManager;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	private ViewPager viewPager;
	private ViewPagerAdapter guidePagerAdapter;
	private ArrayList<View> pageViews;

	/**
	 * Dots are matched to pager positions by array index; onPageSelected indexes this array with
	 * the pager position, so each page index needs a dot here.
	 */
	private ImageView[] pointViews = new ImageView[4];

	private Button hallButton;
	/**
	 * Index of the dot currently shown in yellow. It starts at 0 to match the pager's first page,
	 * so the first selection greys out dot 0.
	 */
	private int currentPosition=0;

	private static final int[] guideImageIds = {
			R.drawable.guide1,
			R.drawable.guide2,
			R.drawable.guide3};

	/**
	 * Only indexes from 0 to length-1 reach the pager; any other value is ignored.
	 */
	private void setCurrentPage(int position){
		if(position>=0 && position<guideImageIds.length){
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onClick(View v){
		// The clicked view must carry an Integer tag holding a page index, or this cast throws.
		int position = (Integer) v.getTag();
		setCurrentPage(position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_layout);

		hallButton = (Button)findViewById(R.id.go_to_hall);

		pageViews = new ArrayList<>();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for(int i=0; i<guideImageIds.length; i++){
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setBackgroundResource(R.color.white);
			imageView.setLayoutParams(params);
			imageView.setImageResource(guideImageIds[i]);
			pageViews.add(imageView);
		}

		LinearLayout skipLayout = (LinearLayout)findViewById(R.id.guide_point_layout);

		viewPager = (ViewPager)findViewById(R.id.guide_viewpager);
		guidePagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(guidePagerAdapter);
		viewPager.setOnPageChangeListener(this);

		// Both branches finish the guide after starting the next screen, so Back does not return
		// to it.
		hallButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> {
			if(UserManager.getInstance().isLoggedIn()){
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this,HomeActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent();
				intent.setClass(GuideActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}));

		LinearLayout pointLayout = (LinearLayout)findViewById(R.id.guide_point_layout);

		pointViews[0] = (ImageView)findViewById(R.id.guide_point1);
		pointViews[1] = (ImageView)findViewById(R.id.guide_point2);
		pointViews[2] = (ImageView)findViewById(R.id.guide_point3);
		pointViews[3] = (ImageView)findViewById(R.id.guide_point4); 
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int movePosition) {
		// With three images, only position 2 shows the button; swiping from 2 back to 1 hides it
		// again.
		if(movePosition==guideImageIds.length-1){
			hallButton.setVisibility(View.VISIBLE);
		}else{
			hallButton.setVisibility(View.GONE);
		} 

		// The old dot is greyed before the new one is set yellow, so reselecting the same position
		// still ends up yellow.
		if(currentPosition>=0){
			pointViews[currentPosition].setImageResource(R.drawable.shape_oval_dcdcdc);
		}

		pointViews[movePosition].setImageResource(R.drawable.shape_oval_ffeb45);
		currentPosition = movePosition;
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
}
