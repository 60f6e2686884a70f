/*
 * Shows the medals of the user whose uid arrives in the "touid" extra. onCreate wires the buttons,
 * sets the title by comparing that uid with the logged-in user's, and then calls loadMedals. A
 * successful response with medals refills the medals list that MedalAdapter reads and shows the
 * list layout; any other outcome shows the empty view. Links to the noble center open an
 * H5WebViewActivity with a URL built from DomainConfig.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.HonorTag;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MedalActivity extends BaseActivity {
    private String targetUid;
    private List<HonorTag> medals = new ArrayList<>();
    private MedalAdapter honorAdapter;
    private View emptyView;
    private View listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_layout);
        // A missing extra leaves targetUid null, which the comparisons below treat as another
        // user's page.
        targetUid = getIntent().getStringExtra("touid");
        TextView titleText = (TextView) findViewById(R.id.top_title);
        View back = findViewById(R.id.top_back);
        back.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        listLayout = findViewById(R.id.activity_medal_list_layout);
        View btn = findViewById(R.id.activity_medal_jump_to_my);
        btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new instance for the current user on top of this one instead of
                // reloading the current screen.
                Intent intent = new Intent(MedalActivity.this, MedalActivity.class);
                intent.putExtra("touid", "" + UserManager.getInstance().getUid());
                startActivity(intent);
            }
        }));
        ListView listView = (ListView) findViewById(R.id.activity_medal_list);
        honorAdapter = new MedalAdapter();
        listView.setAdapter(honorAdapter);
        emptyView = findViewById(R.id.activity_medal_empty);
        View addToHall = findViewById(R.id.activity_medal_jump_btn);
        addToHall.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedalActivity.this, H5WebViewActivity.class);
                intent.putExtra("title", "贵族中心");
                String url = DomainConfig.getApiUrl("/event/royal");
                intent.putExtra("hall_master_data", url);
                startActivity(intent);
            }
        }));
        // Compares uids as strings, so touid must match the current uid's decimal form exactly.
        // The own-page title hides the button that opens the user's own medals.
        if (targetUid != null && targetUid.equals("" + UserManager.getInstance().getUid())) {
            titleText.setText("我的荣誉");
            btn.setVisibility(View.GONE);
        } else {
            titleText.setText("Ta的荣誉");
            btn.setVisibility(View.VISIBLE);
        }
        loadMedals();
    }

    public void loadMedals() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("touid", targetUid);
        // A failure only shows a toast and leaves both views in their layout defaults.
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/user/space"), new RequestParams(params), new ApiResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ToUserRoomInfoResponse resp = (ToUserRoomInfoResponse) response;
                    // Each level of the response is null-checked, and any null or an empty medal
                    // list falls through to the empty view below.
                    if (resp.getData() != null && resp.getData().getHonor() != null && resp.getData().getHonor().getMedal() != null && resp.getData().getHonor().getMedal().size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listLayout.setVisibility(View.VISIBLE);
                        medals.clear();
                        medals.addAll(resp.getData().getHonor().getMedal());
                        honorAdapter.notifyDataSetChanged();
                        // Returning here skips the empty-state lines that handle every other
                        // outcome.
                        return;
                    }
                }
                // Reached on a non-1 result or when there are no medals. The medals list keeps its
                // old contents but is hidden.
                emptyView.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
        });
    }

    public class MedalAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (medals == null) {
                return 0;
            }
            return medals.size();
        }

        @Override
        public Object getItem(int position) {
            return medals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, because medals carry no separate stable id
            // here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates its views once and stores them in a ViewHolder tag. A recycled
            // row reuses the stored views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MedalActivity.this).inflate(R.layout.medal_item_layout, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.medal_item_icon);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.medal_item_title);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.medal_item_content);
                viewHolder.jumpText = (TextView) convertView.findViewById(R.id.medal_item_honor_jump);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            HonorTag item = medals.get(position);
            // The icon URL is built from the "medal" category and the medal's hid.
            Glide.with(MedalActivity.this.getApplicationContext()).load(DomainConfig.getHonorImageUrl("medal", item.getHid())).into(viewHolder.icon);
            // Null title or description is set to an empty string, so a recycled row does not keep
            // the previous medal's text.
            if (item.getTitle() != null) {
                viewHolder.titleText.setText(item.getTitle());
            } else {
                viewHolder.titleText.setText("");
            }
            if (item.getExp() != null) {
                viewHolder.contentText.setText(item.getExp());
            } else {
                viewHolder.contentText.setText("");
            }
            // Noble medals link to the noble center page
            if (item.getHid() >= 3011 && item.getHid() <= 3016) {
                viewHolder.jumpText.setVisibility(View.VISIBLE);
                // The link text depends on whether the page shows the user's own medals or another
                // user's.
                if (targetUid != null && targetUid.equals("" + UserManager.getInstance().getUid())) {
                    viewHolder.jumpText.setText("了解我的特权 >");
                } else {
                    viewHolder.jumpText.setText("我也想成为贵族 >");
                }
                // The listener is set again on every bind. Its target does not depend on the row,
                // so reused rows stay correct.
                viewHolder.jumpText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MedalActivity.this, H5WebViewActivity.class);
                        intent.putExtra("title", "贵族中心");
                        String url = DomainConfig.getApiUrl("/event/royal");
                        intent.putExtra("hall_master_data", url);
                        startActivity(intent);
                    }
                }));
            } else {
                // Other medals hide the link so a recycled noble row does not leave it visible.
                viewHolder.jumpText.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView titleText, contentText, jumpText;
        }
    }
}
