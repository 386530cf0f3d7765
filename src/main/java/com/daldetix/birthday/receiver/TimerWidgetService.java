package com.daldetix.birthday.receiver;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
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

/**
 * Every second, writes the age in years into the widget's age text. The provider sets the static
 * context and manager; a service that the system restarts without the provider fills them itself.
 */
public class TimerWidgetService extends Service {
    public static AppWidgetManager appWidgetManager;
    public static Context context;
    public static RemoteViews remoteViews;
    /**
     * "sheng" counts years since birth. "death" counts years left until the birthday in the year
     * birth year + AGE.
     */
    public static String DEATH_or_SHENG = "sheng";

    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Timer timer;

    public TimerWidgetService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // START_STICKY brings the service back after the system kills the process, without the
        // provider having set the static fields.
        if (context == null) {
            context = getApplicationContext();
            appWidgetManager = AppWidgetManager.getInstance(context);
        }

        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                updateUI();
            }
        };

        // First tick runs immediately, then every 1000 ms on the timer's thread.
        timer.schedule(task, 0, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateUI();
        // The system restarts the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    private synchronized void updateUI() {
        // New views for each tick: reused views would gain one more text action every second.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.my_app_widget_provider);
        if (DEATH_or_SHENG.equals("sheng")) {
            try {
                // Formatting and then parsing drops the milliseconds, so both dates compare at
                // whole seconds.
                Date now = df.parse(df.format(new Date()));
                // The stored birth time must match yyyy-MM-dd HH:mm:ss. Otherwise a ParseException
                // leaves the age text unchanged.
                Date birthDate = df.parse(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT));
                long diff = now.getTime() - birthDate.getTime();  //这样得到的差值是毫秒级别
                // diff / 1000 truncates to whole seconds before the double math, and a year counts
                // as 365 days. Example: 31536000000 ms gives 31536000 s, which gives 1.00000000.
                String age = "" + new DecimalFormat("#0.00000000").format(diff / 1000 * 1.0 / 60 / 60 / 24 / 365);
                remoteViews.setTextViewText(R.id.age, age);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (DEATH_or_SHENG.equals("death")) {
            try {
                // The first four characters are the year. substring(4) keeps "-MM-dd HH:mm:ss".
                // Example: 1990-05-01 00:00:00 with AGE 80 gives 2070-05-01 00:00:00.
                int birthYear = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                int deathYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));
                Date deathDate = df.parse(deathYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                Date now = df.parse(df.format(new Date()));
                // This becomes negative once that date has passed.
                long diff = deathDate.getTime() - now.getTime();  //这样得到的差值是毫秒级别
                String age = "" + new DecimalFormat("#0.00000000").format(diff / 1000 * 1.0 / 60 / 60 / 24 / 365);
                remoteViews.setTextViewText(R.id.age, age);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        ComponentName componentName = new ComponentName(context, MyAppWidgetProvider.class);
        // A partial update changes only the age text, and keeps the taps, colours, icons and wish
        // that the provider set.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }

}
