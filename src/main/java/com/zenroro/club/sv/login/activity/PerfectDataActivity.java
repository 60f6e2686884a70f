/*
 * Collects a new account's profile (avatar, nickname, birthday, sex), posts it to
 * /passport/update, and then moves on to SkillSelectActivity. Launched with "fromThird", it shows
 * a layout where tapping a sex submits at once, with no validateInput check and no photo upload.
 * Otherwise every field must pass validateInput. An avatar is picked, cropped, edited and stored
 * as localPhotoPath. After the profile update succeeds, that photo is uploaded through
 * ImageUploader and registered with uploadAppface. Every success and failure path that gets past
 * the profile update ends in goToSkillSelect, which clears the other activities first.
 */
package com.zenroro.club.sv.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.login.LoginResponse;
import com.zenroro.club.sv.bean.http.my.UserPhotoResponse;
import com.zenroro.club.sv.birthday.BirthdayPickerDialog;
import com.zenroro.club.sv.birthday.OnBirthdaySelectListener;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.ImagePicker;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.my.activity.PhotoClipActivity;
import com.zenroro.club.sv.upload.ImageUploader;
import com.zenroro.club.sv.upload.UploadCallbackAdapter;
import com.zenroro.club.sv.util.ActivityHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.DeviceUtils;
import com.zenroro.club.sv.util.StorageUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tendcloud.dot.DotOnclickListener;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;

import java.util.HashMap;
import java.util.List;

public class PerfectDataActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * True when the intent had "fromThird"; it picks the layout and skips the photo upload after
	 * submit.
	 */
	private boolean fromThirdParty;
	private View wechatLayout;

	/**
	 * Remote avatar passed as "appface". It is set to null once a local photo is chosen, which
	 * makes submit upload the local file instead.
	 */
	private String avatarUrl;
	private String nickname;
	/**
	 * Set in onDestroy; the upload error dialog checks it before showing or acting.
	 */
	private boolean destroyed;

	private View wechatSexBoy;
	private View wechatSexGirl;
	private View normalLayout;

	private EditText nicknameEdit;
	private TextView cancelButton;
	private TextView photoTips;
	private TextView okButton;
	private ImageView photoView;
	private LinearLayout manLayout;
	private LinearLayout womanLayout;
	private ImageView manCheck;
	private TextView birthdayView;
	private ImageView womanCheck;

	private ActivityHelper cameraHelper;
	private String localPhotoPath;
	private BirthdayPickerDialog birthdayPicker;

	/**
	 * 0 means unset, 1 man, 2 woman; validateInput rejects 0.
	 */
	private int sex=0;
	private String inviteCode;
	/**
	 * Blocks a second submit while a request is in flight; both response callbacks clear it.
	 */
	private boolean submitting=false;
	private DefaultDialog photoDialog;
	private DefaultDialog noticeDialog;

	private void showPhotoPicker(){
		ImagePicker.pickImage(PerfectDataActivity.this,null);
	}

	private void bindClickListeners(){
		cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		photoView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		manLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		womanLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		birthdayView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	}

	private void showSexChangeNotice(){
		// The dialog is built and shown only on the first sex tap. Later taps find it non-null and
		// skip it, even after it was dismissed.
		if(noticeDialog==null){
			noticeDialog = new DefaultDialog(this);
			noticeDialog.setTitle("注意");
			noticeDialog.setMessage("注册成功后性别不能修改!");
			noticeDialog.setPositiveButton("好的", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noticeDialog.dismiss();
				}
			});
			noticeDialog.show();
		}
	}

	private void uploadLocalPhoto(){
		// On success, the returned URL goes on to uploadAppface. On error, a dialog explains that
		// registration worked, and its OK button still moves on to skill selection.
		ImageUploader uploader = new ImageUploader(new UploadCallbackAdapter(){
			@Override
			public void onSuccess(String url) {
				dismissProgressDialog();
				uploadAppface(url);
			}

			@Override
			public void onError(int errorType) {
				dismissProgressDialog();
				PerfectDataActivity.this.photoDialog = new DefaultDialog(PerfectDataActivity.this);
				photoDialog.setCanceledOnTouchOutside(true);
				photoDialog.setMessage("注册成功，但是头像上传出了点问题，请在个人中心完善头像~");
				photoDialog.setPositiveButton(getResources().getString(R.string.btn_ok), v->{
					if (destroyed) return;
					photoDialog.dismiss();
					goToSkillSelect();
				});
				if(!destroyed){
					photoDialog.show();
				}
			}
		});
		uploader.uploadFile(localPhotoPath);
		loading();
	}

	private void goToSkillSelect(){
		// Other activities are finished before the next screen starts and this one finishes, so
		// only SkillSelectActivity remains.
		ActivityStack.finishAllExcept(PerfectDataActivity.this);
		Intent intent = new Intent(PerfectDataActivity.this, SkillSelectActivity.class);
		startActivity(intent);
		finish();
	}

	private void submitProfile(){
		if (submitting) return;
		submitting=true;
		// Sex and nickname are captured here, so the success callback updates LoginManager with
		// the values actually sent, not with later edits.
		int uploadSex = sex;
		String uploadNick = nicknameEdit.getText().toString();
		// The birthday is sent from the tag in y-m-d form set by setBirthday, not from the display
		// text. onCreate always sets a default, so the tag is present.
		String uploadBirthday = birthdayView.getTag().toString();

		loading();
		HashMap<String,String> params = CommonUtils.getAuthParams();
		params.put("nickname", uploadNick);
		params.put("sex", "" + uploadSex);
		params.put("birthday", uploadBirthday);
		// Invite code read from preferences in onCreate, or generated there.
		params.put("fromuid", inviteCode);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/passport/update"),
				new RequestParams(params), new ApiResponseHandler(LoginResponse.class) {
				@Override
				public void onFailure(Throwable error) {
					submitting=false;
					dismissProgressDialog();
					CommonUtils.showToast(getString(R.string.fail_to_net));
				}

				@Override
				public void onSuccess(HttpBaseResponse response) {
					submitting=false;
					dismissProgressDialog();
					// A result of 1 means success. Packages are refreshed and the cached gender
					// and name are updated before navigating; any other result only shows the
					// server message.
					if (response.getResult() == 1) {
						HttpApiClient.updatePackages();
						LoginManager.getInstance().updateGenderAndName(uploadSex,uploadNick);
						// A third-party user, or one who kept the remote avatar, skips the upload.
						// A user who picked a local photo (avatarUrl set to null) uploads it
						// first.
						if(fromThirdParty || !TextUtils.isEmpty(avatarUrl)){
							goToSkillSelect();
						}else{
							uploadLocalPhoto();
						}
					}else{
						CommonUtils.showToast(response.getMsg());
					}
				}

		});
	}

	private boolean validateInput(){
		// Either a remote avatar or a local photo path is enough.
		if(TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(localPhotoPath)){
			CommonUtils.showToast("请选择头像");
			return false;
		}

		String updateNickName = nicknameEdit.getText().toString();
		// The display text is checked here. onCreate fills it with a default, so this is only
		// empty if that default is empty.
		String birthday = birthdayView.getText().toString();

		if (TextUtils.isEmpty(updateNickName)) {
			CommonUtils.showToast("请输入昵称");
			return false;
		}
		if (TextUtils.isEmpty(birthday)) {
			CommonUtils.showToast("请输入生日");
			return false;
		}
		if (sex == 0) {
			CommonUtils.showToast("请输择性别");
			return false;
		}
		return true;
	}

	private void initView(){
		wechatLayout = findViewById(R.id.perfect_data_wechat_layout);
		wechatSexBoy = findViewById(R.id.perfect_data_wechat_sex_boy);
		wechatSexGirl = findViewById(R.id.perfect_data_wechat_sex_girl);
		normalLayout = findViewById(R.id.perfect_data_normal_layout);

		cancelButton = (TextView) findViewById(R.id.top_cancel);
		photoView = (ImageView) findViewById(R.id.perfect_data_photo);
		photoTips = (TextView) findViewById(R.id.perfect_data_photo_tips);
		manLayout = (LinearLayout) findViewById(R.id.sex_select_man);
		womanLayout = (LinearLayout) findViewById(R.id.sex_select_woman);
		manCheck = (ImageView) findViewById(R.id.sex_select_man_img);
		womanCheck = (ImageView) findViewById(R.id.sex_select_woman_img);
		photoTips.setText(Html.fromHtml("上传<font color='#ff5676' >本人高清/美颜</font>头像,优先获得<font color='#ff5676' >推荐</font>"));
		nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
		// Nickname input is capped at 16 characters.
		CommonUtils.limitInputLength(nicknameEdit, 16);
		birthdayView = (TextView) findViewById(R.id.birthday_edit);
		okButton = (TextView) findViewById(R.id.perfect_data_ok);
	}

	/**
	 * Expects three slash-separated numbers; a non-numeric part throws NumberFormatException.
	 * Parsing drops leading zeros: "1995/03/07" displays as "1995/3/7" plus the constellation for
	 * month 3, day 7, and the tag becomes "1995-3-7".
	 */
	private void setBirthday(String birthday){
		String[] ls = birthday.split("/");
		int y = Integer.valueOf(ls[0]);
		int m = Integer.valueOf(ls[1]);
		int d = Integer.valueOf(ls[2]);
		birthday = y+"/"+m+"/"+d;
		birthdayView.setText(birthday+"  "+ CommonUtils.getConstellation(m,d));
		birthdayView.setTag(y+"-"+m+"-"+d);
	}

	public void chooseAvatar(){
		showPhotoPicker();
	}

	public void uploadAppface(String appface) {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		// The URL returned by the image upload is sent under "key".
		params.put("key", appface);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/photo/uploadAppface"),
				new RequestParams(params), new ApiResponseHandler(UserPhotoResponse.class) {
				@Override
				public void onFailure(Throwable error) {
					dismissProgressDialog();
					CommonUtils.showToast(getString(R.string.fail_to_net));
					goToSkillSelect();
				}

				@Override
				public void onSuccess(HttpBaseResponse response) {
					dismissProgressDialog();
					// Registration has already succeeded, so it moves on whatever the result;
					// a result other than 1 shows the server message first.
					if (response.getResult() != 1) {
						CommonUtils.showToast(response.getMsg());
					}
					goToSkillSelect();
				}
		});
	}

	/**
	 * Request code 2 brings the crop result back into onActivityResult.
	 */
	public void cropPhoto(String path){
		Intent intent = new Intent(PerfectDataActivity.this, PhotoClipActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The avatar moves through these steps: gallery pick (CHOOSE_REQUEST) or camera capture
		// (0), then crop (2), then edit (10026), then handleAvatarResult. Results that are not OK
		// end the chain.
		if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
			List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if(selectList.size()>0){
            	cropPhoto(selectList.get(0).getPath());
            }
		}else if (requestCode == 2 && resultCode == Activity.RESULT_OK){
			// The editor writes to a newly created image file and returns with request code 10026.
			EditImageActivity.start(PerfectDataActivity.this,
					data.getStringExtra("path"),
					StorageUtils.createImageFile().getAbsolutePath(),
					10026);
		}else if(requestCode == 0 && resultCode == RESULT_OK){
			// Request code 0 is the camera capture, whose file path is held by ActivityHelper.
			cropPhoto(cameraHelper.getCapturePath());
		}else if(requestCode == 10026 && resultCode == RESULT_OK){
			String outputPath = data.getStringExtra("extra_output");
			boolean isEdit = data.getBooleanExtra("image_is_edit", false);
			boolean isShow = data.getBooleanExtra("is_show", false);

			// If the image was edited, the edited output is used. If "is_show" is set, the picker
			// reopens. Otherwise the unedited "file_path" is used.
			if (isEdit) {
				handleAvatarResult(resultCode, outputPath);
			} else if(isShow){
				showPhotoPicker();
			}else{
				String localpath = data.getStringExtra("file_path");
				handleAvatarResult(resultCode, localpath);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity first, then LoginManager exits the app.
		super.onBackPressed();
		LoginManager.getInstance().exitApp();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_cancel:
			finish();
			break;
		case R.id.birthday_edit:
			if(birthdayPicker==null){
				birthdayPicker = new BirthdayPickerDialog(PerfectDataActivity.this, BirthdayPickerDialog.defaultBirthday(), new OnBirthdaySelectListener(){
					@Override
					public void onBirthdaySelected(String birthday) {
						setBirthday(birthday);
					}
				});
			}
			birthdayPicker.show();
			break;
		case R.id.perfect_data_photo:
		case R.id.perfect_data_photo_layout:
			chooseAvatar();
			break;
		case R.id.sex_select_man:
			showSexChangeNotice();
			sex = 1;
			manCheck.setImageResource(R.drawable.choice_yes);
			womanCheck.setImageResource(R.drawable.choice_no);
			break;
		case R.id.sex_select_woman:
			showSexChangeNotice();
			sex = 2;
			womanCheck.setImageResource(R.drawable.choice_yes);
			manCheck.setImageResource(R.drawable.choice_no);
			break;
		case R.id.perfect_data_ok:
			if(validateInput()){
				submitProfile();
			}
			break;
		// The third-party sex buttons submit directly, using the prefilled nickname and the
		// default birthday without validation.
		case R.id.perfect_data_wechat_sex_boy:
			sex = 1;
			submitProfile();
			break;
		case R.id.perfect_data_wechat_sex_girl:
			sex = 2;
			submitProfile();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfectdata);


		fromThirdParty = getIntent().getBooleanExtra("fromThird", false);
		avatarUrl = getIntent().getStringExtra("appface");
		nickname = getIntent().getStringExtra("nickname");
		initView();
		bindClickListeners();
		cameraHelper = new ActivityHelper(this);
		SpUtil spUtil = SpUtil.of(this, "file_settings");
		// Invite code is cached in the "file_settings" preferences under "msg_invite_code". When
		// that value is empty, a code is generated from DeviceUtils and stored.
		inviteCode = String.valueOf(spUtil.get("msg_invite_code", ""));
		if(TextUtils.isEmpty(inviteCode)){
			inviteCode = DeviceUtils.getInviteCode(this);
			spUtil.put("msg_invite_code", inviteCode);
		}
		if (!TextUtils.isEmpty(avatarUrl)) {
			RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(avatarUrl);
			// If the remote avatar fails to load, the add-photo drawable is shown instead.
			RequestOptions options = new RequestOptions().placeholder(0).dontAnimate()
					.error(R.drawable.perfect_data_add_photo).diskCacheStrategy(
							DiskCacheStrategy.RESOURCE);
			requestBuilder.apply(options);
			requestBuilder.into(photoView);
		}

		if(!TextUtils.isEmpty(nickname)){
			nicknameEdit.setText(nickname);
			nicknameEdit.setSelection(nickname.length());
		}
		// Sets the default birthday so both the display text and the submit tag always hold a
		// value.
		setBirthday(BirthdayPickerDialog.defaultBirthday());

		if(fromThirdParty){
			wechatLayout.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.GONE);
			wechatSexBoy.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
			wechatSexGirl.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		}else{
			wechatLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	private void handleAvatarResult(int resultCode, String localpath){
		// On OK, the local file replaces any remote avatar. A code of 404 only shows a retry
		// toast; any other code is ignored.
		if(resultCode== Activity.RESULT_OK){
			RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(localpath);
			RequestOptions options = new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(
					DiskCacheStrategy.RESOURCE);
			requestBuilder.apply(options);
			requestBuilder.into(photoView);
			avatarUrl = null;
			localPhotoPath = localpath;
		}else if(resultCode == 404){
			CommonUtils.showToast("上传头像失败,请重新上传");
		}
	}
}
