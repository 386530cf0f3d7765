/*
 * Counts down the rest of an expected lifespan once a second on a screen shown over the keyguard.
 * The timer task derives a target date from the stored birth time shifted forward by AGE years and
 * posts the remaining milliseconds as an UpdateDeathEvent. The subscriber, running on the main
 * thread, turns that into years with eight decimals, a rounded percentage of the lifespan and one
 * of nine battery images. Registration comes before the timer starts, and both are undone in
 * onDestroy.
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

public class LockScreen3Activity extends AppCompatActivity {
    Date deathDate = null;
    /**
     * Holds the latest difference computed on the timer thread; the screen itself reads the value
     * carried by the event.
     */
    long diff = 0;
    private Timer timer;
    private TextView age;
    private TextView tv_life;
    private ImageView iv_dianchi;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the window above the lock screen and dismisses a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock_screen3);
        // Must come before init(), whose first tick runs at once on the timer thread and posts
        // straight away.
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

        // Used only inside the timer task, on the timer's single thread.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // BIRTH_TIME is read as "yyyy-MM-dd HH:mm:ss". For example, "2000-01-01
                    // 00:00:00" with AGE "75" makes end 2075 and deathDate 2075-01-01 00:00:00.
                    int start = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                    final int end = start + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));
                    deathDate = df.parse(end + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // Round-tripping the current time through the format cuts it to whole seconds
                    // before subtracting.
                    Date now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime() - now.getTime();
                    // The millisecond count travels as a String and is parsed back with
                    // Long.parseLong by the subscriber; end - start is simply the AGE value.
                    EventBus.getDefault().post(new UpdateDeathEvent(diff + "", end - start));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000L);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event) {
        // Delivered on the main thread through ThreadMode.MAIN, so views can be updated here.
        long millisLeft = Long.parseLong(event.millis);
        int year = event.year;
        // Shared static field, replaced on every tick.
        DingZhiAdapter.diff = millisLeft;
        // millisLeft / 1000 is integer division, so sub-second parts are dropped before converting
        // with a 365-day year; 63072000000 ms shows "2.00000000". Locale.US fixes '.' as the
        // separator so the string can be parsed back below.
        String leftYear = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US)).format((millisLeft / 1000) * 1.0 / 60.0 / 60.0 / 24.0 / 365.0);
        age.setText(leftYear);
        float lYear = Float.parseFloat(leftYear);
        float leftYPercent = (lYear * 100.0f) / year;
        // Rounds half up by adding 0.5 before the cast: 9.6 becomes 10.1 and then 10, which picks
        // icon 1.
        int c = (int) (leftYPercent + 0.5f);
        String str = "你的余生电量：<big>" + c + "</big>%";
        tv_life.setText(Html.fromHtml(str));
        // Each band covers ten points, from 10 or less (negatives included) for icon 1 up to above
        // 80 for icon 9; 71 selects icon 8.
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
