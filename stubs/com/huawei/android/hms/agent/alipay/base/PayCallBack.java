package com.huawei.android.hms.agent.alipay.base;

/** Stand-in for the Alipay payment module's callback: the outcome of one payment. */
public interface PayCallBack {
    void paySuccess();

    void payFailure(String message);
}
