/*
 * Callback that receives the chosen payment amount and, if any, the package behind it.
 */
package com.zenroro.club.sv.recharge;

import com.zenroro.club.sv.bean.http.pay.PayPkgResponse;

public interface PayPkgListener {
    void onPkgSelected(int payMoney, PayPkgResponse.PayPkg pkg);
}
