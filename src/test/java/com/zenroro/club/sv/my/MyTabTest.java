/*
 * Hosts the girl and boy "my" tab fragments in a bare activity and checks what they show from the
 * fake backend, then checks the tabs of the wallet detail screen. Each fragment test first changes
 * server data or the signed-in user, then marks the fragment visible and attaches it with
 * commitNow, before any view lookup. The wallet tests wait on adapter counts of RecyclerViews
 * inside the ViewPager, because the pages and their lists are filled asynchronously.
 */
package com.zenroro.club.sv.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonArray;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.base.ui.acitivity.EmptyActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.my.activity.AllDetailActivity;
import com.zenroro.club.sv.my.fragment.MyBoyFragment;
import com.zenroro.club.sv.my.fragment.MyGirlFragment;
import com.zenroro.club.sv.pay.activity.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

public class MyTabTest extends SignedInTest {

    @Test
    public void theGirlsMyTabShowsHerProfileCountsAndIncome() {
        // User 10002 following 10001 gives the signed-in user one fan, which is checked below as
        // "1".
        JsonArray follows = new JsonArray();
        follows.add(10001);
        user(10002).add("follows", follows);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyGirlFragment tab = MyGirlFragment.newInstance();
        // The visible hint is set before commitNow attaches the fragment, so the fragment is
        // already marked visible when its views are created synchronously.
        tab.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TextView nickname = host.findViewById(R.id.my_nickname);
        TestBackend.idleUntil(() -> "小花".contentEquals(nickname.getText()));

        assertEquals("1", ((TextView) host.findViewById(R.id.my_fans_text)).getText().toString());
        // The income view may not exist yet when the nickname arrives, so the wait checks for null
        // before reading its text.
        TestBackend.idleUntil(() -> host.findViewById(R.id.my_girl_income_mul_content1_one) != null
                && "520".contentEquals(((TextView) host.findViewById(R.id.my_girl_income_mul_content1_one)).getText()));
    }

    @Test
    public void theBoysMyTabShowsHisWalletWhichOpensRecharge() {
        // Switches the session to user 10002 before the boy tab is attached.
        signIn(10002, 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyBoyFragment tab = MyBoyFragment.newInstance();
        tab.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TextView coin = host.findViewById(R.id.my_boy_wallet_content1);
        // The shown coin count must match the server's coin value as a string.
        TestBackend.idleUntil(() -> user(10002).get("coin").getAsString().contentEquals(coin.getText()));

        host.findViewById(R.id.my_boy_wallet_layout).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerGenderOtherThanTheLocalOneEndsTheSession() {
        // Signs in as 10001, the user the girl-tab test shows, and then attaches the boy tab; the
        // expected outcome is a DefaultDialog instead of a filled profile.
        signIn(10001, 1);
        FragmentActivity host = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        MyBoyFragment tab = MyBoyFragment.newInstance();
        tab.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DefaultDialog && ShadowDialog.getLatestDialog().isShowing());

        ViewGroup message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_main);
        // The dialog's message is the last child of dialog_content_main, and the nickname stays
        // empty because the profile is never filled.
        assertEquals("登录已过期", ((TextView) message.getChildAt(message.getChildCount() - 1)).getText().toString());
        assertEquals("", ((TextView) host.findViewById(R.id.my_nickname)).getText().toString());
    }

    @Test
    public void theWalletListsEveryRecordThenOnlyTheSpending() {
        AllDetailActivity screen = open(AllDetailActivity.class, null);
        ViewPager pages = screen.findViewById(R.id.activity_all_detail_content_viewpager);
        // The pager may have no children yet, so the wait checks the child count before looking up
        // the first page's list, which must hold 3 records.
        TestBackend.idleUntil(() -> {
            RecyclerView list = pages.getChildCount() == 0 ? null : pages.getChildAt(0).findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });
        // After moving to tab 2, the ViewPager may keep neighbouring pages as children, so every
        // child is scanned for a list holding one item instead of assuming an index.
        pages.setCurrentItem(2);
        TestBackend.idleUntil(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                RecyclerView list = pages.getChildAt(i).findViewById(R.id.recycler_view);
                if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void herIncomeTabSumsEachDaysBeansAndGold() {
        // The tab is then found through its fragment's "type" argument "cash"; the one-element
        // array lets the lambda hand the list it found back out.
        AllDetailActivity screen = open(AllDetailActivity.class, null);
        ((ViewPager) screen.findViewById(R.id.activity_all_detail_content_viewpager)).setCurrentItem(3);
        RecyclerView[] days = {null};
        TestBackend.idleUntil(() -> {
            for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                if ("cash".equals(page.getArguments().getString("type")) && page.getView() != null) {
                    days[0] = page.getView().findViewById(R.id.recycler_view);
                }
            }
            return days[0] != null && days[0].getAdapter().getItemCount() == 2;
        });
        // Measuring and laying out by hand at 480x800 makes the RecyclerView create view holders
        // for positions 0 and 1, which would otherwise be null.
        days[0].measure(0, 0);
        days[0].layout(0, 0, 480, 800);

        String first = ((TextView) days[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.all_detail_item_value)).getText().toString();
        String second = ((TextView) days[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.all_detail_item_value)).getText().toString();
        // Compared as sets, so the order of the two day rows does not matter.
        assertEquals(Set.of("520甜豆", "99花币"), Set.of(first, second));
    }
}
