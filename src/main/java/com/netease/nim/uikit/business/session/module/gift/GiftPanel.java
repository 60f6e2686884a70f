/*
 * Runs a two-tab gift panel. One tab pages through the gift list pushed by a gift repository, and
 * the other pages through the user's backpack fetched over HTTP. init must run first: it looks up
 * all the views inside the anchor, shows the gift tab, registers mGiftObserver and requests the
 * gift list, and onPause passes the same observer with false. Each list gets a GiftPagerAdapter
 * and a dot indicator, and item clicks are forwarded to the caller's OnItemClickListener as gift
 * or backpack clicks. The backpack is refetched when its tab opens, and backpackSelectPage keeps
 * its last page across reloads.
 */
package com.netease.nim.uikit.business.session.module.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.http.BackpackGetResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.gift.repo.GiftRepository2;
import com.zenroro.club.sv.service.EventCallback;
import com.zenroro.club.sv.service.ServiceLocator;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftPanel implements View.OnClickListener {
    
    private Context context;

    private View giftMenu,  backpackMenu, giftMenuLine, backpackMenuLine, backpackPointIcon;
    private TextView giftMenuText, backpackMenuText;
    // 显示选中的效果的圆点父节点
    private ViewGroup giftIndicator, backpackIndicator;
    // 所有礼物列表
    private ViewPager giftViewPager, backpackViewPager;
    // 礼物适配器
    private GiftPagerAdapter backpackAdapter;
    /**
     * Reused across backpack fetches, being cleared and refilled each time. It holds only
     * BackpackGet entries, which updateBackpack relies on when it casts.
     */
    private List<Gift> backpackList = new ArrayList<>();
    /**
     * Last selected backpack page. Only the page listener writes it, and only for the backpack
     * indicator.
     */
    private int backpackSelectPage;

    private OnItemClickListener onItemClickListener;

    /**
     * Every delivery rebuilds the whole gift pager from the new list.
     */
    private EventCallback<List<Gift>> mGiftObserver =  new EventCallback<List<Gift>>() {
        @Override
        public void onEvent(List<Gift> gifts) {
            initGiftPage(gifts);
        }
    };

    /**
     * Posts the auth parameters to the bag endpoint. A result of 1 rebuilds the backpack pages
     * with a listener that reports backpack clicks; any other result shows the server's message as
     * a toast.
     */
    private void getBackpackInfo() {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        RequestParams params = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/bag/get"), params, new ApiResponseHandler(BackpackGetResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (1 == response.getResult()) {
                    BackpackGetResponse backpackResponse = (BackpackGetResponse) response;
                    initBackpackPage(backpackResponse.getData(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onBackPackItemClick(parent, view, position);
                            }
                        }
                    });
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * A null or empty response leaves backpackList empty, which gives 0 pages, so the indicator is
     * hidden.
     */
    private void initBackpackPage(List<BackpackGetResponse.BackpackGet> actions, AdapterView.OnItemClickListener giftOnItemListener) {
        backpackList.clear();
        if (actions != null && actions.size() > 0) {
            backpackList.addAll(actions);
        }
        // A new adapter is built for each fetch, and its constructor copies backpackList.
        backpackAdapter = new GiftPagerAdapter(backpackViewPager, backpackList, giftOnItemListener);
        backpackViewPager.setAdapter(backpackAdapter);
        initPageListener(backpackIndicator, backpackAdapter.getCount(), backpackViewPager);
        backpackAdapter.notifyDataSetChanged();
        // Tries to return to the page the user was on before this reload.
        setBackpackShow();
    }

    private void initGiftPage(List<Gift> gifts) {
        GiftPagerAdapter adapter = new GiftPagerAdapter(giftViewPager, gifts, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onGiftItemClick(parent, view, position);
                }
            }
        });
        giftViewPager.setAdapter(adapter);
        initPageListener(giftIndicator, adapter.getCount(), giftViewPager);
    }

    /**
     * Replaces any earlier page listener and draws the dots for page 0 straight away.
     */
    private void initPageListener(final ViewGroup indicator, final int pagerCount, ViewPager pager) {
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Both pagers share this listener code, so the indicator's id tells backpack page
                // changes apart from gift page changes.
                if(indicator.getId() == R.id.im_backpack_bottom_indicator){
                    backpackSelectPage = position;
                }
                setIndicator(indicator, pagerCount, position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {}

        });
        setIndicator(indicator, pagerCount, 0);
    }

    private void setBackpackShow() {
        // After setIndicator the dot count is either the page count or 0 when there is at most one
        // page. So with 3 pages and 3 dots, or 1 page and 0 dots, the saved page is requested;
        // otherwise the pager goes to page 0.
        if(backpackIndicator.getChildCount() <= backpackAdapter.getCount()){
            backpackViewPager.setCurrentItem(backpackSelectPage);
        }else{
            backpackViewPager.setCurrentItem(0);
        }
    }

    /**
     * A count of 0 or 1 hides the indicator. Otherwise it draws one 4dp dot per page, marks the
     * current page with the dark drawable and gives every dot after the first a left margin of 15
     * pixels.
     */
    private void setIndicator(ViewGroup dotView, int count, int current) {
        if (count <= 1) {
            dotView.removeAllViews();
            dotView.setVisibility(View.GONE);
            return;
        }
        dotView.removeAllViews();
        dotView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params;
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(dotView.getContext());
            params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(4F), ScreenUtil.dip2px(4F));
            if (i != 0) {
                params.leftMargin = 15;
            }
            imageView.setLayoutParams(params);
            // Each dot's id is set to its page index.
            imageView.setId(i);
            if (i == current) {
                imageView.setBackgroundResource(R.drawable.shape_oval_333333);
            } else {
                imageView.setBackgroundResource(R.drawable.shape_oval_dddddd);
            }
            dotView.addView(imageView);
        }
    }
    
    /**
     * The fetch is asynchronous, so the backpack pager keeps its previous content until the reply
     * rebuilds it.
     */
    private void switchToBackpack(){
        getBackpackInfo();

        giftMenuLine.setVisibility(View.GONE);
        giftMenuText.setTextColor(context.getResources().getColor(R.color.gray_99));
        giftViewPager.setVisibility(View.GONE);
        giftIndicator.setVisibility(View.GONE);

        backpackMenuLine.setVisibility(View.VISIBLE);
        backpackMenuText.setTextColor(context.getResources().getColor(R.color.black_light_333333));
        backpackViewPager.setVisibility(View.VISIBLE);
        backpackIndicator.setVisibility(View.VISIBLE);
        
        // Clearing the stored flag means init will not show the backpack badge again.
        if(backpackPointIcon.getVisibility() == View.VISIBLE) {
            UserManager.getInstance().getPrefs().put("im_backpack_point", false);
            backpackPointIcon.setVisibility(View.GONE);
        }
    }

    private void switchToGift(){
        giftMenuLine.setVisibility(View.VISIBLE);
        giftMenuText.setTextColor(context.getResources().getColor(R.color.black_light_333333));
        giftViewPager.setVisibility(View.VISIBLE);
        giftIndicator.setVisibility(View.VISIBLE);

        backpackMenuLine.setVisibility(View.GONE);
        backpackMenuText.setTextColor(context.getResources().getColor(R.color.gray_99));
        backpackViewPager.setVisibility(View.GONE);
        backpackIndicator.setVisibility(View.GONE);
    }


    public void init(Context context, View anchor, OnItemClickListener listener) {
        this.context = context;
        this.onItemClickListener = listener;
        
        giftMenu = anchor.findViewById(R.id.im_gift_bottom_menu);
        giftMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        giftMenuLine = anchor.findViewById(R.id.im_gift_bottom_menu_line);
        giftMenuText = (TextView) anchor.findViewById(R.id.im_gift_bottom_menu_text);
        giftViewPager = (ViewPager) anchor.findViewById(R.id.im_gift_bottom_viewPager);
        giftIndicator = (ViewGroup) anchor.findViewById(R.id.im_gift_bottom_indicator);

        backpackMenu = anchor.findViewById(R.id.im_backpack_bottom_menu);
        backpackMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        backpackMenuLine = anchor.findViewById(R.id.im_backpack_bottom_menu_line);
        backpackMenuText = (TextView) anchor.findViewById(R.id.im_backpack_bottom_menu_text);
        backpackPointIcon = anchor.findViewById(R.id.im_backpack_bottom_menu_point);
        backpackViewPager = (ViewPager) anchor.findViewById(R.id.im_backpack_bottom_viewPager);
        backpackIndicator = (ViewGroup) anchor.findViewById(R.id.im_backpack_bottom_indicator);

        // The badge shows only when the user's gender value is 1 and the stored flag is still
        // true, which is its default before the backpack tab is first opened.
        if(UserManager.getInstance().getGender() == 1 && ((Boolean) UserManager.getInstance().getPrefs().get("im_backpack_point", true))) {
            backpackPointIcon.setVisibility(View.VISIBLE);
        }

        // The panel always starts on the gift tab.
        switchToGift();

        ServiceLocator.locate(GiftRepository2.class).observeImGiftReceipt(mGiftObserver, true);
        ServiceLocator.locate(GiftRepository2.class).requestImGift();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.im_gift_bottom_menu){
            switchToGift();
        }else if(id == R.id.im_backpack_bottom_menu){
            switchToBackpack();
        }
    }

    public void onPause() {
        ServiceLocator.locate(GiftRepository2.class).observeImGiftReceipt(mGiftObserver, false);
    }

    /**
     * Refetches only while the backpack tab is shown; opening that tab later fetches anyway.
     */
    public void updateBackpack() {
        if(backpackViewPager.getVisibility() == View.VISIBLE){
            getBackpackInfo();
        }
    }
    
    /**
     * Updates one entry's count in place. Each grid adapter shows these same objects, so notifying
     * the primary page's grid is enough to redraw the cell. It does nothing before the first
     * backpack load and changes only the first entry whose id matches.
     */
    public void updateBackpack(int backpackId, int giftNum){
        if(backpackAdapter == null){ return; }
        for(BackpackGetResponse.BackpackGet backpackGet: (List<BackpackGetResponse.BackpackGet>) (List) backpackList){
            if(backpackGet.getId() == backpackId){
                backpackGet.setNum(giftNum);
                ((BaseAdapter)((GridView)backpackAdapter.getPrimaryItem()).getAdapter()).notifyDataSetChanged();
                setBackpackShow();
                break;
            }
        }
    }
    
    /**
     * The position passed to either method is the index within the clicked page's grid, not within
     * the whole list, because each grid adapter holds only its page slice.
     */
    public interface OnItemClickListener {
        void onGiftItemClick(AdapterView<?> parent, View view, int position);
        void onBackPackItemClick(AdapterView<?> parent, View view, int position);
    }
}
