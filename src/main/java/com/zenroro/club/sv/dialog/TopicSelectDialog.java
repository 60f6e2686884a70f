/*
 * Lets the user pick a conversation topic from a server list and send it to another user. Either
 * constructor stores the context, the target and the fromIm flag. initWindow then sets the layout
 * and builds the RecyclerView and its adapter before loadTopics fetches the list. Tapping a row
 * calls sendTopic with that topic's id. Success dismisses the dialog and tells the container, if
 * there is one; result 4 replaces the dialog with a ForbiddenTopicDialog; any other result shows
 * the server message as a toast. The refresh control reloads the list at any time.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.bean.http.TopicResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.business.session.module.Container;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.List;

/**
 * 选择话题Dialog
 */
public class TopicSelectDialog extends Dialog {

    /**
     * Used to inflate rows, to read the network-failure string and to open the forbidden-topic
     * dialog.
     */
    private Context context;
    /**
     * Recipient id used when no container is given; the IM constructor leaves it null.
     */
    private String targetUid;

    private TopicAdapter topicAdapter;

    /**
     * When true, both the load request and the send request carry from=im.
     */
    private boolean fromIm;
    /**
     * Set only by the IM constructor. When present it supplies the recipient account and is told
     * about a successful send.
     */
    private Container container;

    /**
     * Constructor for use inside an IM session, where the recipient comes from container.account.
     */
    public TopicSelectDialog(Context context, Container container, boolean fromIm) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.container = container;
        this.fromIm = fromIm;
        initWindow();
        loadTopics();
    }

    /**
     * Constructor for a known user id. The container stays null, so a successful send only
     * dismisses the dialog.
     */
    public TopicSelectDialog(Context context, String targetUid, boolean fromIm) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.targetUid = targetUid;
        this.fromIm = fromIm;
        initWindow();
        loadTopics();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_huati_select);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            initViews();
        }
    }

    private void initViews() {
        findViewById(R.id.dialog_avchat_huati_update).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTopics();
            }
        }));
        findViewById(R.id.dialog_avchat_huati_close_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        }));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dialog_avchat_huati_recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        topicAdapter = new TopicAdapter(context);
        recyclerView.setAdapter(topicAdapter);
    }

    /**
     * 加载话题
     */
    private void loadTopics() {
        // Posts to /social/topic/get and hands a non-empty list to the adapter, which replaces the
        // whole list. A result other than 1, or a null or empty list, shows the server message. A
        // network failure shows the fail_to_net string.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        if (fromIm) {
            params.put("from", "im");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/topic/get"), new RequestParams(params), new ApiResponseHandler(TopicResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    TopicResponse topicResponse = (TopicResponse) response;
                    if (topicResponse.getData() != null && topicResponse.getData().size() > 0) {
                        topicAdapter.setTopics(topicResponse.getData());
                    } else {
                        CommonUtils.showToast(response.getMsg());
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * 发送话题
     */
    private void sendTopic(int id) {
        // Sends the topic id as a string and the recipient as tuid, using container.account over
        // targetUid whenever a container exists.
        HashMap params = CommonUtils.getAuthParams();
        params.put("id", id + "");
        if (container != null) {
            params.put("tuid", container.account);
        } else {
            params.put("tuid", targetUid);
        }
        if (fromIm) {
            params.put("from", "im");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/topic/send"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {

                    dismiss();
                    if (container != null) {
                        container.proxy.sendMsgSuccess(true);
                    }
                } else if(response.getResult() == 4){
                    // Closes this picker and opens ForbiddenTopicDialog with the server message,
                    // which hides its text line if the message is null.
                    dismiss();
                    new ForbiddenTopicDialog(context,response.getMsg()).show();
                }else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private class TopicAdapter extends RecyclerView.Adapter<TopicViewHolder> {

        private LayoutInflater inflater;
        /**
         * Null until the first successful load; getItemCount treats null as zero rows.
         */
        private List<TopicResponse.Topic> topics;

        TopicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list itself rather than a copy and refreshes every row.
         */
        public void setTopics(List<TopicResponse.Topic> topics) {
            this.topics = topics;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (topics == null) return 0;
            return topics.size();
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.avchat_huati_item_layout, parent, false);
            TopicViewHolder topicViewHolder = new TopicViewHolder(view);
            topicViewHolder.topicText = (TextView) view.findViewById(R.id.avchat_huati_item_text);

            return topicViewHolder;
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position) {
            // Any exception while binding a row is logged instead of being thrown.
            try {
                final TopicResponse.Topic topic = topics.get(position);
                // The listener is set on every bind because a recycled holder may show a different
                // topic. Capturing the topic keeps the sent id in step with the shown text.
                holder.topicText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendTopic(topic.getId());
                    }
                }));
                holder.topicText.setText(topic.getTopic());
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
        }
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by onCreateViewHolder right after construction, not by the constructor.
         */
        TextView topicText;

        public TopicViewHolder(View itemView) {
            super(itemView);
        }
    }
}
