/*
 * Static helpers over a private preferences file named "vip" that store the user's plan. The VIP
 * key holds the plan number written by setUserVip, and getVipState turns any positive value into
 * 1. The duration key is separate: only keepVipDuration writes it, and setUserVip leaves it
 * unchanged. compare_date orders two hour-precision time strings.
 */
package com.huawei.android.hms.agent.pay.vip;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldetix.birthday.MyApplication.MyApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The user's VIP plan (2 month, 3 season, 4 year), kept in the app's preferences. Only a
 * successful payment on the VIP page sets it.
 */
public class VipUtilsNew {
    private static final String DURATION = "duration";
    private static final String VIP = "vip";

    /**
     * Every call looks the file up again through the application context, so MyApplication must
     * have been created first.
     */
    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences("vip", Context.MODE_PRIVATE);
    }

    /** 1 for a VIP, 0 otherwise. */
    public static int getVipState() {
        // Any positive stored plan, 2, 3 or 4, counts as VIP. A missing key, or 0, does not.
        return preferences().getInt(VIP, 0) > 0 ? 1 : 0;
    }

    public static int getVipDuration() {
        return preferences().getInt(DURATION, 0);
    }

    public static void keepVipDuration(int duration) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences().edit().putInt(DURATION, duration).apply();
    }

    /** Makes the user a VIP with the plan just bought. */
    public static void setUserVip(int duration) {
        // After this call, getVipState returns 1 for any positive duration. Passing 0 makes the
        // user non-VIP again.
        preferences().edit().putInt(VIP, duration).apply();
    }

    /** Compares two "yyyy-MM-dd HH" times: 1 if the first is later, -1 if earlier, 0 if equal or unreadable. */
    public static int compare_date(String date1, String date2) {
        // A new formatter on each call, in the default locale; minutes and anything after the hour
        // in the input are not read.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            // Long.compare gives exactly -1, 0 or 1 for earlier, equal or later.
            return Long.compare(dt1.getTime(), dt2.getTime());
        } catch (Exception exception) {
            // A parse failure, including a null argument, returns 0, the same result as equal
            // times.
            return 0;
        }
    }
}
