/*
 * Supplies the page variant inflated from fragment_my_boy on top of AbstractMyFragment. It adds an
 * ad strip, a VIP block and a wallet block, and builds a fixed six-entry menu grid. The top grid
 * takes the cached icon list passed in by the base class. onUserRoomUpdated fills the wallet
 * counts and the VIP tip from each user-info response. It also keeps the member object, whose jump
 * target is used when the VIP block is tapped.
 */
package com.zenroro.club.sv.my.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.Member;
import com.zenroro.club.sv.bean.MyAds;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.recyclerview.my.MyIcon;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.adapter.MyIconAdapter;
import com.zenroro.club.sv.my.view.MyAdLayout;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.settings.activity.HelpActivity;
import com.zenroro.club.sv.settings.activity.PnSettingsActivity;
import com.zenroro.club.sv.settings.activity.SettingsActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyBoyFragment extends AbstractMyFragment implements View.OnClickListener {

    private View vipLayout;
    private TextView vipTips;
    private View walletLayout;
    private TextView walletContent1;
    private TextView walletContent2;
    private TextView walletContent3;

    /**
     * Holds the member data from the last user-info response; it stays null until one arrives, and
     * a VIP tap does nothing while it is null.
     */
    private Member member;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static MyBoyFragment newInstance() {
        Bundle bundle = new Bundle();
        MyBoyFragment fragment = new MyBoyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_boy, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The ad layout must be bound here, because the base class calls setupIcons right after
        // initViews and setupIcons writes ads into it.
        adLayout = (MyAdLayout) view.findViewById(R.id.my_boy_ad_layout);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the shared header ids first; this switch adds the VIP and wallet
        // ids, which the base switch ignores.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.my_boy_vip_layout:{
                if (member != null)
                {
                    // The jump type and URL come from the server's member data, so the destination
                    // is set by the response.
                    JumpHelper.handleJump(new WeakReference<Context>(activityRef.get()), member.getUri_type(), member.getUri_url());
                }
            }
            break;
            case R.id.my_boy_wallet_layout:{
                Intent intent = new Intent(activityRef.get(), PayActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void setupViews(View view) {
        topListView = (RecyclerView) view.findViewById(R.id.my_boy_top_list_view);
        // The adapters receive the lists set by setupIcons, so that method must already have run.
        // topIcons may be null when no cached icons were found.
        topAdapter = new MyIconAdapter(activityRef.get(), topIcons, 0);
        setupRecyclerView(topListView, topAdapter, 0);

        vipLayout = view.findViewById(R.id.my_boy_vip_layout);
        vipTips = (TextView) view.findViewById(R.id.my_boy_vip_tips);
        vipLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        walletLayout = view.findViewById(R.id.my_boy_wallet_layout);
        walletContent1 = (TextView) view.findViewById(R.id.my_boy_wallet_content1);
        walletContent2 = (TextView) view.findViewById(R.id.my_boy_wallet_content2);
        walletContent3 = (TextView) view.findViewById(R.id.my_boy_wallet_content3);
        walletLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        otherListView = (RecyclerView) view.findViewById(R.id.my_boy_other_list_view);
        otherAdapter = new MyIconAdapter(activityRef.get(), otherIcons, 1);
        setupRecyclerView(otherListView, otherAdapter, 1);
    }

    @Override
    protected void setupIcons(List<MyIcon> icons, MyAds ads) {
        // The list is kept by reference, so the base class's task markers change these same
        // objects.
        topIcons = icons;
        // The ads are only set when they include at least one entry; otherwise the layout keeps
        // its default state.
        if (ads != null && ads.getList() != null && ads.getList().size() > 0) {
            adLayout.setAds(ads);
        }
        otherIcons = buildMenuIcons();
    }

    @Override
    protected void onUserRoomUpdated(ToUserRoomInfoResponse.ToUserRoom room) {
        if (room != null) {

            // Coin, gold and bean fill the three wallet slots in order.
            walletContent1.setText(String.valueOf(room.getCoin()));
            walletContent2.setText(String.valueOf(room.getGold()));
            walletContent3.setText(String.valueOf(room.getBean()));

            // The member is stored even when it is null, which turns the VIP tap into a no-op.
            member = room.getMember();
            // The tip text is replaced only when the content is non-empty, so a blank value keeps
            // the previous text. The content is rendered as HTML.
            if (member != null && !TextUtils.isEmpty(room.getMember().getContent())) {
                vipTips.setText(Html.fromHtml(room.getMember().getContent()));
            }
        }
    }

    /**
     * The intents are built with the activity from activityRef, so this must run after
     * initContentView has set that reference.
     */
    private List<MyIcon> buildMenuIcons() {
        List<MyIcon> menuList = new ArrayList<>();
        final MyIcon itemZ = new MyIcon();
        itemZ.setTitle("我的等级");
        itemZ.setResId(R.drawable.my_level);
        Intent intent = new Intent(activityRef.get(), H5WebViewActivity.class);
        intent.putExtra("title", "我的等级");
        // The page URL goes in the "hall_master_data" extra, alongside a title extra, for
        // H5WebViewActivity.
        intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/jump/mylevel"));
        itemZ.setIntent(intent);

        final MyIcon itemA = new MyIcon();
        itemA.setTitle("我的认证");
        itemA.setResId(R.drawable.my_verify);
        itemA.setIntent(new Intent(activityRef.get(), VerifyActivity.class));

        final MyIcon itemC = new MyIcon();
        itemC.setTitle("消息通知");
        itemC.setResId(R.drawable.my_msg);
        itemC.setIntent(new Intent(activityRef.get(), PnSettingsActivity.class));

        final MyIcon itemE = new MyIcon();
        itemE.setTitle("帮助与反馈");
        itemE.setResId(R.drawable.my_help);
        itemE.setIntent(new Intent(activityRef.get(), HelpActivity.class));

        final MyIcon itemF = new MyIcon();
        itemF.setTitle("设置");
        itemF.setResId(R.drawable.my_setup);
        itemF.setIntent(new Intent(activityRef.get(), SettingsActivity.class));

        final MyIcon itemG = new MyIcon();
        itemG.setTitle("公会入驻");
        itemG.setResId(R.drawable.my_gonghuiruzhu);
        Intent intent2 = new Intent(activityRef.get(), H5WebViewActivity.class);
        intent2.putExtra("title", "公会入驻");
        intent2.putExtra("hall_master_data", DomainConfig.vipUrl);
        itemG.setIntent(intent2);

        // The insertion order decides the positions: index 2 (itemC) is the entry that the base
        // class's refreshNotificationTip reaches as size-4, with six items.
        menuList.add(itemZ);
        menuList.add(itemA);
        menuList.add(itemC);
        menuList.add(itemE);
        menuList.add(itemF);
        menuList.add(itemG);
        return menuList;
    }

}
