/*
 * Static helpers used across the app, in five groups: device services (vibration, keyboard,
 * installed packages, language), string hashing and URL encoding, number and time formatting for
 * display labels, login and payment request parameters, and view styling for level, sex and honor
 * badges. The class holds no state, so each method works only on its arguments and on the
 * singletons it reads. The badge setters share getUserLevelDrawable, and setLevelByGender calls
 * setLevelBadge. The hash helpers md5 and sha1 both produce lowercase hex. formatWanCount relies
 * on divide for its fractional case.
 */
package com.zenroro.club.sv.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.HonorTag;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.http.AlipayAuthoriResponse;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.m.prefs.LoginPrefs;
import com.luck.picture.lib.widget.toast.ToastDialog;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CommonUtils {

	public static void vibrate(Context context, long milliseconds) {
		// If the service is missing, the method does nothing instead of throwing.
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		if (vib != null) {
			vib.vibrate(milliseconds);
		}
	}

	public static void showToast(String msg) {
		// Every toast from this class uses the same fixed 1500 duration, including the limit
		// warning in limitInputLength.
		ToastDialog.createToastConfig().ToastShow(msg, 1500);
	}

	/**
	 * 文件名称去掉非法字符，包括换行符和制表符，并去掉首尾空白
	 *
	 * @throws PatternSyntaxException
	 */
	public static String sanitizeFileName(String fileName) throws PatternSyntaxException {
		// The regex removes slash, colon, asterisk, question mark, angle brackets, pipe, double
		// quote, newline and tab, then trims. A null fileName throws NullPointerException from
		// matcher.
		return Pattern.compile("[/\\:*?<>|\"\n\t]").matcher(fileName).replaceAll("").trim();
	}

	public static String urlEncode(String s) {
		// Uri.encode percent-escapes the input first, and escapeUrlChars then adjusts the few
		// characters it handles differently.
		return escapeUrlChars(Uri.encode(s));
	}

	private static String escapeUrlChars(String s) {
		// The order matters: "%7E" is turned back into "~" after encoding, and the other
		// replacements swap literal characters for their percent escapes.
		return s.replace("+", "%20").replace("*", "%2A").replace("%7E", "~").replace("!", "%21").replace("(", "%28")
				.replace(")", "%29").replace("'", "%27").replace("[", "%5B").replace("]", "%5D");
	}

	public static Bitmap getVideoFrame(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// setDataSource throws on a bad path and that exception reaches the caller. release still
		// runs in finally, and any error from it is swallowed so it cannot hide the result.
		// getFrameAtTime may return null.
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * md5加密
	 */
	public static String md5(final String content) {
		byte[] hash = null;
		try {
			hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		// Each byte becomes two lowercase hex digits, with a leading 0 added below 0x10, so the
		// 16-byte MD5 digest always yields 32 characters. A null content throws
		// NullPointerException.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 两者都不为空，且相等
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean equalsNonEmpty(String a, String b) {
		// Two empty strings return false even though they are equal, and so does a null on either
		// side.
		return !TextUtils.isEmpty(a) && !TextUtils.isEmpty(b) && a.equals(b);
	}

	/**
	 * 显示或隐藏键盘
	 * 
	 * @param is
	 * @param act
	 * @param editor
	 */
	public static void setKeyboardVisible(boolean is, Context act, View editor) {
		InputMethodManager im;
		if (is) {
			// Showing asks for SHOW_FORCED and, if the manager then reports inactive, also toggles
			// the soft input. Hiding only acts while the manager is active and uses the editor's
			// window token.
			im = (InputMethodManager) act.getSystemService(act.INPUT_METHOD_SERVICE);
			im.showSoftInput(editor, InputMethodManager.SHOW_FORCED);
			if (!im.isActive())
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			im = (InputMethodManager) (act.getSystemService(act.INPUT_METHOD_SERVICE));
			if (im.isActive()) {
				im.hideSoftInputFromWindow(editor.getWindowToken(), 0);
			}
		}
	}

	/**
	 * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指定精度，以后的数字按四舍六入五成双处理。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public static String formatQuotient(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// Does a plain double division, then rounds with half-even. For example, 5/2 at scale 0
		// gives 2.5, which becomes 2.0 and returns "2", while 7/2 gives 3.5, which becomes 4.0 and
		// returns "4". A v2 of zero gives Infinity or NaN, and BigDecimal's string constructor
		// rejects that with NumberFormatException.
		double a = Double.parseDouble(Double.toString(v1)) / Double.parseDouble(Double.toString(v2));
		BigDecimal b = new BigDecimal(Double.toString(a));
		Double d = b.setScale(scale, BigDecimal.ROUND_HALF_EVEN).doubleValue();

		// Whole results drop the ".0". For example, 6/3 returns "2", but 1/4 at scale 2 returns
		// "0.25".
		return d - d.intValue() == 0 ? String.valueOf(d.intValue()) : d.toString();
	}

	/**
	 * 获取登录鉴权参数
	 */
	public static HashMap<String, String> getAuthParams() {

		// A new map is built on each call and stays empty unless the uid is non-zero and the value
		// from getRealName is non-empty. _imtoken is added only when LoginPrefs also holds a
		// non-empty token.
		HashMap<String, String> params = new HashMap<String, String>();

		UserManager um = UserManager.getInstance();
		int uid = um.getUserId();

		String token = um.getRealName();
		String yx_token = LoginPrefs.getToken();

		if (uid != 0 && !TextUtils.isEmpty(token)) {
			params.put("uid", uid + "");
			params.put("token", token);

			if (!TextUtils.isEmpty(yx_token)) {
				params.put("_imtoken", yx_token);
			}

		}

		return params;
	}

	/**
	 * 按level先后选择色
	 * 
	 * @param tv
	 * @param level
	 */
	public static void setLevelBadge(TextView tv, int gender, int level) {
		// 设置等级显示
		tv.setBackgroundResource(getUserLevelDrawable(gender, level));
		// The text shows the raw level, while the background is picked by gender bucket in
		// getUserLevelDrawable.
		tv.setText(String.valueOf(level));
	}

	public static String sha1(String str) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, SHA-1 should be supported?", e);
		}
		// getBytes here uses the platform default charset, whereas md5 pins UTF-8. toHex gives 40
		// hex characters for the 20-byte digest.
		digest.update(str.getBytes());
		return toHex(digest.digest());
	}

	/**
	 * 获取等级显示样式
	 * 
	 * @param level
	 * @return
	 */
	public static int getUserLevelDrawable(int gender, int level) {

		int r = 0;
		// Gender 2 buckets levels by 10 into five drawables, so level 23 gives bucket 2,
		// user_level_girl_2, and 40 or more gives girl_4. Any other gender buckets by 5 into ten
		// drawables, so level 23 gives bucket 4, user_level_boy_4, and 45 or more gives boy_9.
		// Negative levels fall into bucket 0.
		if (gender == 2) {
			int L = 10;
			int l = level / L;
			if (l <= 0) {
				r = R.drawable.user_level_girl_0;
			} else if (l <= 1) {
				r = R.drawable.user_level_girl_1;
			} else if (l <= 2) {
				r = R.drawable.user_level_girl_2;
			} else if (l <= 3) {
				r = R.drawable.user_level_girl_3;
			} else {
				r = R.drawable.user_level_girl_4;
			}
		} else {
			int L = 5;
			int l = level / L;
			if (l <= 0) {
				r = R.drawable.user_level_boy_0;
			} else if (l <= 1) {
				r = R.drawable.user_level_boy_1;
			} else if (l <= 2) {
				r = R.drawable.user_level_boy_2;
			} else if (l <= 3) {
				r = R.drawable.user_level_boy_3;
			} else if (l <= 4) {
				r = R.drawable.user_level_boy_4;
			} else if (l <= 5) {
				r = R.drawable.user_level_boy_5;
			} else if (l <= 6) {
				r = R.drawable.user_level_boy_6;
			} else if (l <= 7) {
				r = R.drawable.user_level_boy_7;
			} else if (l <= 8) {
				r = R.drawable.user_level_boy_8;
			} else
				r = R.drawable.user_level_boy_9;
		}

		return r;
	}

	/**
	 * 获取设备当前语言设置
	 * @return
	 */
	public static String getLanguage() {
		// Returns the language code of the app context's configured locale, such as "zh" or "en".
		String language = NimSessionHelper.getAppContext().getResources().getConfiguration().locale
				.getLanguage();
		return language;
	}


	private static String toHex(byte[] bytes) {
		String str = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns negative bytes into 0..255 before formatting, and a single
			// digit is padded with "0".
			String temp = Integer.toHexString(bytes[i] & 0xFF);
			if (temp.length() == 1) {
				str = str + "0" + temp;
			} else {
				str = str + temp;
			}
		}
		return str;
	}

	/**
	 * 格式化万起显示
	 * 
	 * @param num
	 * @return
	 */
	public static String formatWanCount(long num) {
		String res = "";
		// Below 10000 the plain number is shown. Exact multiples show an integer, so 20000 gives
		// "2万". Other values keep up to 10 decimals, so 12345 gives "1.2345万".
		if (num < 10000) {
			res += "" + num;
		} else if (num % 10000 == 0) {
			res = String.valueOf(num / 10000) + "万";
		} else {
			res = String.valueOf(divide(num, 10000, 10)) + "万";
		}
		return res;
	}

	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public static double divide(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// Going through Double.toString keeps the short decimal form, not the exact binary value.
		// A v2 of zero makes BigDecimal.divide throw ArithmeticException.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getConstellation(int month, int day) {
		String[] constellation = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
				"天蝎座", "射手座", "摩羯座" };
		// Requires month from 1 to 12. A day before that month's cut day returns the sign at
		// month-1, otherwise the one at month. For example, January 19 gives index 0 and January
		// 20 gives index 1. The 13th entry lets December's late days wrap to the first sign.
		int[] cutDay = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		return day < cutDay[month - 1] ? constellation[month - 1] : constellation[month];
	}

	/**
	 * 格式化距离
	 * 
	 * @param meters
	 * @return
	 */
	public static String formatDistance(float meters, String max) {
		// Zero or negative distances return the fixed unknown label. Below 1000 the meters are
		// formatted with the default locale's NumberFormat.
		if (meters <= 0)
			return "未知距离";

		if (meters < 1000) {
			return NumberFormat.getInstance().format(meters) + "m";
		} else {
			// Kilometers are rounded to one decimal. For example, 1234 m gives 1.234, then
			// round(12.34)=12, then "1.2Km". 59950 m rounds to 60.0, so max is returned.
			float km = meters / 1000;
			km = (float) (Math.round(km * 10)) / 10;
			if (km >= 60) {
				return max;
			}

			// new BigDecimal(float) carries the binary value of km, and setScale(1) brings it back
			// to one decimal before formatting.
			BigDecimal b = new BigDecimal(km);
			double rounded = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

			return NumberFormat.getInstance().format(rounded) + "Km";
		}
	}

	/**
	 * 格式化人数
	 * 
	 * @param listFriendCount
	 * @param sx
	 * @return
	 */
	public static String formatPeopleCount(int listFriendCount, boolean sx) {

		String res;

		// The test is strictly above 1000, so 1000 stays "1000". Integer division truncates, so
		// 1999 gives "1k" and 2500000 gives "2m". When sx is true, " 人" is appended.
		if (listFriendCount > 1000) {
			if (listFriendCount < 1000000) {
				if (sx)
					res = listFriendCount / 1000 + "k 人";
				else
					res = listFriendCount / 1000 + "k";
			} else {
				if (sx)
					res = listFriendCount / 1000000 + "m 人";
				else
					res = listFriendCount / 1000000 + "m";
			}
		} else {
			if (sx)
				res = listFriendCount + " 人";
			else
				res = listFriendCount + "";
		}
		return res;

	}

	/**
	 * 最新活跃时间
	 * 
	 * @param lastActiveTime
	 * @return
	 */
	public static String formatActiveTime(int lastActiveTime) {
		String r;
		// 用户最新活跃
		if (lastActiveTime < 300) {
			// The input is treated as seconds: under 300 counts as active now. 3599 gives 59
			// minutes, 7200 gives 2 hours, and anything from 15 days on is capped at 15 days.
			r = "正在活跃";
		} else if (lastActiveTime < 60 * 60) {
			r = lastActiveTime / 60 + "分钟前活跃";
		} else if (lastActiveTime < 60 * 60 * 24) {
			r = lastActiveTime / 60 / 60 + "小时前活跃";
		} else if (lastActiveTime < 15 * 60 * 60 * 24) {
			r = lastActiveTime / 60 / 60 / 24 + "天前活跃";
		} else {
			r = 15 + "天前活跃";
		}
		return r;
	}

	/**
	 * 窗口适配某个基准值 求值
	 * 
	 * @param base
	 * @param scaleBase
	 * @param value
	 * @return
	 */
	public static int scaleValue(int base, int scaleBase, int value) {
		// Multiplies before dividing, so the remainder counts: value 150, base 100, scaleBase 200
		// gives 300. A base of 0 throws ArithmeticException.
		return value * scaleBase / base;
	}

	/**
	 * 判断qq是否安装
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isQqInstalled(Context context) {
		// Scans every installed package for an exact package name match, and returns false if the
		// list is null or has no match.
		PackageManager pm = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				PackageInfo pn = installedPackages.get(i);
				if (pn.packageName.equals("com.tencent.mobileqq"))
					return true;
			}
		}
		return false;
	}

	/**
	 * 构造支付宝鉴权参数
	 * 
	 * @param info
	 * @return
	 */
	public static Map<String, String> buildAlipayParams(AlipayAuthoriResponse.AlipayAuthor info) {

		// Copies the twelve fields as they are, so null getters become null map values. A null
		// info throws NullPointerException.
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("app_id", info.getApp_id());
		mapParams.put("pid", info.getPid());
		mapParams.put("apiname", info.getApiname());
		mapParams.put("method", info.getMethod());
		mapParams.put("app_name", info.getApp_name());
		mapParams.put("biz_type", info.getBiz_type());
		mapParams.put("product_id", info.getProduct_id());
		mapParams.put("scope", info.getScope());
		mapParams.put("target_id", info.getTarget_id());
		mapParams.put("auth_type", info.getAuth_type());
		mapParams.put("sign_type", info.getSign_type());
		mapParams.put("sign", info.getSign());

		return mapParams;
	}

	/**
	 * 把所有参数连接成字符传
	 * 
	 * @param params
	 * @return
	 */

	public static String joinParams(Map<String, String> params) {
		// Key order follows the map's key set, which is unordered for a HashMap. Values are joined
		// without encoding. The map must not be empty, since the last-pair step reads index -1 and
		// throws IndexOutOfBoundsException.
		final List<String> pairs = new ArrayList<String>(params.keySet());
		StringBuilder setKV = new StringBuilder();
		for (int i = 0; i < pairs.size() - 1; i++) {
			setKV.append(joinKeyValue(pairs.get(i), params.get(pairs.get(i)))).append("&");
		}
		setKV.append(joinKeyValue(pairs.get(pairs.size() - 1), params.get(pairs.get(pairs.size() - 1))));
		return setKV.toString();
	}

	private static String joinKeyValue(String key, String value) {
		return key + "=" + value;
	}

	/**
	 * 
	 * @param sex
	 * @param tv
	 * @param age
	 */
	public static void setSexBackground(TextView tv, int sex, int age) {
		// 显示年龄性别
		if (sex == 2) {
			// Only sex 2 gets the girl background, and any other value gets the boy one. The text
			// is the age.
			tv.setBackgroundResource(R.drawable.user_sex_girl);
		} else {
			tv.setBackgroundResource(R.drawable.user_sex_boy);
		}
		tv.setText(String.valueOf(age));
	}

	/**
	 * 按性别设置等级
	 * 
	 * @param tv
	 * @param sex
	 * @param levelBoy
	 * @param levelGirl
	 */
	public static void setLevelByGender(TextView tv, int sex, int levelBoy, int levelGirl) {
		// 按性别显示等级
		if (sex == 2) {
			// The chosen level follows the gender: levelGirl for sex 2, otherwise levelBoy.
			// setLevelBadge receives the same sex value, so its drawable bucketing matches.
			CommonUtils.setLevelBadge(tv, sex, levelGirl);
		} else {
			CommonUtils.setLevelBadge(tv, sex, levelBoy);
		}
	}

	/**
	 * 设置数量显示
	 * 
	 * @param tv
	 * @param stage
	 */
	public static void setCountText(TextView tv, long stage) {
		// The test is strictly above 10000, so 10000 stays "10000" and 25000 is truncated to "2万",
		// with no decimals, unlike formatWanCount.
		String num = stage > 10000 ? (stage / 10000) + "万" : String.valueOf(stage);
		tv.setText(num);

	}

	/**
	 * 添加心里标签（房间内）
	 * 
	 * @param mContext
	 * @param honor
	 * @param maxSize
	 * @param lin
	 */
	public static void addHonorTags(Context mContext, RoomHonor honor, boolean thin, int maxSize, LinearLayout lin) {

		// A null honor, null medal list or empty list hides the container.
		if (honor == null || honor.getMedal() == null || honor.getMedal().size() <= 0) {

			lin.setVisibility(View.GONE);
			return;
		}

		lin.setVisibility(View.VISIBLE);
		// Clearing first keeps repeated calls from stacking tags. At most the smaller of maxSize
		// and the list size is examined.
		lin.removeAllViews();
		int lt = honor.getMedal().size();

		for (int i = 0; i < maxSize; ++i) {

			if (i >= lt) {
				break;
			}

			HonorTag appHm = honor.getMedal().get(i);

			// Entries with an empty bg are skipped but still use up their index, so the i==0 and
			// i==1 styling follows list position, not drawn position.
			if (TextUtils.isEmpty(appHm.getBg())) {
				continue;
			}

			TextView itm = new TextView(mContext);
			itm.setText(appHm.getTitle());

			if (thin) {
				itm.setTextSize(9);
				itm.setPadding(ScreenUtil.dip2px(6), 0, ScreenUtil.dip2px(6), 0);

			} else {
				itm.setTextSize(10);
				itm.setPadding(ScreenUtil.dip2px(9), 0, ScreenUtil.dip2px(9), 0);
			}

			itm.setGravity(Gravity.CENTER);
			itm.setMaxLines(1);
			itm.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			itm.setLayoutParams(param);

			float r[] = null;
			// The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left.
			// The first tag rounds its top-left and bottom-right corners by 5dp, and later tags
			// round only the bottom-right.
			if (i == 0) {
				r = new float[] { ScreenUtil.dip2px(5), ScreenUtil.dip2px(5), 0, 0, ScreenUtil.dip2px(5),
						ScreenUtil.dip2px(5), 0, 0 };
			} else {
				r = new float[] { 0, 0, 0, 0, ScreenUtil.dip2px(5), ScreenUtil.dip2px(5), 0, 0 };
			}

			RoundRectShape rs = new RoundRectShape(r, null, null);

			ShapeDrawable dribble = new ShapeDrawable(rs);
			// bg must be a hex color without "#", otherwise Color.parseColor throws
			// IllegalArgumentException.
			dribble.getPaint().setColor(Color.parseColor("#" + appHm.getBg()));

			// 第二个标签时，同时设置容器背景
			if (i == 1) {
				// The container takes the second tag's color, with a 6dp top-left and 5dp
				// bottom-right radius.
				RoundRectShape rs1 = new RoundRectShape(new float[] { ScreenUtil.dip2px(6), ScreenUtil.dip2px(6), 0, 0,
						ScreenUtil.dip2px(5), ScreenUtil.dip2px(5), 0, 0 }, null, null);

				ShapeDrawable dribbleBg = new ShapeDrawable(rs1);
				dribbleBg.getPaint().setColor(Color.parseColor("#" + appHm.getBg()));
				lin.setBackground(dribbleBg);
			}

			dribble.getPaint().setStyle(Paint.Style.FILL);
			itm.setBackground(dribble);
			lin.addView(itm);

		}
	}

	/**
	 * 获取已安装app的包名和名称
	 * 
	 * @return
	 */
	public static String  getInstalledAppsInfo() {

		StringBuilder sb = new StringBuilder();

		PackageManager pm = NimSessionHelper.getAppContext().getPackageManager();

		List<PackageInfo> packages = pm.getInstalledPackages(0);
		// Every package, system or not, is appended as "packageName|label," and the final return
		// drops the trailing comma. If no packages are found, it returns "".
		for (PackageInfo packageInfo : packages) {

			if ((packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) == 0) {

				sb.append(packageInfo.packageName);
				sb.append("|");
				sb.append(packageInfo.applicationInfo.loadLabel(pm).toString());
				sb.append(",");

			}else{
				sb.append(packageInfo.packageName);
				sb.append("|");
				sb.append(packageInfo.applicationInfo.loadLabel(pm).toString());
				sb.append(",");
			}
		}

		// 返回app信息
		return sb.toString().length() > 0?sb.toString().substring(0,sb.length()-1):"";
	}

	public static Bitmap decodeScaledBitmap(Resources res, int id, int outWidth, int outHeight) {
		final DisplayMetrics dm = res.getDisplayMetrics();
		final int screenDensity = dm.densityDpi;
		final TypedValue value = new TypedValue();
		// Resolving the resource fills value.density with the density of the variant actually
		// chosen.
		res.getValue(id, value, true);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = outWidth;
		options.outHeight = outHeight;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Only on screens denser than xhigh is the bitmap decoded with RGB_565 at the resource's
		// own density, which avoids scaling it up to the screen. Other screens use a default
		// decode.
		if (screenDensity > DisplayMetrics.DENSITY_XHIGH) {
			options.inTargetDensity = value.density;
			return BitmapFactory.decodeResource(res, id, options);
		}
		return BitmapFactory.decodeResource(res, id);
	}

	public static void limitInputLength(final EditText view, final int maxLength) {
		view.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is detached while it edits, so its own deletions do not call it
				// again. It is reattached at the end.
				view.removeTextChangedListener(this);
				int selEndIndex = view.getSelectionEnd();
				boolean b=true;
				// Deletes one character before the cursor at a time until StringUtil.counterChars
				// is at most maxLength, with one toast per edit. For example, a count of 12
				// against a limit of 10 trims backward from the cursor. If the cursor reaches 0,
				// it stops even if the text is still over the limit.
				while (StringUtil.counterChars(s.toString()) > maxLength && selEndIndex > 0) {
					if (b) {
						CommonUtils.showToast("字数已达上限");
						b=false;
					}
					s.delete(selEndIndex - 1, selEndIndex);
					selEndIndex--;
				}
				// The cursor is moved back to where the deletions ended.
				view.setSelection(selEndIndex);
				view.addTextChangedListener(this);
			}
		});
	}

}
