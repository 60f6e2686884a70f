/*
 * Runs the app's recharge paths against the backend, with Alipay as the only pay mode and an
 * Alipay entry registered in the package manager. Each path that places an order is expected to
 * end in the cancel toast, with an unpaid order in settings.orders and no coins credited. The bean
 * exchange test checks balances instead, and the refused order test checks that no orders exist.
 * orders reads the backend's state at the moment of each call, so each assertion sees what the
 * backend holds then.
 */
package com.zenroro.club.sv.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenroro.club.sv.TestBackend;
import com.zenroro.club.sv.bean.pay.PayMode;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.pay.activity.PayDialogActivity;
import com.zenroro.club.sv.settings.SignedIn;
import com.zenroro.club.sv.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in with Alipay as the pay mode and an Alipay app on the device. */
    private JsonObject signedInWithAlipay(int uid) {
        backend = SignedIn.as(uid);
        UserManager.getInstance().setPayModes(Arrays.asList(PayMode.AliPay));
        // The resolve info is registered for a VIEW intent on the alipays scheme, so resolving
        // that intent finds an app to handle it.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.VIEW", Uri.parse("alipays://platformapi/startApp")), alipay);
        // The tests set up balances on this record and re-read it after each flow to see the
        // backend's changes.
        return backend.findUser("uid", String.valueOf(uid));
    }

    private JsonArray orders() {
        return backend.state.getAsJsonObject("settings").getAsJsonArray("orders");
    }

    @Test
    public void aRechargeMakesAnOrderThatStaysUnpaidWhenThePaymentIsCancelled() {
        JsonObject me = signedInWithAlipay(10001);
        int coins = me.get("coin").getAsInt();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        RecyclerView prices = activity.findViewById(R.id.pay_recyclerview);
        // More than one price row must be laid out before the first one is read and tapped.
        TestBackend.idleUntil(() -> prices.getChildCount() > 1);
        assertEquals("60能量", ((TextView) prices.getChildAt(0).findViewById(R.id.recharge_item_energy)).getText().toString());

        prices.getChildAt(0).performClick();
        SignedIn.awaitToast("取消支付");
        JsonObject order = orders().get(0).getAsJsonObject();
        // The first price row is 60 energy for 6. The order records both values and stays unpaid,
        // and the user's coin count is unchanged.
        assertEquals("6", order.get("total_fee").getAsString());
        assertEquals("60", order.get("coin").getAsString());
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals(coins, me.get("coin").getAsInt());
    }

    @Test
    public void aPackageAPageBuysThroughTheBridgeMakesAnOrderThatStaysUnpaidWhenCancelled() throws Exception {
        signedInWithAlipay(10001);
        H5WebViewActivity page = Robolectric.buildActivity(H5WebViewActivity.class,
                new Intent().putExtra("hall_master_data", backend.url() + "/event/royal")).setup().get();
        // A page's bridge call arrives on a background thread: 6 yuan by Alipay for package 1 of 60 energy.
        Thread bridge = new Thread(() -> page.pageJump("h5_member", "6|2|1|60"));
        // Joining means pageJump has returned before the test waits for the toast.
        bridge.start();
        bridge.join();

        SignedIn.awaitToast("取消支付");
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals("1", order.get("pbid").getAsString());
        assertEquals("unpaid", order.get("state").getAsString());
    }

    @Test
    public void beansAreExchangedForEnergyOnlyUpToTheBalance() {
        JsonObject me = signedInWithAlipay(10001);
        // Starting from 100 beans and 0 coins, 200 is refused and 40 is exchanged. That leaves 60
        // beans, 40 coins and an energy label of 40.
        me.addProperty("bean", 100);
        me.addProperty("coin", 0);
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("tab", 2)).setup().get();
        EditText amount = activity.findViewById(R.id.pay_convert_edittext);

        amount.setText("200");
        activity.findViewById(R.id.pay_convert_btn).performClick();
        SignedIn.awaitToast("甜豆不足");
        amount.setText("40");
        activity.findViewById(R.id.pay_convert_btn).performClick();
        SignedIn.awaitToast("兑换成功");

        assertEquals(60, me.get("bean").getAsInt());
        assertEquals(40, me.get("coin").getAsInt());
        assertEquals("40", ((TextView) activity.findViewById(R.id.pay_my_energy_num)).getText().toString());
    }

    @Test
    public void theQuickRechargeSheetOrdersItsButtonsPriceAndClosesUnpaid() {
        signedInWithAlipay(10002);
        // The from value 4 is expected to be passed through to the order's from field.
        PayDialogActivity sheet = Robolectric.buildActivity(PayDialogActivity.class, new Intent().putExtra("from", "4")).setup().get();
        TextView left = sheet.findViewById(R.id.dialog_pay_left_btn_money);
        // The left button showing its price means the sheet's prices have loaded before it is
        // tapped.
        TestBackend.idleUntil(() -> "6元".equals(left.getText().toString()));

        sheet.findViewById(R.id.dialog_pay_left_btn_menu).performClick();
        SignedIn.awaitToast("取消支付");
        assertTrue(sheet.isFinishing());
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals("4", order.get("from").getAsString());
        assertEquals("unpaid", order.get("state").getAsString());
    }

    @Test
    public void aRefusedOrderSaysWhyAndTheSheetCanOrderAgain() {
        signedInWithAlipay(10002);
        JsonObject pay = backend.state.getAsJsonObject("settings").getAsJsonObject("pay");
        // The sheet reads its prices while the rate is 12, and orders after the rate is set to 10.
        // The test expects the refusal toast for both taps and no orders key in settings.
        pay.addProperty("rate", 12);
        PayDialogActivity sheet = Robolectric.buildActivity(PayDialogActivity.class).setup().get();
        TextView left = sheet.findViewById(R.id.dialog_pay_left_btn_money);
        TestBackend.idleUntil(() -> "6元".equals(left.getText().toString()));
        pay.addProperty("rate", 10);

        sheet.findViewById(R.id.dialog_pay_left_btn_menu).performClick();
        SignedIn.awaitToast("充值金额有误");
        // Clearing the recorded toasts lets the second wait see a new refusal toast rather than
        // the first one.
        ShadowToast.reset();
        sheet.findViewById(R.id.dialog_pay_left_btn_menu).performClick();
        SignedIn.awaitToast("充值金额有误");
        assertTrue(!backend.state.getAsJsonObject("settings").has("orders"));
    }
}
