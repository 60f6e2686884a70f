/*
 * Shows one topic's header with three content tabs (hot dynamics, latest dynamics and videos) and
 * a matching publish button for each tab. onCreate first fills the header from the launch intent,
 * then loadDetail fetches the topic. Only a successful response builds the tabs through setupTabs,
 * selecting the server-chosen tab, and then refreshes the header. The content pager drives three
 * followers: the HeaderViewPager's scrollable container, the bottom button pager that scrolls in
 * step pixel by pixel, and the MagicIndicator titles. pages and tabTitles share one index order,
 * and the pager adapter, bottom buttons, title clicks and result forwarding all rely on it.
 */
package com.zenroro.club.sv.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPager;
import com.zenroro.club.sv.bean.http.topic.TopicDetailResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.zenroro.club.sv.circle.PublishGate;
import com.zenroro.club.sv.hall.fragment.HeaderScrollTabFragment;
import com.zenroro.club.sv.topic.TopicDynamicFragment;
import com.zenroro.club.sv.topic.TopicVideoFragment;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.shortvideo.launcher.VideoShowRecordLauncher;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleBoldNormalTransitionPagerTitleView;

/**
 * 话题详情Activity，包括话题相关的动态、小视频、发布动态、发布小视频等
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launch intent and passed to the detail request, to every page fragment and to
     * both publish actions.
     */
    private String topicId;
    /**
     * These two swap opacity as the header collapses: the title row fades in while the back button
     * fades out.
     */
    private View backButton,titleLayout;
    private ViewPager bottomPager,contentPager;
    private HeaderViewPager headerPager;
    /**
     * Fragments in tab order: 0 hot, 1 latest, 2 video. setupTabs fills it, and the pager adapter
     * and the header scroll container read from it.
     */
    private List<HeaderScrollTabFragment> pages = new ArrayList<>();
    private TextView headerTitle,attendCount,contentText,collapsedTitle;
    private SimpleDraweeView bgImage;
    /**
     * Tab labels, index-aligned with pages. The field is null until setupTabs runs, which is why
     * bindIndicator's getCount reports zero in that case.
     */
    protected List<String> tabTitles;

    /**
     * 拉取话题详情信息
     */
    private void loadDetail(){
        Map<String,String> params = CommonUtils.getAuthParams();
        params.put("topic_id",topicId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/topic/get"), new RequestParams(params), new ApiResponseHandler(TopicDetailResponse.class) {
            @Override
            public void onFailure(Throwable exception) {
                // On failure only a toast appears; the tabs are not built and the header keeps the
                // values from the intent.
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                TopicDetailResponse res = (TopicDetailResponse)response;
                if(res.getResult() ==1 && res.getData()!=null){
                    int pos = res.getData().getTab();
                    // The server tab is 1-based, so 1..3 map to pages 0..2. A value of 0 or less
                    // selects the video page (2). Values above 3 also select the video page.
                    pos = pos > 0 && pos <= 3 ? pos - 1 : 2;
                    // Tabs are built before showInfo replaces the intent-supplied header with the
                    // server values.
                    setupTabs(pos);
                    showInfo(res.getData().getName(),res.getData().getDesc(),res.getData().getAttend(),res.getData().getBg());
                }else{
                    CommonUtils.showToast(res.getMsg());
                }
            }
        } );
    }

    /**
     * 设置Tab的viewpager
     */
    private void setupTabs(int position) {
        // Titles and fragments are added in the same order, so index i means the same tab in every
        // structure.
        tabTitles = new ArrayList<>();
        tabTitles.add( "热门");
        tabTitles.add("最新");
        tabTitles.add("小视频");
        pages.add(TopicDynamicFragment.newInstance(topicId, true));
        pages.add(TopicDynamicFragment.newInstance(topicId, false));
        pages.add(TopicVideoFragment.newInstance(topicId));
        contentPager = findViewById(R.id.topic_detail_viewpager);
        TopicPagerAdapter topicPagerAdapter = new TopicPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(topicPagerAdapter);
        // A limit of 2 keeps both neighbours of any page alive, so all three tabs stay created.
        contentPager.setOffscreenPageLimit(2);

        headerPager = findViewById(R.id.topic_detail_parent);
        // The header pager scrolls with the current page's content; the listener below updates
        // this on every page change.
        headerPager.setCurrentScrollableContainer(pages.get(position));
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                headerPager.setCurrentScrollableContainer(pages.get(i));
            }
        });

        headerPager.setOnScrollListener(new HeaderViewPager.OnHeaderScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Fraction of the header collapse: currentY 150 of maxY 300 gives 0.5, so the
                // title and the back button are each half visible. At 1.0 or above, the title is
                // opaque and the back button is hidden.
                float offset = 1.0f * currentY / maxY;
                if (offset >= 1.0f) {
                    titleLayout.setAlpha(1.0f);
                    backButton.setAlpha(0f);
                } else {
                    titleLayout.setAlpha(offset);
                    backButton.setAlpha(1f - offset);
                }
            }
        });

        //设置底部
        bottomPager = findViewById(R.id.topic_bottom_btn_viewpager);
        ArrayList<View> list = new ArrayList<View>();
        // One button view per tab: indexes 0 and 1 publish a dynamic and index 2 records a video.
        list.add(createBottomButton(0));
        list.add(createBottomButton(1));
        list.add(createBottomButton(2));
        ViewPagerAdapter adapter = new ViewPagerAdapter(list);
        bottomPager.setAdapter(adapter);
        // 底部按钮页随内容页同步滚动
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last selected content page, applied to the bottom pager once scrolling settles.
            private int currentPosition;

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                // For example, with width 1080, page 1 at offset 0.5 gives 1620.
                int code = (int)((page + positionOffset) * bottomPager.getWidth());
                // Skips scrollTo when the bottom pager is already at the target offset.
                if(bottomPager.getScrollX() !=code) {
                    bottomPager.scrollTo(code, 0);
                }
            }

            @Override
            public void onPageSelected(int position) {
                this.currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state; setting the item there brings the bottom
                // pager's selected item in line with the pixel scroll done above.
                if (state == 0) {
                    bottomPager.setCurrentItem(this.currentPosition);
                }
            }
        });

        // Both pagers and the indicator start on the server-chosen tab.
        contentPager.setCurrentItem(position);
        bottomPager.setCurrentItem(position);
        MagicIndicator headerIndicator = findViewById(R.id.topic_detail_content_title_layout);
        bindIndicator(contentPager, headerIndicator, position);
    }

    /**
     * 初始化View
     */
    public void initView(){
        titleLayout = findViewById(R.id.topic_detail_title_layout);
        backButton = findViewById(R.id.topic_detail_back);
        collapsedTitle = findViewById(R.id.topic_detail_title2);
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        headerTitle = findViewById(R.id.topic_detail_title);
        attendCount = findViewById(R.id.topic_detail_attend);
        contentText = findViewById(R.id.topic_detail_content);
        bgImage = findViewById(R.id.topic_detail_bg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode!=RESULT_OK){
            return;
        }
        if(data == null)
            return;
        switch (requestCode){
            // For request code 101 with an OK result and data, the intent goes to both dynamic
            // pages so hot and latest apply the same update; the video page is left alone.
            case 101:
                ((TopicDynamicFragment) pages.get(0)).updateDynamicFromIntent(data);
                ((TopicDynamicFragment) pages.get(1)).updateDynamicFromIntent(data);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.topic_detail_back){
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail_layout);
        Intent intent = getIntent();
        // These keys match the ones written by start.
        topicId = getIntent().getStringExtra("topic_id");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String attend = intent.getStringExtra("attend");
        String img = intent.getStringExtra("img");
        initView();
        // The header shows the caller's values at once; loadDetail later replaces them and builds
        // the tabs.
        showInfo(title,content,attend,img);
        loadDetail();
    }

    private View createBottomButton(int position){
        View view = LayoutInflater.from(this).inflate(R.layout.topic_bottom_btn_layout,null,false);
        View btn = view.findViewById(R.id.topic_detail_public);
        ImageView imageView =  view.findViewById(R.id.topic_detail_public_icon);
        TextView textView =  view.findViewById(R.id.topic_detail_public_content);
        // Positions 0 and 1, the two dynamic tabs, publish with this topic; position 2 asks for
        // recording permission and records a video for it.
        if(position < 2){
            imageView.setImageResource(R.drawable.topic_public_dynamic);
            textView.setText("我要参加");
            btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishGate.publishWithTopic(TopicDetailActivity.this,topicId);
                }
            }));
        }else{
            imageView.setImageResource(R.drawable.topic_public_video);
            textView.setText("发布视频");
            btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoShowRecordLauncher.requestPermissionAndRecord(TopicDetailActivity.this,topicId);
                }
            }));
        }
        return view;
    }

    /**
     * Launches the detail page with the topic id and the header values that onCreate shows before
     * the request returns.
     */
    public static void start(Context context, String topicId, String title, String content, String attend, String img) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("attend",attend);
        intent.putExtra("img",img);
        context.startActivity(intent);
    }


    //设置headerIndicator
    private void bindIndicator(final ViewPager viewPager, MagicIndicator headerIndicator, final int position) {
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Zero titles before setupTabs has run, so the navigator shows nothing.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ScaleBoldNormalTransitionPagerTitleView simplePagerTitleView = new ScaleBoldNormalTransitionPagerTitleView(context);
                simplePagerTitleView.setPadding(ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(10), 0);
                // Unselected titles scale to 16dp/20dp, which is 0.8 of the selected size.
                simplePagerTitleView.setMinScale(ScreenUtil.dip2px(16) / (float) ScreenUtil.dip2px(20));

                simplePagerTitleView.setText(tabTitles.get(index));
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.gray_99));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.black_light_333333));
                simplePagerTitleView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A title tap moves the content pager and also sets the bottom pager
                        // directly, on top of the scroll sync.
                        viewPager.setCurrentItem(index);
                        bottomPager.setCurrentItem(index);
                    }
                }));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dip2px(3.5f));
                indicator.setLineWidth(ScreenUtil.dip2px(9));
                indicator.setRoundRadius(ScreenUtil.dip2px(3.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // With a single tab, the line indicator is drawn transparent.
                if (getCount() == 1) {
                    indicator.setColors(getResources().getColor(R.color.transparent));
                } else {
                    indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                }
                return indicator;
            }
        });
        headerIndicator.setNavigator(navigator);
        // Links the indicator to the pager's scrolls and selections; the explicit onPageSelected
        // then highlights the starting tab.
        ViewPagerHelper.bind(headerIndicator, viewPager);
        headerIndicator.onPageSelected(position);
    }



    private void showInfo(String title,String content,String attend,String img){
        // An empty title clears both header titles instead of showing a lone #.
        if(!TextUtils.isEmpty(title)){
            headerTitle.setText("#" + title);
            collapsedTitle.setText("#" + title);
        }else{
            headerTitle.setText("");
            collapsedTitle.setText("");
        }
        // Content, attend count and background image are set exactly as given.
        contentText.setText(content);
        attendCount.setText(attend);
        ImageLoader.loadImage(bgImage,img);
    }

    private class TopicPagerAdapter extends FragmentPagerAdapter {
        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Returns the stored fragment, so each tab keeps a single instance.
            return (Fragment) pages.get(position);
        }
        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * The base method is not called, so the detach it would perform on pages leaving the
         * offscreen range is skipped.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面，保留已创建的Fragment
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same index order as pages.
            return tabTitles.get(position);
        }
    }
}
