/*
 * Shows official system messages in a ListView. Each row has a title, an absolute time, a relative
 * time and the content text, in which the two characters backslash and n become real line breaks.
 * An optional image is sized to a fixed aspect ratio across the screen width, and a bottom link
 * bar appears only when the message has a URL. The image height is computed once in the
 * constructor from ScreenMetrics.screenWidth, so it reflects the screen width at that moment. Rows
 * are recycled through an OfficialMsgViewHolder kept in the view's tag.
 */
package com.zenroro.club.sv.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OfficialMsgAdapter extends BaseAdapter {
	private Context context;
	private List<MsgSystemOfficiResponse.MsgSystem> items;
	/**
	 * Width and height parts of the image aspect ratio, 642:405.
	 */
	private int imageRatioWidth = 642;
	private int imageRatioHeight = 405;
	private int imageHeight;
	

	public OfficialMsgAdapter(List<MsgSystemOfficiResponse.MsgSystem> items, Context context) {
		this.items = items;
		this.context = context;
		// The screen width minus 15dp of margin on each side is scaled by 405/642. For example,
		// with a 1080 px screen and dip2px(15f) giving 45, the width is 990 and the height is 990
		// * 405 / 642, or about 624 px.
		imageHeight = (int)((ScreenMetrics.screenWidth - 2 * ScreenUtil.dip2px(15f)) 
				* imageRatioHeight / imageRatioWidth);
	}

	/**
	 * Makes a new SimpleDateFormat on every call, so no formatter is shared; the time is taken as
	 * milliseconds since the epoch, as Date(long) expects.
	 */
	public String formatTime(long time, String format) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; the other methods index the list directly.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift when the list changes.
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		OfficialMsgViewHolder holder;
		if (arg1 == null) {
			holder = new OfficialMsgViewHolder();
			// Inflated with no parent; the ListView supplies the layout parameters when it adds
			// the row.
			arg1 = LayoutInflater.from(context).inflate(R.layout.official_msg_item_layout, null);
			holder.image = (ImageView) arg1.findViewById(R.id.official_msg_item_img);
			holder.title = (TextView) arg1.findViewById(R.id.official_msg_item_title);
			holder.time = (TextView) arg1.findViewById(R.id.official_msg_item_time);
			holder.content = (TextView) arg1.findViewById(R.id.official_msg_item_content);
			holder.bottomBar = (RelativeLayout) arg1.findViewById(R.id.official_msg_item_bottom);
			holder.timeTips = (TextView) arg1.findViewById(R.id.official_msg_item_time_tips);
			holder.linkName = (TextView) arg1.findViewById(R.id.official_msg_item_link_name);
			arg1.setTag(holder);
		} else {
			holder = (OfficialMsgViewHolder) arg1.getTag();
		}
		MsgSystemOfficiResponse.MsgSystem msg = items.get(arg0);
		// These setters write an empty string when the value is empty, so a recycled row does not
		// keep the previous message's text.
		setTextIfNotEmpty(msg.getTitle(), holder.title);
		setTextIfNotEmpty(formatTime(msg.getTimeline(), ""), holder.time);
		holder.timeTips.setText(TimeUtil.getTimeShowString(msg.getTimeline(), false));
		// Turns each literal backslash-n pair in the content into a real line break before
		// display.
		setTextIfNotEmpty(msg.getContent().replace("\\n", "\n"), holder.content);
		if (!TextUtils.isEmpty(msg.getImage())) {
			holder.image.setVisibility(View.VISIBLE);
			// The cast that follows requires the image's parent to be a LinearLayout; the
			// precomputed height is written into its existing LayoutParams.
			ImageLoader.loadImage(holder.image, msg.getImage());
			((LinearLayout.LayoutParams)holder.image.getLayoutParams()).height = imageHeight;
		} else {
			holder.image.setVisibility(View.GONE);
		}
		
		// The bar's visibility depends only on the URL; the link label text comes separately from
		// getTips and is cleared when that is empty.
		if (!TextUtils.isEmpty(msg.getUrl())) { 
			holder.bottomBar.setVisibility(View.VISIBLE);
		} else {
			holder.bottomBar.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(msg.getTips())) {
			holder.linkName.setText(msg.getTips());
		} else {
			holder.linkName.setText("");
		}
		return arg1;
	}
	
	/**
	 * Null or empty text clears the view instead of leaving stale text on a recycled row.
	 */
	private void setTextIfNotEmpty(String text, TextView v) {
		if (!TextUtils.isEmpty(text))
			v.setText(text);
		else
			v.setText("");
	}

	class OfficialMsgViewHolder {
		ImageView image;
		TextView title;
		TextView time;
		TextView content;
		RelativeLayout bottomBar;
		TextView timeTips;
		TextView linkName;
	}

}
