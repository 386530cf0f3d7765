/*
 * Keeps a per-second countdown of the rest of an expected lifespan on a screen that appears over
 * the keyguard, and spins one image slowly. A Timer thread works out the milliseconds until the
 * birth date falls in the year birth year plus AGE, and posts them with the lifespan as an
 * UpdateDeathEvent. On the main thread the subscriber shows the remaining years, a rounded
 * percentage and a battery image, and copies the milliseconds into DingZhiAdapter.diff. The
 * rotation is started once in init and runs apart from the timer ticks.
 */
package com.daldetix.birthday.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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

public class LockScreen4Activity extends AppCompatActivity {
    Date deathDate = null;
    /**
     * Set on the timer thread each tick; the display uses the value passed in the event.
     */
    long diff = 0;
    private Timer timer;
    private TextView age;
    private TextView tv_life;
    /**
     * Kept as a field; set up and started at the end of init().
     */
    RotateAnimation rotate;
    private ImageView iv_dianchi;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Shows the window over the lock screen and dismisses a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock_screen4);
        // Registered ahead of init(), since the timer's first run has zero delay and posts
        // immediately.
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
        // Only the timer task uses this formatter, always from the timer's own thread.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // BIRTH_TIME is read as "yyyy-MM-dd HH:mm:ss". For example, "1985-10-20
                    // 12:30:00" with AGE "90" gives end 2075 and deathDate 2075-10-20 12:30:00.
                    int start = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                    final int end = start + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));
                    deathDate = df.parse(end + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // Formatting and parsing the current time again strips its milliseconds, so
                    // the difference is in whole seconds.
                    Date now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime() - now.getTime();
                    // The lifespan sent as end - start equals the AGE value; the milliseconds are
                    // sent as a String and parsed back by the subscriber.
                    EventBus.getDefault().post(new UpdateDeathEvent(diff + "", end - start));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000L);

        ImageView iv_ren = (ImageView) findViewById(R.id.iv_ren);
        // The pivot is the centre of the view itself, so the image spins in place.
        rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//参数：- 开始的旋转角度；- 结束的旋转角度；- x坐标的伸缩模式；- x坐标的伸缩值；- y坐标的伸缩模式；- y坐标的伸缩值。
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运行
        rotate.setInterpolator(lin);
        rotate.setRepeatMode(Animation.RESTART);//设置重复模式
        rotate.setRepeatCount(RotateAnimation.INFINITE);//设置重复次数
        // One full turn every 60 seconds at constant speed, restarting from 0 degrees without end.
        rotate.setDuration(60000);//设置动画持续时间
        iv_ren.startAnimation(rotate);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN, which the view updates here need.
        long millisLeft = Long.parseLong(event.millis);
        int year = event.year;
        // Static field shared with DingZhiAdapter, overwritten on every tick.
        DingZhiAdapter.diff = millisLeft;
        // Seconds are found by integer division and then divided by a 365-day year; 15768000000
        // ms, half of such a year, formats as "0.50000000".
        String leftYear = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US)).format((millisLeft / 1000) * 1.0 / 60.0 / 60.0 / 24.0 / 365.0);
        age.setText(leftYear);
        // The Locale.US symbols give a '.' separator, which Float.parseFloat needs to read the
        // string back.
        float lYear = Float.parseFloat(leftYear);
        float leftYPercent = (lYear * 100.0f) / year;
        // Rounds half up by adding 0.5 before truncating: 30.5 becomes 31, and a negative
        // percentage truncates toward zero.
        int c = (int) (leftYPercent + 0.5f);
        String str = "你的余生电量：<big>" + c + "</big>%";
        tv_life.setText(Html.fromHtml(str));
        // Bands of ten points choose the image: 10 or less, negatives included, is icon 1, and
        // above 80 is icon 9; c = 45 selects icon 5.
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
