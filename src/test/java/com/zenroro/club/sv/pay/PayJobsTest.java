/*
 * Opens the wallet as user 10002 and follows its two record links. Each click on the wallet only
 * records a started intent. The test reads that intent with getNextStartedActivity and builds the
 * next screen from it by hand. The recharge list is expected to settle on one row, and the
 * withdrawal screen's title is checked.
 */
package com.zenroro.club.sv.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.pay.activity.PayDetailActivity;
import com.zenroro.club.sv.settings.activity.PresentDetailActivity;
import com.zenroro.club.sv.settings.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Only assigned inside the test by SignedIn.as, so tearDown relies on the test having signed
     * in.
     */
    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theWalletOpensTheRechargeRecordsListingThePaidRechargesAndTheWithdrawalRecords() {
        backend = SignedIn.as(10002);
        PayActivity wallet = Robolectric.buildActivity(PayActivity.class).setup().get();
        wallet.findViewById(R.id.pay_bottom_recharge_detail).performClick();
        PayDetailActivity activity = Robolectric.buildActivity(PayDetailActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.recharge_detail_list);
        // Waiting for exactly one child checks that a single recharge is listed. Its date and
        // pay-channel text are then read from that row.
        TestBackend.idleUntil(() -> list.getChildCount() == 1);

        View row = list.getChildAt(0);
        assertEquals("2026-12-01", ((TextView) row.findViewById(R.id.gold_detail_date)).getText().toString());
        assertEquals("支付宝", ((TextView) row.findViewById(R.id.gold_detail_balance)).getText().toString());

        wallet.findViewById(R.id.pay_bottom_present_detail).performClick();
        PresentDetailActivity withdrawals = Robolectric.buildActivity(PresentDetailActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        assertEquals("提现记录", ((TextView) withdrawals.findViewById(R.id.top_title)).getText().toString());
    }
}
