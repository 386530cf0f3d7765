/*
 * Shows a live countdown of the time left until the stored birth date plus the stored age. It
 * shows that time as years with eight decimals and as a rounded percentage with a matching battery
 * image. A Timer started from onCreate recomputes the remaining milliseconds every second on its
 * own thread and posts them as an UpdateDeathEvent. EventBus delivers each event on the main
 * thread to UpdateTimeEvent, which updates the views and the static DingZhiAdapter.diff; onDestroy
 * unregisters and cancels the timer. The purchase row opens the VIP screen for a result, and this
 * screen closes when that returns RESULT_OK.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.DingZhiAdapter;
import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.util.PreferenceUtil;
import com.daldetix.birthday.view.ClockView;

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

public class SetLockScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private ClockView clockView;
    private TextView age;
    private TextView tv_life;
    private ImageView iv_dianchi;

    /**
     * Written from the timer thread on each tick; the handler works from the event's values, not
     * from these fields.
     */
    Date deathDate = null;
    long diff = 0;
    private Timer timer;
    private ImageView close;
    private LinearLayout ll_purchase;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock_screen);
        ImmersionBar.with(this).init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // Registered before init() so the first tick, scheduled with no delay, already has a
        // subscriber.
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
        clockView = (ClockView) findViewById(R.id.clockView);
        age = (TextView) findViewById(R.id.age);
        tv_life = (TextView) findViewById(R.id.tv_life);
        iv_dianchi = (ImageView) findViewById(R.id.iv_dianchi);
        close = (ImageView) findViewById(R.id.close);
        ll_purchase = (LinearLayout) findViewById(R.id.ll_purchase);
        ll_purchase.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    private void init() {
        clockView.circlePaint.setColor(Color.WHITE);
        clockView.numberPaint.setColor(Color.WHITE);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    // The first four characters of the stored birth time are the year, and
                    // deathYear adds the stored age: birth "1990-05-01 08:00:00" with age "80"
                    // gives 2070.
                    int birthYear = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                    int deathYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));

                    // Joining deathYear to the rest of the birth string from index 4 keeps the
                    // same month, day and time, e.g. "2070-05-01 08:00:00".
                    deathDate = df.parse(deathYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // Formatting and re-parsing the current time drops its milliseconds, so diff
                    // is a whole number of seconds.
                    Date now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime() - now.getTime();
                    // The year field is deathYear - birthYear, which is just the stored age.
                    EventBus.getDefault().post(new UpdateDeathEvent(diff + "", deathYear - birthYear));//更新内容

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, 0, 1000);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver here on the main thread, so the views can be changed
     * even though the event was posted from the timer thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event) {
        long millisLeft = Long.parseLong(event.millis);
        int year = event.year;
        DingZhiAdapter.diff = millisLeft;
        // Whole seconds over 365-day years: 1,576,800,000,000 ms becomes 1,576,800,000 s and then
        // 50.00000000. Locale.US keeps '.' as the separator so Float.parseFloat below can read the
        // text back.
        String leftYear = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US)).format((millisLeft / 1000) * 1.0 / 60 / 60 / 24 / 365);//剩余年限保留八位小数
        age.setText(leftYear);
        float lYear = Float.parseFloat(leftYear);
        // Share of the full span left: 50 of 80 years gives 62.5, and adding 0.5 before the int
        // cast rounds it to 63.
        float leftYPercent = 100 * lYear / year;
        int c = (int) (leftYPercent + 0.5f);
        String str = "你的余生电量：<big>" + c + "</big>%";
        tv_life.setText(Html.fromHtml(str));
        // Nine images in steps of ten percent: up to 10, including negative values once the date
        // has passed, uses the first, and above 80 uses the last; 63 picks icon_dianchi7.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.ll_purchase:
                Intent intent = new Intent(SetLockScreenActivity.this, ThisVipActivity.class);
                // Request code 10 is the one onActivityResult checks.
                startActivityForResult(intent, 10);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only after a successful result for this screen's own purchase request.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
