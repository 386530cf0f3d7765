/*
 * Second lock-screen style preview, built on ClockView2 and BaseActivity, that saves style 1 for
 * VIP users before starting LockService. onCreate registers with EventBus, binds the views and
 * starts a one-second Timer that computes the milliseconds until the stored birth date plus the
 * stored age. Each tick posts an UpdateDeathEvent that UpdateTimeEvent handles on the main thread
 * to refresh the years, percentage and battery image, logging the raw value on the way. onResume
 * keeps the vip flag and button text current for setLock. onDestroy unregisters and cancels the
 * timer.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.cysano.common.base.BaseActivity;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.DingZhiAdapter;
import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.service.LockService;
import com.daldetix.birthday.util.PreferenceUtil;
import com.daldetix.birthday.view.ClockView2;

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

public class VipLockType2Activity extends BaseActivity {

    private ClockView2 clockView;
    private TextView age;
    private TextView tv_life;
    private ImageView iv_dianchi;

    Date deathDate = null;
    long diff = 0;
    private Timer timer;
    private TextView tv_buy;
    boolean vip = false;
    ViewGroup bannerViewContainer;

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Cached on first use and hidden when the VIP state is 1.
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
        setContentView(R.layout.activity_lock_type2);
        EventBus.getDefault().register(this);
        clockView = (ClockView2) findViewById(R.id.clockView);
        age = (TextView) findViewById(R.id.age);
        tv_life = (TextView) findViewById(R.id.tv_life);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        iv_dianchi = (ImageView) findViewById(R.id.iv_dianchi);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so a purchase made on the VIP screen takes effect when the
        // user comes back.
        if (VipUtilsNew.getVipState() == 1) {
            vip = true;
            tv_buy.setText("设置锁屏");
        } else {
            vip = false;
            tv_buy.setText("购买VIP使用");
        }
    }

    /**
     * Layout click handler. With VIP, style 1 is committed under "type" in "switch" before
     * LockService starts, so the saved style is on disk first. Without VIP, the purchase screen
     * opens and this one stays.
     */
    public void setLock(View view) {
        if (vip) {
            SharedPreferences sp = getSharedPreferences("switch", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("type", 1);
            edit.commit();
            startService(new Intent(VipLockType2Activity.this, LockService.class));
            finish();
            Toast.makeText(this, "设置锁屏成功", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(this, ThisVipActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    private void init() {
        // Unlike style 1, no clock paint colors are set here.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    // Year from the first four characters of the birth time plus the stored age:
                    // "1985-10-03 06:30:00" with "90" gives 2075.
                    int birthYear = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                    int deathYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));

                    // Appending the birth string from index 4 yields "2075-10-03 06:30:00".
                    deathDate = df.parse(deathYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // Parsing the formatted current time drops the milliseconds, keeping diff to
                    // whole seconds.
                    Date now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime() - now.getTime();
                    // The event carries the age span, deathYear - birthYear, alongside the
                    // difference as text.
                    EventBus.getDefault().post(new UpdateDeathEvent(diff + "", deathYear - birthYear));//更新内容

                } catch (ParseException e) {
                    // A failed parse only loses this tick.
                    e.printStackTrace();
                }
            }
        }, 0, 1000);
    }

    /**
     * Runs on the main thread via ThreadMode.MAIN while the posts come from the Timer thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event) {
        long millisLeft = Long.parseLong(event.millis);
        // Logs every tick's remaining milliseconds, once per second.
        Log.i("test", "ss :" + millisLeft);
        int year = event.year;
        DingZhiAdapter.diff = millisLeft;
        // Seconds over 365-day years: 946,080,000,000 ms gives 946,080,000 s and then 30.00000000.
        // The US separator lets the text parse back as a float.
        String leftYear = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US)).format((millisLeft / 1000) * 1.0 / 60 / 60 / 24 / 365);//剩余年限保留八位小数
        age.setText(leftYear);
        float lYear = Float.parseFloat(leftYear);
        // 30 of 90 years gives about 33.3, which rounds to 33 after adding 0.5.
        float leftYPercent = 100 * lYear / year;
        int c = (int) (leftYPercent + 0.5f);
        String str = "你的余生电量：<big>" + c + "</big>%";
        tv_life.setText(Html.fromHtml(str));
        // Ten-point bands map to nine images: 33 picks icon_dianchi4, 10 or less (including
        // negatives) picks the first, and over 80 picks the last.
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
     * Click handler that simply closes the screen.
     */
    public void close(View view) {
        finish();
    }
}
