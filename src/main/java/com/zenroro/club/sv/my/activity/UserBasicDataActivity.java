/*
 * Edits the current user's nickname and birthday and shows their numeric id and sex. onCreate
 * calls initView first, because the intent handling below writes into the views it finds. The
 * birthday value to save lives in birthdayText's tag: it starts as the intent value and is
 * replaced by setBirthdayText after a pick, and comparing it with oldBirthday decides whether to
 * send it. Save fires one or two requests and sets updatePropertyResCount to their number. Each
 * successful reply decrements it, and the reply that reaches zero returns updateIntent as
 * RESULT_OK and closes the screen.
 */
package com.zenroro.club.sv.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.my.UpdateNameResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.birthday.BirthdayPickerDialog;
import com.zenroro.club.sv.birthday.OnBirthdaySelectListener;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class UserBasicDataActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout birthdayMenu;
	private RelativeLayout topBackButton;
	private RelativeLayout saveLayout;

	private EditText usernameEditText;
	private TextView numidText;
	private TextView birthdayText;
	private TextView sexText;
	private String oldName;
	private String oldBirthday;
	private int numid;
	private String userStar;
	private int userSex;
	/**
	 * Selects the banner under the name field: 0, 1 or 2; any other value leaves the banner text
	 * unset.
	 */
	private int nicknameOnly;
	/**
	 * Pending successful replies before the screen may close; set by the save branch in onClick.
	 */
	private int updatePropertyResCount;
	/**
	 * Created by the first successful reply and carries the nickname extras back to the caller.
	 */
	private Intent updateIntent;
	private TextView leftTitle;
	private TextView rightTitle;
	private ImageView nobleImg;

	/**
	 * Expects "year/month/day" with three numeric parts; other input throws. Parsing drops leading
	 * zeros: "1995/03/07" shows "1995/3/7" plus the sign from getConstellation, and the tag
	 * becomes "1995-3-7".
	 */
	private void setBirthdayText(String birthday){
		String [] dates=birthday.split("/");
		int year=Integer.valueOf(dates[0]);
		int month= Integer.valueOf(dates[1]);
		int day=Integer.valueOf(dates[2]);
		String star= CommonUtils.getConstellation(month,day);
		
		String birthdayString = year+"/"+ month+"/"+day+"  "+star;
		birthdayText.setText(birthdayString);
		birthdayText.setTag(year + "-" + month + "-" + day);
	}

	/**
	 * Created on the first birthday tap and reused afterwards.
	 */
	private BirthdayPickerDialog birthdayPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_userbasicdata);
		initView();
		oldName = getIntent().getStringExtra("name");
		numid = getIntent().getIntExtra("numid", 0);
		oldBirthday = getIntent().getStringExtra("userBirthday");
		userStar = getIntent().getStringExtra("userStar");
		// A missing "userSexr" extra defaults to 0, which is shown with the second label below.
		userSex = getIntent().getIntExtra("userSexr",0);
		nicknameOnly =getIntent().getIntExtra("nickname_only",0);
		// 0 shows the upgrade hint with the link, 1 shows the noble icon, and 2 shows the
		// duplicate-name failure message.
		if(nicknameOnly==0){
			leftTitle.setText(Html.fromHtml("达到 <font color='#ff464a'>铂金贵族</font> 等级，昵称会被自动设置为专属昵称。"));
			nobleImg.setVisibility(View.GONE);
			rightTitle.setVisibility(View.VISIBLE);
		}else if(nicknameOnly==1){
			leftTitle.setText(Html.fromHtml("你当前贵族等级达到铂金以上，昵称已被设置为专属昵称~"));
			nobleImg.setVisibility(View.VISIBLE);
			rightTitle.setVisibility(View.GONE);
		}else if(nicknameOnly==2){
			leftTitle.setText(Html.fromHtml("因存在重名情况，专属昵称<font color='#ff464a'>设置失败！</font>更换个昵称试试吧~"));
			nobleImg.setVisibility(View.GONE);
			rightTitle.setVisibility(View.GONE);
		}

		usernameEditText.setText(oldName);
		numidText.setText(numid + "");
		// The label adds the sign in brackets, but the tag holds only the raw birthday, so an
		// untouched birthday compares equal to oldBirthday.
		birthdayText.setText(oldBirthday + "(" + userStar + ")");
		birthdayText.setTag(oldBirthday);
		if (userSex == 1) {
			sexText.setText("男生");
		} else {
			sexText.setText("女生");
		}
	}

	public boolean isBirthdayChanged(){
		// The birthday counts as changed once the picked date differs from the original one.
		if(!TextUtils.equals(oldBirthday, (String)birthdayText.getTag())) return true;
		return false;
	}

	/**
	 * A null original name shows the network-failure toast and counts as unchanged. onClick can
	 * call this up to three times in one save.
	 */
	public boolean isNameChanged(){
		if(oldName==null){
			CommonUtils.showToast(getString(R.string.fail_to_net));
			return false;
		}
		if(!oldName.equals(usernameEditText.getText().toString())) return true;
		return false;
	}

	/**
	 * Sends the tag value. A failure shows a toast and leaves the counter as it is, so the screen
	 * stays open.
	 */
	public void updateBirthday(String birthday){
		HashMap<String,String> params= CommonUtils.getAuthParams();
		params.put("birthday",birthday);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/update_birthday"), new RequestParams(params), new ApiResponseHandler(UpdateNameResponse.class) {
			@Override
			public void onFailure(Throwable e) {
				CommonUtils.showToast(getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getResult()==1){
					updatePropertyResCount--;
					// A birthday update adds no extras; the intent is only created so a result can
					// be set.
					if(updateIntent==null)updateIntent=new Intent();
					if(updatePropertyResCount==0){
						setResult(Activity.RESULT_OK,updateIntent);
						finish();
					}
				}else{
					CommonUtils.showToast(response.getMsg());
				}

			}
		});
	}
	public void initView() {
		sexText = (TextView) findViewById(R.id.sexText);

		saveLayout = (RelativeLayout) findViewById(R.id.top_save);
		topBackButton = (RelativeLayout) findViewById(R.id.topuserbasic_back);
		usernameEditText = (EditText) findViewById(R.id.usernameEditText);
		birthdayMenu = (RelativeLayout) findViewById(R.id.birthdaymenu);
		birthdayText = (TextView) findViewById(R.id.birthdayText);
		numidText = (TextView) findViewById(R.id.numidText);

		birthdayMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		topBackButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		saveLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		usernameEditText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		leftTitle=(TextView)findViewById(R.id.title_left);
		rightTitle=(TextView)findViewById(R.id.title_right);
		nobleImg=(ImageView)findViewById(R.id.noble_img);
		rightTitle.setText("了解贵族特权>");
		rightTitle.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	}

	/**
	 * On success it caches the new nickname in UserManager and puts "updatename" and
	 * "nickname_only" into the result.
	 */
	public void updateNickname(final String newNickname){
		HashMap<String,String> params= CommonUtils.getAuthParams();
		params.put("nickname",newNickname);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/update_nickname"), new RequestParams(params), new ApiResponseHandler(UpdateNameResponse.class) {
			@Override
			public void onFailure(Throwable e) {
				CommonUtils.showToast(getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				if(response.getResult()==1){
					updatePropertyResCount--;
					if(updateIntent==null)updateIntent=new Intent();
					String nickName=newNickname;
					UserManager.getInstance().setNickName(nickName);
					updateIntent.putExtra("updatename",nickName);
					// A successful rename clears the duplicate-name state 2 and reports it back as
					// 1.
					if (nicknameOnly==2) {
						nicknameOnly=1;
					}
					updateIntent.putExtra("nickname_only",nicknameOnly);
					if(updatePropertyResCount==0){
						setResult(Activity.RESULT_OK,updateIntent);
						finish();
					}
				}else{
					CommonUtils.showToast(response.getMsg());
				}

			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.birthdaymenu:
			if (birthdayPicker == null) {
				birthdayPicker = new BirthdayPickerDialog(this, BirthdayPickerDialog.defaultBirthday(),
						new OnBirthdaySelectListener() {
							@Override
							public void onBirthdaySelected(String birthday) {
								setBirthdayText(birthday);
							}
						});
			}
			birthdayPicker.show();
			break;
		case R.id.topuserbasic_back:
			finish();
			break;
		case R.id.top_save:
			// The count must match the number of requests sent. E.g. a new name with the same
			// birthday gives a count of 1 and only the nickname request.
			if (isNameChanged() && isBirthdayChanged()) {
				updatePropertyResCount=2;
				updateBirthday((String)birthdayText.getTag());
				updateNickname(usernameEditText.getText().toString());
			} else if (isNameChanged() && !isBirthdayChanged()) {
				updatePropertyResCount=1;
				updateNickname(usernameEditText.getText().toString());
			} else if (!isNameChanged() && isBirthdayChanged()) {
				updatePropertyResCount=1;
				updateBirthday((String)birthdayText.getTag());
			} else {
				// With nothing changed the screen closes without setting a result.
				finish();
			}
			break;
		case R.id.usernameEditText:
			usernameEditText.setCursorVisible(true);
			break;
		case R.id.title_right:
			// Opens the in-app web page for the noble centre, passing its URL in the
			// "hall_master_data" extra.
			Intent intent = new Intent(this, H5WebViewActivity.class);
			intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
			intent.putExtra("title", "贵族中心");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
