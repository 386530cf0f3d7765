package com.blankj.utilcode.util;

import android.widget.Toast;

import com.daldetix.birthday.MyApplication.MyApplication;

/** Stand-in for utilcode's ToastUtils: a short Toast of the text. */
public class ToastUtils {

    /**
     * Unlike utilcode, the toast is made on the calling thread rather than posted to the main
     * thread.
     */
    public static void showShort(CharSequence text) {
        Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
