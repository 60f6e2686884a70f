/*
 * Builds the personal page variant that adds an income card and icon grids on top of the shared
 * logic in AbstractMyFragment. setupIcons fills the icon lists: the caller's top icons, a
 * six-entry wallet row and a four-entry settings row. setupViews hands those lists to three
 * MyIconAdapter grids. refresh requests the cash summary only when the stored gender is 2, and
 * showIncome lazily inflates one of two ViewStub layouts depending on the response.
 * onUserRoomUpdated adds or removes a seventh live-management icon in the wallet row, using the
 * list size to tell whether it is present.
 */
package com.zenroro.club.sv.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.MyAds;
import com.zenroro.club.sv.bean.http.MyCashResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.recyclerview.my.MyIcon;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.my.activity.LiveManageActivity;
import com.zenroro.club.sv.my.adapter.MyIconAdapter;
import com.zenroro.club.sv.my.view.MyAdLayout;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.settings.activity.GreetActivity;
import com.zenroro.club.sv.settings.activity.HelpActivity;
import com.zenroro.club.sv.settings.activity.PnSettingsActivity;
import com.zenroro.club.sv.settings.activity.SettingsActivity;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyGirlFragment extends AbstractMyFragment implements View.OnClickListener {

    /**
     * Tappable income card; its click opens the earnings web page.
     */
    private View incomeLayout;
    /**
     * Hint inside the income card, hidden on the first tap and recorded as false under the
     * my_income_tips preference.
     */
    private TextView incomeTipsView;
    /**
     * Stub for the single-figure layout, inflated on the first response whose yuan flag is 1.
     * singleIncomeContent stays null until then and marks whether it has been inflated, because a
     * ViewStub can be inflated only once.
     */
    private ViewStub singleIncomeStub;
    private ViewGroup singleIncomeContent;
    private TextView singleTodayText;
    private TextView singleYesterdayText;
    private TextView singleMonthText;
    /**
     * Stub for the bean/gold layout, used for any other yuan value; multiIncomeContent marks its
     * inflation, and the multi* text views stay null until inflateIncomeStub fills them.
     */
    private ViewStub multiIncomeStub;
    private ViewGroup multiIncomeContent;
    private TextView multiTodayBeanText;
    private TextView multiTodayGoldText;
    private TextView multiYesterdayBeanText;
    private TextView multiYesterdayGoldText;
    private TextView multiMonthBeanText;
    private TextView multiMonthGoldText;
    private TextView multiTipsText;

    /**
     * Wallet row shown in commonListView: six icons from createWalletIcons, plus a live-management
     * icon at index 6 while the user is a room master. onUserRoomUpdated reads sizes 6 and 7 to
     * know which state it is in, so changing the base count breaks that check.
     */
    private List<MyIcon> iconList;
    private MyIconAdapter iconAdapter;
    /**
     * Ad banner, bound in initViews and filled by setupIcons only when the ad list is non-empty.
     */
    private MyAdLayout adLayout2;
    private RecyclerView commonListView;

    /**
     * Builds the settings row in display order: notification settings, help, general settings,
     * then a web page at DomainConfig.vipUrl. Each entry carries an Intent built against the
     * current activity, and web entries pass the page address under the hall_master_data extra.
     */
    private List<MyIcon> createSettingIcons() {
        List<MyIcon> iconList = new ArrayList<>();

        MyIcon msgSettingIcon = new MyIcon();
        msgSettingIcon.setTitle("");
        msgSettingIcon.setResId(R.drawable.my_msg);
        Intent msgSettingIntent = new Intent(activityRef.get(), PnSettingsActivity.class);
        msgSettingIcon.setIntent(msgSettingIntent);

        MyIcon helpIcon = new MyIcon();
        helpIcon.setTitle("");
        helpIcon.setResId(R.drawable.my_help);
        Intent helpIntent = new Intent(activityRef.get(), HelpActivity.class);
        helpIcon.setIntent(helpIntent);

        MyIcon allSetIcon = new MyIcon();
        allSetIcon.setTitle("");
        allSetIcon.setResId(R.drawable.my_setup);
        Intent allSetIntent = new Intent(activityRef.get(), SettingsActivity.class);
        allSetIcon.setIntent(allSetIntent);

        MyIcon guildIcon = new MyIcon();
        guildIcon.setTitle("");
        guildIcon.setResId(R.drawable.my_gonghuiruzhu);
        Intent guildIntent = new Intent(activityRef.get(), H5WebViewActivity.class);
        guildIntent.putExtra("title", "");
        guildIntent.putExtra("hall_master_data", DomainConfig.vipUrl);
        guildIcon.setIntent(guildIntent);

        iconList.add(msgSettingIcon);
        iconList.add(helpIcon);
        iconList.add(allSetIcon);
        iconList.add(guildIcon);

        return iconList;
    }

    /**
     * No arguments are needed; the empty Bundle still gives the fragment non-null arguments.
     */
    public static MyGirlFragment newInstance() {
        Bundle bundle = new Bundle();
        MyGirlFragment fragment = new MyGirlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the six-icon wallet row in the order wallet, greeting, verification, level page, shop
     * page, noble page. The last three open H5WebViewActivity with server paths resolved through
     * DomainConfig.getApiUrl.
     */
    private List<MyIcon> createWalletIcons() {
        List<MyIcon> iconList = new ArrayList<>();

        MyIcon walletIcon = new MyIcon();
        walletIcon.setTitle("");
        walletIcon.setResId(R.drawable.my_wallet);
        Intent walletIntent = new Intent(activityRef.get(), PayActivity.class);
        walletIcon.setIntent(walletIntent);

        MyIcon greetIcon = new MyIcon();
        greetIcon.setTitle("");
        greetIcon.setResId(R.drawable.my_greet);
        Intent greetIntent = new Intent(activityRef.get(), GreetActivity.class);
        greetIcon.setIntent(greetIntent);

        MyIcon verifyIcon = new MyIcon();
        verifyIcon.setTitle("");
        verifyIcon.setResId(R.drawable.my_verify);
        Intent verifyIntent = new Intent(activityRef.get(), VerifyActivity.class);
        verifyIcon.setIntent(verifyIntent);

        MyIcon levelIcon = new MyIcon();
        levelIcon.setTitle("");
        levelIcon.setResId(R.drawable.my_level);
        Intent levelIntent = new Intent(activityRef.get(), H5WebViewActivity.class);
        levelIntent.putExtra("title", "");
        levelIntent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/jump/mylevel"));
        levelIcon.setIntent(levelIntent);

        MyIcon nounIcon = new MyIcon();
        nounIcon.setTitle("");
        nounIcon.setResId(R.drawable.my_noun);
        Intent nounIntent = new Intent(activityRef.get(), H5WebViewActivity.class);
        nounIntent.putExtra("title", "");
        // Only this entry passes showTop false and whiteBack true to the web page.
        nounIntent.putExtra("showTop", false);
        nounIntent.putExtra("whiteBack", true);
        nounIntent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/jump/magicmall"));
        nounIcon.setIntent(nounIntent);

        MyIcon nobleIcon = new MyIcon();
        nobleIcon.setTitle("");
        nobleIcon.setResId(R.drawable.my_noble);
        Intent nobleIntent = new Intent(activityRef.get(), H5WebViewActivity.class);
        nobleIntent.putExtra("title", "");
        nobleIntent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
        nobleIcon.setIntent(nobleIntent);

        iconList.add(walletIcon);
        iconList.add(greetIcon);
        iconList.add(verifyIcon);
        iconList.add(levelIcon);
        iconList.add(nounIcon);
        iconList.add(nobleIcon);
        return iconList;
    }

    /**
     * Posts the auth parameters to /user/mycash and passes a result of 1 with non-null data to
     * showIncome. A result of 1 with null data changes nothing, and any other result shows the
     * server's message.
     */
    private void loadIncome() {
        HashMap<String, String> params = CommonUtils.getAuthParams();

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/mycash"), new RequestParams(params), new ApiResponseHandler(MyCashResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // The failure toast is skipped once the host activity is gone, since getString
                // needs the fragment attached.
                if (null != activityRef && null != activityRef.get()) {
                    CommonUtils.showToast(getString(R.string.fail_to_net));
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    MyCashResponse myCashResponse = (MyCashResponse) response;
                    if (myCashResponse.getData() != null) {
                        MyCashResponse.MyCash data = myCashResponse.getData();
                        showIncome(data);
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // Base views are bound first; adLayout2 must be set before setupIcons, which uses it
        // without a null check.
        super.initViews(view);
        adLayout2 = view.findViewById(R.id.my_girl_ad_layout);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only the income card is handled here.
        super.onClick(v);
        if (v.getId() == R.id.my_girl_income_layout) {
            // The page address comes from the make_url preference and falls back to the
            // /event/make API path when that value is empty or absent.
            String url = (String) UserManager.getInstance().getPrefs().get("make_url", "");
            if (TextUtils.isEmpty(url)) {
                url = DomainConfig.getApiUrl("/event/make");
            }
            JumpHelper.openH5Page(activityRef.get(), "", url, false, false);
            // Acting only while the hint is visible limits the preference write to the first tap.
            if (incomeTipsView.getVisibility() == View.VISIBLE) {
                incomeTipsView.setVisibility(View.GONE);
                UserManager.getInstance().getPrefs().put("my_income_tips", false);
            }
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Income is requested only when the stored gender equals 2; otherwise the card is left as
        // it is.
        if (UserManager.getInstance().getGender() == 2) {
            loadIncome();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_girl, container, false);
    }

    @Override
    protected void setupViews(View rootView) {
        incomeLayout = rootView.findViewById(R.id.my_girl_income_layout);
        incomeTipsView = rootView.findViewById(R.id.my_girl_income_title_tips);
        singleIncomeStub = rootView.findViewById(R.id.my_girl_income_single_viewstub);
        multiIncomeStub = rootView.findViewById(R.id.my_girl_income_mul_viewstub);
        incomeLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        // Three grids: top icons with adapter mode 0, then the wallet and settings rows with mode
        // 1. Each adapter receives the list field as it stands when this runs.
        topListView = rootView.findViewById(R.id.my_girl_make_list_view);
        topAdapter = new MyIconAdapter(activityRef.get(), topIcons, 0);
        setupRecyclerView(topListView, topAdapter, 0);

        commonListView = rootView.findViewById(R.id.my_girl_common_list_view);
        iconAdapter = new MyIconAdapter(activityRef.get(), iconList, 1);
        setupRecyclerView(commonListView, iconAdapter, 1);

        otherListView = rootView.findViewById(R.id.my_girl_other_list_view);
        otherAdapter = new MyIconAdapter(activityRef.get(), otherIcons, 1);
        setupRecyclerView(otherListView, otherAdapter, 1);
    }

    @Override
    protected void setupIcons(List<MyIcon> middleIcons, MyAds myAds) {
        // The caller's icons become the top row. Ads are applied only when the list has at least
        // one entry, so a null or empty ad set leaves the banner unchanged.
        this.topIcons = middleIcons;
        if (myAds != null && myAds.getList() != null && myAds.getList().size() > 0) {
            adLayout2.setAds(myAds);
        }
        // Both rows are rebuilt as new lists on every call, which resets the wallet row to its six
        // base icons.
        iconList = createWalletIcons();
        otherIcons = createSettingIcons();
    }

    @Override
    protected void onUserRoomUpdated(ToUserRoomInfoResponse.ToUserRoom toUserRoom) {
        // A null room changes nothing. For a master (isMaster 1) the icon is added only at size
        // exactly 6, so repeated updates don't duplicate it; for anyone else it is removed only at
        // size 7. Example: size 6 with isMaster 1 becomes 7 with an insert notified at 6, and a
        // later isMaster 0 drops it back to 6.
        if (toUserRoom != null) {
            if (toUserRoom.getIsMaster() == 1) {
                // 主播
                if (iconList.size() == 6) {
                    MyIcon liveManageIcon = new MyIcon();
                    liveManageIcon.setTitle("");
                    liveManageIcon.setResId(R.drawable.my_live_manage);
                    Intent liveManageIntent = new Intent(activityRef.get(), LiveManageActivity.class);
                    liveManageIcon.setIntent(liveManageIntent);

                    iconList.add(liveManageIcon);
                    iconAdapter.notifyItemInserted(6);
                }
            } else {
                if (iconList.size() == 7) {
                    iconList.remove(6);
                    iconAdapter.notifyItemRemoved(6);
                }
            }
        }
    }

    /**
     * Picks the layout by the yuan flag. A value of 1 shows today, yesterday and month totals; any
     * other value shows bean/gold pairs plus the plain today total in the tips line. The other
     * layout is hidden only if it was ever inflated, and the chosen stub is inflated at most once,
     * since a second ViewStub.inflate throws. After inflation, setVisibility on a stub applies to
     * its inflated view.
     */
    private void showIncome(MyCashResponse.MyCash data) {
        // Null data leaves both layouts as they are.
        if (data != null) {
            if (data.getYuan() == 1) {
                if (multiIncomeContent != null) {
                    multiIncomeStub.setVisibility(View.GONE);
                }
                if (singleIncomeContent == null) {
                    inflateIncomeStub(singleIncomeStub, true);
                }
                singleIncomeStub.setVisibility(View.VISIBLE);
                singleTodayText.setText(String.valueOf(data.getToday()));
                singleYesterdayText.setText(String.valueOf(data.getYesterday()));
                singleMonthText.setText(String.valueOf(data.getMonth()));
            } else {
                if (singleIncomeContent != null) {
                    singleIncomeStub.setVisibility(View.GONE);
                }
                if (multiIncomeContent == null) {
                    inflateIncomeStub(multiIncomeStub, false);
                }
                multiIncomeStub.setVisibility(View.VISIBLE);
                multiTodayBeanText.setText(String.valueOf(data.getToday_bean()));
                multiTodayGoldText.setText(String.valueOf(data.getToday_gold()));
                multiYesterdayBeanText.setText(String.valueOf(data.getYesterday_bean()));
                multiYesterdayGoldText.setText(String.valueOf(data.getYesterday_gold()));
                multiMonthBeanText.setText(String.valueOf(data.getMonth_bean()));
                multiMonthGoldText.setText(String.valueOf(data.getMonth_gold()));
                multiTipsText.setText(String.valueOf("" + data.getToday() + ""));
            }

        }
    }

    /**
     * Inflates the given stub and caches its views in the single or multi field set chosen by
     * isSingle. The content field it assigns is what showIncome checks to avoid inflating again.
     */
    private void inflateIncomeStub(ViewStub stub, boolean isSingle) {
        ViewGroup view = (ViewGroup) stub.inflate();
        if (isSingle) {
            singleIncomeContent = view.findViewById(R.id.my_girl_income_single_content_layout);
            singleTodayText = view.findViewById(R.id.my_girl_income_content1);
            singleYesterdayText = view.findViewById(R.id.my_girl_income_content2);
            singleMonthText = view.findViewById(R.id.my_girl_income_content3);
        } else {
            multiIncomeContent = view.findViewById(R.id.my_girl_income_mul_layout);
            multiTodayBeanText = view.findViewById(R.id.my_girl_income_mul_content1_one);
            multiTodayGoldText = view.findViewById(R.id.my_girl_income_mul_content1_two);
            multiYesterdayBeanText = view.findViewById(R.id.my_girl_income_mul_content2_one);
            multiYesterdayGoldText = view.findViewById(R.id.my_girl_income_mul_content2_two);
            multiMonthBeanText = view.findViewById(R.id.my_girl_income_mul_content3_one);
            multiMonthGoldText = view.findViewById(R.id.my_girl_income_mul_content3_two);
            multiTipsText = view.findViewById(R.id.my_girl_income_mul_tips);
        }
    }
}
