package com.huawei.android.hms.agent.alipay.base;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment service, which is not rebuilt here: every payment comes back
 * unpaid, unless a test has called succeedNextPayment() for the next one.
 */
public class AliPayCommonConfig {
    public static AliPayCommonConfig sharedCommonConfig = new AliPayCommonConfig();

    private boolean nextPaymentSucceeds;

    /** For tests only: lets the next payment succeed. */
    public void succeedNextPayment() {
        nextPaymentSucceeds = true;
    }

    /** Pays for plan {@code type} (2 month, 3 season, 4 year) at {@code price} yuan. */
    public void pay(String type, double price, Activity activity, PayCallBack callBack) {
        if (nextPaymentSucceeds) {
            nextPaymentSucceeds = false;
            callBack.paySuccess();
        } else {
            callBack.payFailure("：未支付");
        }
    }

    /** The new-user offer: the same payment at the offer's price. */
    public void newUserPay(boolean newUser, String type, double price, Activity activity, PayCallBack callBack) {
        pay(type, price, activity, callBack);
    }
}
