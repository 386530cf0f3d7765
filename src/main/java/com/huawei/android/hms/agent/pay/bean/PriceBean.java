/*
 * Holds three read-only prices with no setters. Each reads as 0.0 unless something else fills the
 * fields.
 */
package com.huawei.android.hms.agent.pay.bean;

/** One platform's VIP prices, in yuan, as the price configuration serves them. */
public class PriceBean {
    private double month;
    private double season;
    private double year;

    public double getMonth() {
        return month;
    }

    public double getSeason() {
        return season;
    }

    public double getYear() {
        return year;
    }
}
