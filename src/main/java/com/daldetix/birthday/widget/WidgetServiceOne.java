/*
 * Keeps a home-screen widget showing the years left until the stored birth time plus the stored
 * age, to eight decimals, refreshed every second. A Timer started in onCreate and each
 * onStartCommand both call updateUI, which builds fresh RemoteViews and pushes them to every
 * instance of the AppWidget provider through the static AppWidgetManager. START_STICKY asks the
 * system to recreate the service if it is killed, and onDestroy cancels the timer.
 */
package com.daldetix.birthday.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.daldetix.birthday.R;
import com.daldetix.birthday.util.PreferenceUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetServiceOne extends Service {
    /**
     * AppWidget sets these before it starts the service. A service that the system restarts
     * without it fills them itself.
     */
    public static Context context;
    public static RemoteViews remoteViews;
    public static AppWidgetManager appWidgetManager;
    /**
     * Its task runs on the Timer's own thread, so updateUI is called from that thread as well as
     * from the main thread through onStartCommand.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();

        if (context == null) {
            context = getApplicationContext();
            appWidgetManager = AppWidgetManager.getInstance(context);
        }

        //重复更新倒计时
        timer = new Timer();
        // A delay of 0 gives the first tick at once, then one every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateUI();
            }
        }, 0, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateUI();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stored birth times must match this pattern. SimpleDateFormat is not thread-safe, and it is
     * used only inside the synchronized updateUI.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Synchronized because the timer thread and the main thread can both call it at once.
     */
    private synchronized void updateUI() {
        // New views for each tick: reused views would gain one more text action every second.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget);

        try {
            String birthTime = PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT);
            // The year is the first four characters; for example "1990-05-01 08:00:00" gives 1990.
            int birthYear = Integer.parseInt(birthTime.substring(0, 4));

            // The age is stored as a string, so "80" gives an end year of 2070.
            int endYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));

            // Keeps everything after the year, so the parsed date is 2070-05-01 08:00:00.
            Date deathDate = df.parse(endYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
            // Formatting and then parsing drops milliseconds, so diff is a whole number of
            // seconds.
            Date now = df.parse(df.format(new Date()));
            long diff = deathDate.getTime() - now.getTime();// 这样得到的差值是毫秒级别

            DecimalFormat df2 = new DecimalFormat("#0.00000000");
            // diff/1000 is integer division, then it is divided into days and 365-day years;
            // 31,536,000,000 ms gives 365 days and "1.00000000". A past date gives a negative
            // value.
            String age = "" + df2.format(diff / 1000 / 60.0 / 60.0 / 24.0/365);

            remoteViews.setTextViewText(R.id.age111, age);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The update is pushed even after a failure.
        ComponentName componentName = new ComponentName(context, AppWidget.class);
        appWidgetManager.updateAppWidget(componentName, remoteViews);

        Log.i("test111","appWidgetManager.updateAppWidget(componentName, remoteViews);");
    }
}
