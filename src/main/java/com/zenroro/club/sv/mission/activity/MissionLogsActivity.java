/*
 * Shows the user's pairing records fetched from the server. onCreate builds a RecyclerView whose
 * adapter picks a row holder by layout id, then calls loadLogs. loadLogs posts the auth parameters
 * to the logs endpoint and hands the returned records to showLogs, which fills the shared items
 * list and adds one footer entry at the end. Each record row shows an avatar, nickname and time,
 * plus a voice or video chat button that starts a chat session. Tapping the row itself calls
 * JumpHelper.openH5Url for that user. The holders read the size of the same items list to decide
 * which row hides its divider.
 */
package com.zenroro.club.sv.mission.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.MissionLogsResponse;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.SimpleVisitable;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MissionLogsActivity extends BaseActivity {
	private RecyclerView recyclerView;
	/**
	 * The adapter reads this exact list object, and showLogs changes it in place, so it must never
	 * be reassigned after the adapter is built.
	 */
	private List<Visitable> items;
	private RecyclerViewMainAdapter adapter = null;
	private View emptyView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_logs);
        ((TextView) findViewById(R.id.top_title)).setText("配对记录");
        findViewById(R.id.top_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MissionLogsActivity.this.finish();
            }
        }));

        recyclerView = (RecyclerView) findViewById(R.id.mission_logs_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        items = new ArrayList<>();
        // type() maps each item to a layout id, and onCreateViewHolder maps that id back to a
        // holder class. The two methods must agree, because an id that onCreateViewHolder does not
        // handle returns a null holder.
        adapter = new RecyclerViewMainAdapter(new ListTypeFactory() {
            @Override
            public BetterViewHolder onCreateViewHolder(View itemView, int viewType) {
                switch (viewType) {
                    case R.layout.mission_logs_item_layout:
                        return new MissionLogItemHolder(itemView);
                    case R.layout.mission_logs_item_bottom:
                        return new MissionLogBottomHolder(itemView);
                }
                return null;
            }

            @Override
            public int type(Visitable viewModel) {
                // Any item that is not a MissionLog gets the bottom layout. In practice that is
                // the SimpleVisitable footer appended by showLogs.
                if (viewModel instanceof MissionLogsResponse.MissionLog) {
                    return R.layout.mission_logs_item_layout;
                } else {
                    return R.layout.mission_logs_item_bottom;
                }
            }
        }, items);
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.mission_logs_empty);
        // The screen starts with the list visible and the empty view hidden. It stays that way if
        // the request fails, the result is not 1, or the data is null, because showLogs is only
        // reached on a successful response with data.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        
        loadLogs();
    }

    private void loadLogs() {
    	HashMap<String, String> param = CommonUtils.getAuthParams();
    	String url = DomainConfig.getApiUrl("/social/mission/logs");
    	RequestParams params = new RequestParams(param);
    	
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(MissionLogsResponse.class) {

			@Override
			public void onSuccess(HttpBaseResponse responseInfo) {
			    // A result of 1 means success, and any other value shows the server's message as a
			    // toast. A success with null data leaves the screen unchanged, while an empty list
			    // reaches showLogs and switches to the empty view.
			    if(responseInfo.getResult() ==1){
					MissionLogsResponse response = (MissionLogsResponse)responseInfo;
					if (response.getData() != null) {
						showLogs(response.getData());
					}
				}else {
					CommonUtils.showToast(responseInfo.getMsg());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				CommonUtils.showToast(getString(R.string.fail_to_net));
			}
        });
    }

    private void showLogs(List<MissionLogsResponse.MissionLog> logs) {
    	// For example, 3 logs give items = [log, log, log, footer], which has size 4. A null or
    	// empty list shows the empty view and hides the list.
    	if (logs != null && logs.size() > 0) {
    		emptyView.setVisibility(View.GONE);
    		recyclerView.setVisibility(View.VISIBLE);
			items.clear();
			items.addAll(logs);
			// The footer is always the last item, and the divider rule in MissionLogItemHolder
			// depends on that.
			items.add(new SimpleVisitable());
			adapter.notifyDataSetChanged();
    	} else {
    		emptyView.setVisibility(View.VISIBLE);
    		recyclerView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * This holder binds nothing, because the bottom layout is static.
     */
    class MissionLogBottomHolder extends BetterViewHolder {
        MissionLogBottomHolder(View itemView) {
            super(itemView, null);
        }

        @Override
        public void bindItem(Visitable visitable, int pos) {
        }
    }

    public class MissionLogItemHolder extends BetterViewHolder {
    	private SimpleDraweeView avatarView;
    	private TextView nicknameView;
    	private TextView timeView;
    	private TextView actionButton;
    	private View dividerView;
    	
        MissionLogItemHolder(View itemView) {
            super(itemView, null);
            avatarView = itemView.findViewById(R.id.mission_logs_item_appafce);
            nicknameView = itemView.findViewById(R.id.mission_logs_item_nickname);
            timeView = itemView.findViewById(R.id.mission_logs_item_time);
            actionButton = itemView.findViewById(R.id.mission_logs_item_btn);
            dividerView = itemView.findViewById(R.id.mission_logs_item_line);
        }

        @Override
        public void bindItem(Visitable visitable, int pos) {
        	final MissionLogsResponse.MissionLog log = (MissionLogsResponse.MissionLog)visitable;
        	ImageLoader.loadImage(avatarView, log.getAppface());
        	nicknameView.setText(log.getNickname());
        	timeView.setText(log.getEtime());
        	// Type 3 means voice, and every other value means video. The click handler below
        	// applies the same rule to choose the MediaType.
        	if (log.getType() == 3) {
        		actionButton.setText("语音聊");
        		actionButton.setBackgroundResource(R.drawable.shape_rect_corners_50_5289f7);
        	} else {
        		actionButton.setText("视频聊");
        		actionButton.setBackgroundResource(R.drawable.shape_rect_corners_18_ff3473);
        	}
        	// The listener is replaced on every bind, so a recycled holder always acts on the log
        	// it currently shows.
        	actionButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MediaType mediaType = (log.getType() == 3) ? MediaType.AUDIO : MediaType.VIDEO;
					SessionHelper.startChattingWithType(MissionLogsActivity.this, log.getUid(), null, log.getNickname(), mediaType);
				}
			}));

        	// The footer sits at size - 1, so size - 2 is the last real record. For example, with
        	// 3 logs the size is 4, so the record at position 2 hides its divider and positions 0
        	// and 1 show theirs.
        	if (pos == items.size() - 2) {
        		dividerView.setVisibility(View.GONE);
        	} else {
        		dividerView.setVisibility(View.VISIBLE);
        	}
        	
        	itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					JumpHelper.openH5Url(MissionLogsActivity.this, log.getUid(), log.getAppface());
				}
			}));
        }
    }
    
}
