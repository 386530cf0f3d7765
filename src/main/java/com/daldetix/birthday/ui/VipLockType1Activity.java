/*
 * Preview screen for one lock-screen style. It runs the same per-second countdown as the other
 * lock screens and, for VIP users, saves style 0 and starts LockService. onCreate binds the views
 * and starts a Timer whose ticks post UpdateDeathEvent. EventBus hands each event to
 * UpdateTimeEvent on the main thread, which refreshes the year count, percentage and battery
 * image. onResume copies the VIP state into the vip flag and button text, setLock acts on that
 * flag, and onDestroy stops the clock, unregisters and cancels the timer.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.DingZhiAdapter;
import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.service.LockService;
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

public class VipLockType1Activity extends NBaseActivity {

    private ClockView clockView;
    private TextView age;
    private TextView tv_life;
    private ImageView iv_dianchi;

    Date deathDate = null;
    long diff = 0;
    private Timer timer;
    private TextView tv_buy;
    /**
     * Set only in onResume, so setLock sees the state as of the last time the screen came forward.
     */
    boolean vip = false;
    ViewGroup bannerViewContainer;

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Cached after the first lookup and hidden whenever the VIP state is 1.
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        if (VipUtilsNew.getVipState() == 1) {
            bannerViewContainer.setVisibility(View.GONE);
        }
        return bannerViewContainer;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_type1);
        // Registered before init() starts the timer, so no early tick is posted without a
        // receiver.
        EventBus.getDefault().register(this);
        clockView = (ClockView) findViewById(R.id.clockView);
        age = (TextView) findViewById(R.id.age);
        tv_life = (TextView) findViewById(R.id.tv_life);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        iv_dianchi = (ImageView) findViewById(R.id.iv_dianchi);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so coming back from the purchase screen switches both the
        // button text and what setLock does.
        if (VipUtilsNew.getVipState() == 1) {
            vip = true;
            tv_buy.setText("设置锁屏");
        } else {
            vip = false;
            tv_buy.setText("购买VIP使用");
        }
    }
    @Override
    View getPopView() {
        return tv_life;
    }

    /**
     * Takes a View so it can serve as a layout onClick handler. VIP users get style 0 saved under
     * "type" in the "switch" preferences; commit() writes it synchronously before LockService is
     * started. Other users are sent to the purchase screen and this screen stays open.
     */
    public void setLock(View view) {
        if (vip) {
            SharedPreferences sp = getSharedPreferences("switch", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("type", 0);
            edit.commit();
            startService(new Intent(VipLockType1Activity.this, LockService.class));
            finish();
            Toast.makeText(this, "设置锁屏成功", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, ThisVipActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clockView.stopClock();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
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

                    // The year comes from the first four characters of the birth time, and the
                    // stored age is added to it: "2000-01-15 12:00:00" with "75" gives 2075.
                    int birthYear = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                    int deathYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));

                    // The suffix from index 4 carries month, day and time over, so the target is
                    // "2075-01-15 12:00:00".
                    deathDate = df.parse(deathYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // The round trip through df truncates to whole seconds.
                    Date now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime() - now.getTime();
                    EventBus.getDefault().post(new UpdateDeathEvent(diff + "", deathYear - birthYear));//更新内容

                } catch (ParseException e) {
                    // On a malformed stored date this tick posts nothing, and the next tick tries
                    // again.
                    e.printStackTrace();
                }
            }
        }, 0, 1000);
    }

    /**
     * Delivered on the main thread by EventBus, though posted from the timer thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event) {
        long millisLeft = Long.parseLong(event.millis);
        int year = event.year;
        DingZhiAdapter.diff = millisLeft;
        // Integer division to seconds, then 365-day years: 31,536,000,000 ms gives 1.00000000. The
        // US symbols guarantee a '.' separator that Float.parseFloat accepts.
        String leftYear = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US)).format((millisLeft / 1000) * 1.0 / 60 / 60 / 24 / 365);//剩余年限保留八位小数
        age.setText(leftYear);
        float lYear = Float.parseFloat(leftYear);
        // 20 years left of 80 gives 25.0, which becomes 25 after the +0.5 rounding.
        float leftYPercent = 100 * lYear / year;
        int c = (int) (leftYPercent + 0.5f);
        String str = "你的余生电量：<big>" + c + "</big>%";
        tv_life.setText(Html.fromHtml(str));
        // Each image covers ten points of percentage: 25 picks icon_dianchi3, values of 10 or less
        // (negatives included) use icon_dianchi1, and anything over 80 uses icon_dianchi9.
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

    /**
     * Public with a View parameter so a layout click can close the screen.
     */
    public void close(View view) {
        finish();
    }
}
