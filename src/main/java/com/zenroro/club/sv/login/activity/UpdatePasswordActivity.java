/*
 * Runs the change-password screen. The submit button triggers three local checks in order: old
 * password, new password, then confirmation. Only when all three pass does it post the old
 * password and both new passwords, with the auth parameters, to the account edit endpoint. Every
 * validation message and server reply goes through the single tipDialog field, which each check
 * overwrites. A server result of 1 leads, once the user confirms, to logout, closing every other
 * activity and opening LoginActivity; any other result only shows the server message.
 */
package com.zenroro.club.sv.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码UpdatePasswordActivity
 */
public class UpdatePasswordActivity extends BaseActivity implements OnClickListener {

	private TextView titleView;
	private RelativeLayout backView;
	private EditText old_pwd;// 旧密码 old_password
	private EditText new_pwd;// 新密码 new_password1
	private EditText new_pwd_two;// 再次输入 new_password2
	private TextView submit;// 确定修改按钮
	private Resources resources;
	/**
	 * Holds whichever message dialog was built last; every OK listener dismisses through this
	 * field, so it targets the most recently created dialog.
	 */
	private DefaultDialog tipDialog;// 弹窗


	/**
	 * Ends the session and restarts at login: logout is called with null, every other activity on
	 * ActivityStack is finished, LoginActivity starts with a bottom-slide animation, and this
	 * screen finishes itself last.
	 */
	protected void onClickQuit() {
		LoginManager.getInstance().logout(null);
		ActivityStack.finishAllExcept(this);
		startActivity(new Intent(this, LoginActivity.class));
		overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.alpha_out);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		resources = getResources();
		// initViews must run before bindListeners, because bindListeners dereferences titleView,
		// backView and submit, which are only assigned in initViews.
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		titleView.setText(resources.getString(R.string.update_pwd));
		backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		submit.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	}


	/**
	 * 修改密码的接口
	 */
	private void updatePwd() {
		// Paired with dismissProgressDialog at the start of both network callbacks, so the
		// indicator is closed on a transport failure as well as on any server reply.
		loading();
		String oldPassWord = old_pwd.getText().toString();
		String newPassWord = new_pwd.getText().toString();
		String newPassWordTwo = new_pwd_two.getText().toString();
		// Starts from the shared authentication parameters and adds the three raw field values;
		// both new passwords are sent, so the server also receives the confirmation copy.
		HashMap<String, String> params = CommonUtils.getAuthParams();
		params.put("old_password", oldPassWord);
		params.put("new_password1", newPassWord);
		params.put("new_password2", newPassWordTwo);
		RequestParams requestParams = new RequestParams(params);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/edit_password"), requestParams, new ApiResponseHandler(
				HttpBaseResponse.class) {

			@Override
			public void onFailure(Throwable e) {
				dismissProgressDialog();
				// Only transport failures arrive here; a request the server rejects arrives in
				// onSuccess with a result other than 1.
				CommonUtils.showToast(getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgressDialog();
				// Result 1 is the success case; in both branches the dialog text is the server's
				// message rather than a local string.
				if (response.getResult() == 1) {
					tipDialog = new DefaultDialog(UpdatePasswordActivity.this);
					tipDialog.setCanceledOnTouchOutside(true);
					tipDialog.setMessage(response.getMsg());
					// Only the OK button takes the onClickQuit path; closing the dialog by
					// touching outside dismisses it and leaves the user on this screen, still
					// logged in.
					tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok),v -> {
                        tipDialog.dismiss();
                        onClickQuit();
                        finish();
                    });
					tipDialog.show();
				} else {
					tipDialog = new DefaultDialog(UpdatePasswordActivity.this);
					tipDialog.setCanceledOnTouchOutside(true);
					tipDialog.setMessage(response.getMsg());
					tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok),v -> tipDialog.dismiss());
					tipDialog.show();
				}
			}
		});
	}

	/**
	 * 检查数据
	 */
	private void checkAndSubmit() {
		// The && chain short-circuits, so only the first failing check shows its dialog; for
		// example, an empty old password stops here without the new fields being examined.
		if (checkOldPassword() && checkNewPassword() && checkConfirmPassword()) {
			updatePwd();
		}
	}

	// 初始化控件，设置监听
	private void initViews() {
		titleView = (TextView) findViewById(R.id.top_title);
		backView = (RelativeLayout) findViewById(R.id.top_back);
		old_pwd = (EditText) findViewById(R.id.update_pwd_old);
		new_pwd = (EditText) findViewById(R.id.update_pwd_new);
		new_pwd_two = (EditText) findViewById(R.id.update_pwd_new_two);
		submit = (TextView) findViewById(R.id.update_pwd_btn);

		// 新密码
		new_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both strings are read from the same field. The sanitized copy is written back
				// only when it differs, which matters because setText fires this watcher again,
				// and an unconditional write would keep re-entering it.
				String newPwd = new_pwd.getText().toString();
				String pwd = new_pwd.getText().toString();
				pwd = CommonUtils.sanitizeFileName(pwd.toString());
				if (!pwd.equals(newPwd)) {
					new_pwd.setText(pwd);
					// After the text is replaced, the cursor is put back at the end so typing
					// continues after the last character.
					new_pwd.setSelection(pwd.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 再次输入新密码
		new_pwd_two.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rewrite-on-change logic as the new-password watcher, applied to the
				// confirmation field.
				String newPwd = new_pwd_two.getText().toString();
				String pwd = new_pwd_two.getText().toString();
				pwd = CommonUtils.sanitizeFileName(pwd.toString());
				if (!pwd.equals(newPwd)) {
					new_pwd_two.setText(pwd);
					new_pwd_two.setSelection(pwd.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	/**
	 * 新密码检测
	 */
	public boolean checkNewPassword() {
		String newPassWord = new_pwd.getText().toString();
		// Accepts only ASCII letters and digits, one or more; for example, "abc123" matches while
		// "abc_123" or any Chinese character does not.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher matcher = pattern.matcher(newPassWord);
		// Checks run empty, then length, then format, so an empty field gets the empty-field
		// message rather than a length error.
		if (TextUtils.isEmpty(newPassWord)) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("请输入新密码");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();

			return false;
		}
		// Accepted lengths are 4 through 16 inclusive: "abc" (3) fails, "abcd" (4) passes, and a
		// 17-character value fails.
		if (newPassWord.length() < 4 || newPassWord.length() > 16) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("新密码长度有误");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			return false;
		}
		if (!matcher.matches()) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("格式有误,只能为数字、字母");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			return false;
		}

		return true;
	}

	/**
	 * 再次输入密码检测
	 */
	public boolean checkConfirmPassword() {
		String confirmPassword = new_pwd_two.getText().toString();
		String newPwd = new_pwd.getText().toString();
		// The confirmation field gets the same empty, length and format checks as the new password
		// before the two values are compared.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher matcher = pattern.matcher(confirmPassword);
		if (TextUtils.isEmpty(confirmPassword)) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("再次输入新密码不能为空");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			return false;
		}
		if (confirmPassword.length() < 4 || confirmPassword.length() > 16) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("再次输入新密码长度有误");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			return false;
		}
		if (!matcher.matches()) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("格式有误,只能为数字、字母");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			return false;
		}

		// Exact, case-sensitive comparison: "Abc1" and "abc1" count as different and produce the
		// mismatch message.
		if (!newPwd.equals(confirmPassword)) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("两次输入密码不一致");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			return false;
		}
		return true;
	}

	/**
	 * 旧密码检测
	 */
	public boolean checkOldPassword() {
		String oldPassWord = old_pwd.getText().toString();
		// The old password gets only the emptiness check and the 4-to-16 length check; unlike the
		// new ones, it is not restricted to letters and digits.
		if (TextUtils.isEmpty(oldPassWord)) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("请输入旧密码");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			return false;
		}
		if (oldPassWord.length() < 4 || oldPassWord.length() > 16) {
			tipDialog = new DefaultDialog(this);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.setMessage("旧密码长度有误");
			tipDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Both clickable views route here through the DotOnclickListener wrappers set in
		// bindListeners; the view id chooses between leaving the screen and validating the form.
		switch (v.getId()) {
		case R.id.top_back: {// 返回
			finish();
			break;
		}
		case R.id.update_pwd_btn: {// 修改按钮
			checkAndSubmit();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
