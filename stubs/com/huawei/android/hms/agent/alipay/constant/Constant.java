package com.huawei.android.hms.agent.alipay.constant;

/** Stand-in for the Alipay payment module's constants. */
public class Constant {
    /** The key of this platform's prices in the price configuration. */
    public static final String PLATFORM_ = "alipay";
}
