/*
 * Lists topics in a paged pull-to-refresh RecyclerView and routes taps to topic details, a single
 * dynamic, or a video player. A refresh resets pageNum to 1 and a load-more increments it before
 * loadTopics posts that page. The response callbacks stop the matching spinner and then either
 * pass the data to showTopics or roll pageNum back. showTopics replaces the rows for page 1 and
 * appends for later pages. The adapter renders up to three preview images per topic and tags each
 * with its slot index for the child-click handler.
 */
package com.zenroro.club.sv.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.Topic;
import com.zenroro.club.sv.bean.TopicImgItem;
import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.bean.http.topic.TopicAllResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 话题广场Activity
 */

public class TopicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Backing list handed to the adapter when it is built; both click handlers look up tapped
     * positions in it.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    private TopicAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page being requested, where 1 means refresh and larger values mean load-more. It changes
     * before a request starts and is rolled back when a load-more fails.
     */
    private int pageNum = 1;


    /**
     * 拉取所有话题
     */
    private void loadTopics(){
        // Auth parameters from CommonUtils plus the page number as a string, sent as form params.
        Map<String,String> params = CommonUtils.getAuthParams();
        params.put("page",""+pageNum);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/topic/alltopics"), new RequestParams(params), new ApiResponseHandler(TopicAllResponse.class) {
            @Override
            public void onFailure(Throwable exception) {
                // On a network failure at page 1 only the refresh spinner stops. For later pages
                // the load-more spinner stops and pageNum drops by one, so the next load-more asks
                // for the same page again; a failed page 3 leaves pageNum at 2.
                if(pageNum==1){
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishLoadMore();
                    pageNum = pageNum - 1;
                }
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The spinner is stopped first, whatever the result code turns out to be.
                if(pageNum==1){
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishLoadMore();
                }
                // A result of 1 is success. Any other result shows the server message and, for a
                // load-more, rolls pageNum back just as onFailure does.
                if(response.getResult() == 1){
                    TopicAllResponse res = (TopicAllResponse)response;
                    showTopics(res.getData());
                }else{
                    if(pageNum > 1){
                        pageNum = pageNum - 1;
                    }
                    CommonUtils.showToast(response.getMsg());
                }
            }
        } );
    }

    public void initView(){
        View backView = findViewById(R.id.top_back);
        TextView titleView = findViewById(R.id.top_title);
        titleView.setText("话题广场");
        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        adapter = new TopicAdapter(R.layout.topic_item_layout,topics);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the list's known fields so the detail page can show its header before its
                // own request returns.
                Topic topic = topics.get(position);
                TopicDetailActivity.start(TopicActivity.this,topic.getId(),topic.getName(),topic.getDesc(),topic.getAttend(),topic.getBg());
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try{
                    Topic topic = topics.get(position);
                    LogUtil.getInstance().log("view.getId():"+view.getId());
                    // The tag is the image slot 0..2 set in convert; a missing tag or an index
                    // past the item's list throws and is caught below.
                    int idx = (Integer) view.getTag();
                    List<TopicImgItem> imgItems=topic.getList();
                    TopicImgItem topicImgItem=imgItems.get(idx);
                    if(topicImgItem==null){
                        return;
                    }
                    if(topicImgItem.getTopicType() == null){
                        return;
                    }
                    // The item's type is tested as a suffix of the literal, so an exact type of
                    // dynamic opens that single dynamic.
                    if("dynamic".endsWith(topicImgItem.getTopicType())){
                        Intent intent = new Intent(TopicActivity.this, SweetCircleListActivity.class);
                        intent.putExtra("isDetail",true);
                        intent.putExtra("dynamic_id",topicImgItem.getDynamic_id());
                        startActivity(intent);
                    }else if("vshow".endsWith(topicImgItem.getTopicType())){
                        // Builds a playlist from every vshow item in the topic, not only the three
                        // previews, and skips items of other types.
                        List<VideoShowInfo> list = new ArrayList<VideoShowInfo>();
                        // Starts at -1 and counts vshow items at or before the tapped slot, giving
                        // the tapped item's index in the playlist. For types [vshow, dynamic,
                        // vshow] and a tap on slot 2, i=0 and i=2 both count, so theIdx ends at 1.
                        int theIdx = -1;
                        for(int i=0;i<imgItems.size();i++){
                            TopicImgItem item = imgItems.get(i);
                            if(item.getTopicType() == null)
                                continue;
                            if(!"vshow".endsWith(item.getTopicType())){
                                continue;
                            }
                            VideoShowInfo videoShowInfo = new VideoShowInfo();
                            videoShowInfo.setUid(item.getUid());
                            videoShowInfo.setNickname(item.getNickname());
                            videoShowInfo.setTopicId(topic.getId());
                            videoShowInfo.setTopicName(topic.getName());
                            videoShowInfo.setIntro(item.getContent());
                            videoShowInfo.setAppface(item.getAppface());
                            videoShowInfo.setDynamic_id(item.getDynamic_id());
                            videoShowInfo.setScreenshot(item.getImg_url());
                            videoShowInfo.setVerfy_video(item.getVideo_url());
                            list.add(videoShowInfo);
                            // 判断点击的是几
                            if(i <= idx){
                                theIdx ++;
                            }
                        }
                        if(list.size()>0){
                            JumpHelper.openVideoShowTopic(TopicActivity.this,list,theIdx,true,topic.getId());
                        }
                    }
                }catch (Exception e){
                    // Any exception during the lookup or launch is logged and the tap is dropped.
                    LogUtil.getInstance().error(e);
                }
            }
        });
        RecyclerView recyclerView =  findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts from page 1, so showTopics replaces the rows instead of
                // appending.
                pageNum = 1;
                loadTopics();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Incremented before the request so that loadTopics and showTopics both see the
                // new page.
                pageNum = pageNum + 1;
                loadTopics();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back returns RESULT_OK with an empty intent.
        if(v.getId() == R.id.top_back){
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_layout);
        // Runs before autoRefresh because it assigns refreshLayout and attaches its refresh and
        // load-more listeners.
        initView();
        SmartRefreshHelper.autoRefresh(refreshLayout);
    }

    /**
     * 显示话题
     */
    private void showTopics(List<Topic> list){
        // An empty or null page marks the end of data so load-more stops. A non-empty page turns
        // load-more back on, which matters when a refresh follows an earlier end.
        if(list == null || list.size() == 0){
           refreshLayout.finishLoadMoreWithNoMoreData();
        }else {
            refreshLayout.setNoMoreData(false);
        }
        // On page 1 a list replaces the rows and a null clears them; on later pages a list is
        // appended and a null changes nothing.
        if(pageNum == 1){
            if(list!=null){
                adapter.replaceData(list);
            }else{
                topics.clear();
                adapter.notifyDataSetChanged();
            }
        }else{
            if(list!=null){
                adapter.addData(list);
            }
        }
    }


    /**
     * Binds one topic row: the background image, the title with a # prefix, the content, the
     * attend count, and up to three preview images.
     */
    private class TopicAdapter extends BaseQuickAdapter<Topic,BaseViewHolder>{
        TopicAdapter(int layoutResId, List<Topic> data) {
            super(layoutResId, data);
        }
        @Override
        protected void convert(BaseViewHolder helper, Topic item) {
            ImageView appfaceView = helper.getView(R.id.topic_item_appface);
            ImageLoader.loadImage(appfaceView,item.getBg());
            helper.setText(R.id.topic_item_title,"#"+item.getName());
            helper.setText(R.id.topic_item_content,item.getTitle());
            helper.setText(R.id.topic_item_num,item.getAttend());
            View layout_view = helper.getView(R.id.topic_item_img_layout);
            SimpleDraweeView[] ivs = new SimpleDraweeView[]{
                    (SimpleDraweeView) helper.getView(R.id.topic_item_img1),
                    (SimpleDraweeView) helper.getView(R.id.topic_item_img2),
                    (SimpleDraweeView) helper.getView(R.id.topic_item_img3)
            };
            // All three slots report child clicks, and the activity's handler reads the slot from
            // the view tag.
            helper.addOnClickListener(R.id.topic_item_img1);
            helper.addOnClickListener(R.id.topic_item_img2);
            helper.addOnClickListener(R.id.topic_item_img3);
            List<TopicImgItem> list = item.getList();
            int size = list == null ? 0 : list.size();
            // A topic with no preview items hides the whole image row.
            if(size == 0){
                layout_view.setVisibility(View.GONE);
            }else{
                layout_view.setVisibility(View.VISIBLE);
                for(int i=0;i<3;i++){
                    ivs[i].setTag(i);
                    // Slots beyond the item count become INVISIBLE rather than GONE, so the shown
                    // images keep their places; with 2 items, slot 2 is hidden but still takes its
                    // space. Items past the third are not shown here but still join the playlist
                    // built on tap.
                    if(i < size){
                        ivs[i].setVisibility(View.VISIBLE);
                        ivs[i].setTag(i);
                        ImageLoader.loadImage(ivs[i],list.get(i).getImg_url());
                    }else{
                        ivs[i].setVisibility(View.INVISIBLE);
                    }
                }
            }

        }
    }

}
