/*
 * Lets the user pick tags within one tag class and saves the selection to the server. onCreate
 * runs initView, which reads the title, the class id and the already-selected ids from the intent.
 * It then runs loadTags, which posts to get_all_tag and hands the result to showTags. showTags
 * marks the preselected tags and binds the list. Its item listener toggles ids in selectedTagIds,
 * allowing at most 10. Save calls submitTags, which joins the ids with commas and posts them
 * through updateTag, finishing with RESULT_OK on result 1.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.my.TagResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.my.view.TagAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MotionActivity extends BaseActivity implements View.OnClickListener{

    private ListView tagListView;
    private List<TagResponse.Tags> tags = new ArrayList<>();

    /**
     * Ids are kept as strings and matched against String.valueOf(tag.getId()). initView replaces
     * this list with the caller's list or with a fresh empty one.
     */
    private List<String> selectedTagIds = new ArrayList<>();
    /**
     * Class id from the "tagid" extra, 0 when absent. It is sent as class_id by both loadTags and
     * updateTag.
     */
    private int tagId;

    private TagAdapter tagAdapter;

    /**
     * 提交标签
     */
    public void submitTags(){
        // For the ids ["3","7"] the builder holds "3,7," and the trailing comma is cut, giving
        // "3,7". With nothing selected, a lone "," is sent instead of an empty string.
        StringBuilder s = new StringBuilder();
        if (selectedTagIds != null && selectedTagIds.size() > 0) {
            for(String id : selectedTagIds){
                s.append(id).append(",");
            }
            String tagstr = s.toString();
            tagstr = tagstr.substring(0,tagstr.length() -1);
            updateTag(tagstr);
        }else{
              updateTag(",");
        }

    }
    /**
     * 获取标签
     */
    public void loadTags() {
        // On result 1 with non-null data, the tag list replaces tags and is displayed. Any other
        // result is dropped without a message. Only a network failure shows a toast.
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("class_id", tagId + "");

        RequestParams rp = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/get_all_tag"),
                rp, new ApiResponseHandler(TagResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            TagResponse res = (TagResponse) response;
                            if (res.getData() != null) {
                                tags = res.getData();
                                showTags(tags);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }

    /**
     * 更新标签
     */
    public void updateTag(String tags) {
        // On result 1 it sets RESULT_OK and finishes. Any other result shows the server message
        // and finishes without setting a result, so the caller sees the default RESULT_CANCELED.
        // After a network failure the screen stays open for another try.
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("class_id", tagId + "");
        map.put("tag",tags);

        RequestParams rp = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/update_tag"),
                rp, new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            setResult(RESULT_OK,new Intent());
                            finish();
                        }else {
                            CommonUtils.showToast(response.getMsg());
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }
    /**
     *初始化控件
     */
    public void initView(){
        Intent i = getIntent();
        String tagtitle = i.getStringExtra("tagtitle");
        tagId = i.getIntExtra("tagid", 0);
        // The list from the caller is the one that gets edited. If the extra is absent an empty
        // list is used instead.
        selectedTagIds = i.getStringArrayListExtra("SelectedtagId");
        if (selectedTagIds == null) {
            selectedTagIds = new ArrayList<>();
        }
        ((TextView)findViewById(R.id.top_title)).setText(tagtitle);
        findViewById(R.id.toptag_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tagListView = (ListView) findViewById(R.id.listview_industry);
        tagListView = (ListView) findViewById(R.id.listview_tag);

        findViewById(R.id.toptag_save).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }
    /**
     *按钮触发方法
     */
    @Override
    public void onClick(View v) {
      
    	switch (v.getId()){
    		case R.id.toptag_back:
    			finish();
            break;
   		 	case R.id.toptag_save:
   		 		submitTags();
            break;
   		 	default:
            	break;
    	}
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion);
        // initView must run first, because the loadTags response calls showTags, which needs
        // tagListView and selectedTagIds already set.
        initView();
        loadTags();

    }

    /**
     *显示标签
     */
    public void showTags(final List<TagResponse.Tags> tagList){
        // Tags whose id appears in selectedTagIds get setClick(true) before the adapter is built.
        // The others keep whatever click state the response object carried.
        if (selectedTagIds != null && selectedTagIds.size() > 0) {
            for(TagResponse.Tags tag : tagList){
                for(String id : selectedTagIds){
                    if(String.valueOf(tag.getId()).equals(id)){
                        tag.setClick(true);
                        break;
                    }
                }
            }
        }


        tagAdapter = new TagAdapter(this,tagList);
        tagListView.setAdapter(tagAdapter);

        tagListView.setOnItemClickListener(DotOnItemClickListener
                .getDotOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This local shadows the tagId field; it is the tapped tag's id as a string, the
                // same form stored in selectedTagIds.
                String tagId = String.valueOf(tagList.get(position).getId());

                // Removing an id is always allowed. Adding is refused with a toast once 10 ids are
                // held; for example, with 10 selected, an eleventh unselected tap only shows the
                // message. Each change updates both the id list and the tag's click flag, then
                // refreshes the adapter.
                if(selectedTagIds.contains(tagId)){
                    selectedTagIds.remove(tagId);
                    tagList.get(position).setClick(false);
                    tagAdapter.notifyDataSetChanged();
                }else {
                    if(selectedTagIds.size() >= 10){
                        CommonUtils.showToast("最多添加10个标签");
                        return;
                    }
                    selectedTagIds.add(tagId);
                    tagList.get(position).setClick(true);
                    tagAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

}
