/*
 * Displays over the lock screen how much of an expected lifespan is left, refreshed every second.
 * A Timer thread computes the milliseconds until the birth date's month, day and time in the year
 * birth year plus AGE. It posts that figure, with the lifespan in years, as an UpdateDeathEvent.
 * The main-thread subscriber shows the remaining years, a rounded percentage and a matching
 * battery icon, and stores the milliseconds in DingZhiAdapter.diff. onDestroy unregisters and
 * cancels the timer.
 */
package com.daldetix.birthday.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.DingZhiAdapter;
import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.util.PreferenceUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockScreen2Activity extends AppCompatActivity {
    /**
     * Written by the timer thread on each tick; the display works from the event's copy instead.
     */
    Date deathDate = null;
    long diff = 0;
    private Timer timer;
    private TextView age;
    private TextView tv_life;
    private ImageView iv_dianchi;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the activity appear on top of the keyguard and dismiss a non-secure one.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock_screen2);
        // Registered before init() schedules its first tick with no delay, so the first event
        // already has a subscriber.
        EventBus.getDefault().register(this);
        initView();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        age = (TextView) findViewById(R.id.age);
        tv_life = (TextView) findViewById(R.id.tv_life);
        iv_dianchi = (ImageView) findViewById(R.id.iv_dianchi);
    }

    private void init() {
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // BIRTH_TIME must be "yyyy-MM-dd HH:mm:ss", whose first four characters are
                    // the year. With "1990-05-01 08:00:00" and AGE "80", end is 2070 and deathDate
                    // becomes 2070-05-01 08:00:00.
                    int start = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                    final int end = start + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));
                    deathDate = df.parse(end + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // Formatting and re-parsing drops the milliseconds of the current time, so
                    // diff is a whole number of seconds.
                    Date now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime() - now.getTime();
                    // end - start always equals the AGE value, which the subscriber uses as the
                    // base for the percentage.
                    EventBus.getDefault().post(new UpdateDeathEvent(diff + "", end - start));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000L);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event) {
        // ThreadMode.MAIN delivers this on the main thread, which the setText and setImageResource
        // calls below need.
        long millisLeft = Long.parseLong(event.millis);
        int year = event.year;
        // A shared static value, overwritten on every tick.
        DingZhiAdapter.diff = millisLeft;
        // millisLeft / 1000 is integer division and drops milliseconds. A year is taken as 365
        // days, so 31536000000 ms gives "1.00000000".
        String leftYear = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US)).format((millisLeft / 1000) * 1.0 / 60.0 / 60.0 / 24.0 / 365.0);
        age.setText(leftYear);
        // Locale.US keeps '.' as the decimal separator, so Float.parseFloat can read the string
        // back.
        float lYear = Float.parseFloat(leftYear);
        float leftYPercent = (lYear * 100.0f) / year;
        // Adding 0.5 before the cast rounds halves up: 40.25 years left of 80 gives 50.3125, then
        // 50.8125, then 50. Negative values truncate toward zero.
        int c = (int) (leftYPercent + 0.5f);
        String str = "你的余生电量：<big>" + c + "</big>%";
        tv_life.setText(Html.fromHtml(str));
        // Ten-point bands pick the icon: 10 or less, negatives included, gives icon 1; 11 to 20
        // gives icon 2; and so on up to icon 9 above 80. For example, c = 55 selects icon 6.
        if (c <= 10) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi1);
        } else if (c <= 20 && c > 10) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi2);
        } else if (c <= 30 && c > 20) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi3);
        } else if (c <= 40 && c > 30) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi4);
        } else if (c <= 50 && c > 40) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi5);
        } else if (c <= 60 && c > 50) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi6);
        } else if (c <= 70 && c > 60) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi7);
        } else if (c <= 80 && c > 70) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi8);
        } else if (c > 80) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi9);
        }
    }
}
