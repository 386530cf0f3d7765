package com.blankj.utilcode.util;

import com.daldetix.birthday.MyApplication.MyApplication;

/** Stand-in for utilcode's AppUtils (com.blankj:utilcode, not served here): the app's package name. */
public class AppUtils {
    public static String getAppPackageName() {
        return MyApplication.getContext().getPackageName();
    }
}
