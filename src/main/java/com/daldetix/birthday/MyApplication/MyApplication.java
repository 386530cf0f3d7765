/*
 * Sets up process-wide state when the app starts: the application context, a greenDAO session on
 * birthday.db, LitePal, the two lists of letter drawable ids, and a stored end time for the
 * new-user offer that is written once. Other code reads these through the static fields and
 * getContext, so they hold values only after onCreate has run.
 */
package com.daldetix.birthday.MyApplication;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.daldetix.birthday.bean.DaoMaster;
import com.daldetix.birthday.bean.DaoSession;

import org.litepal.LitePal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyApplication extends Application {
    /** Number of letter backgrounds; bg_index runs from 0 to LETTER_COUNT - 1. */
    private static final int LETTER_COUNT = 57;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static Context context;
    public static DaoSession daoSession;
    /** Small letter pictures and the big backgrounds, parallel: both are indexed by a wish's bg_index. */
    public static List<Integer> letters = new ArrayList<>();
    public static List<Integer> letters_big = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // DevOpenHelper drops and recreates every table when the schema version rises.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "birthday.db").getWritableDb()).newSession();
        LitePal.initialize(this);
        letters.clear();
        letters_big.clear();
        for (int i = 0; i < LETTER_COUNT; i++) {
            // getIdentifier returns 0 for a name with no drawable, so a missing picture leaves a 0
            // at its index instead of shifting the list.
            letters.add(getResources().getIdentifier("letter_" + i, "drawable", getPackageName()));
            letters_big.add(getResources().getIdentifier("letter_big_" + i, "drawable", getPackageName()));
        }
        // The new-user offer lasts a day from the first start: readers compare "now" with this date.
        SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
        if (!config.contains("installDate")) {
            // Written only once and cut to the hour: a first start at 14:30 stores the next day
            // with hour 14.
            String end = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date(System.currentTimeMillis() + DAY));
            config.edit().putString("installDate", end).apply();
        }
    }

    public static Context getContext() {
        return context;
    }
}
