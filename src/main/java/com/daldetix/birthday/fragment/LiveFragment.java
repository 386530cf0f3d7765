/*
 * Counts up the time lived since the stored birth time. A Timer ticks each second on its own
 * thread and posts an UpdateSecondEvent carrying the milliseconds since birth. The main-thread
 * subscriber writes totals from seconds up to years, each with a unit suffix from string
 * resources. It also sets every red bar's width to the share of the frame that the whole years
 * lived fill within the AGE span. startLoad sends users with no saved birth time to
 * SetBirthActivity. initData asks for storage access, and a dot in the "mconfig" preferences marks
 * the drawer button until it is tapped.
 */
package com.daldetix.birthday.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.daldetix.birthday.R;
import com.daldetix.birthday.event.UpdateSecondEvent;
import com.daldetix.birthday.ui.NMainActivity;
import com.daldetix.birthday.ui.SetBirthActivity;
import com.daldetix.birthday.ui.XinYuanActivity;
import com.daldetix.birthday.util.PreferenceUtil;
import com.daldetix.birthday.util.ScreenShot;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveFragment extends BaseFragment implements View.OnClickListener {

    private TextView week, day, year, month, hour, minute, second, age;
    private ImageView shezhi, fenxiang;
    private ImageView iv_ad;

    /**
     * Its measured width is the full length of the red bars.
     */
    private FrameLayout frameLayout;
    private TextView day_red, year_red, month_red, hour_red, minute_red, second_red, week_red;
    /**
     * Shown until the "update" flag in "mconfig" is set by a tap on shezhi.
     */
    private View view_point;
    private Timer timer;
    /**
     * Request code passed to requestPermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three are requested together whenever write access is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.INTERNET};

    @Override
    protected int setContentView() {
        return R.layout.fragment_live;
    }

    /**
     * Runs on the main thread once per tick; millisLived is milliseconds since birth. Every division is
     * long integer division, so each count is floored. Months are 30 days and years 365 days with
     * no leap days. 100000000 ms gives 100000 s, 1666 min, 27 h and 1 day.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateSecondEvent event) {
        // A stored birth time in the future gives a negative value, so every count below is
        // negative as well.
        long millisLived = Long.parseLong(event.millis);
        // Unlike DeathFragment, this uses the default locale, so the separator follows the device;
        // the text is only shown and never parsed.
        DecimalFormat decimalFormat = new DecimalFormat("#.00000000");//格式化小数，不足的补0
        // Example: 15768000000 ms is 15768000 s, which prints ".50000000" because the "#" pattern
        // omits a leading zero.
        age.setText("" + decimalFormat.format(millisLived / 1000 * 1.0 / 60 / 60 / 24 / 365));
        // The long count is joined to a unit suffix loaded in initData.
        second.setText(millisLived / 1000 + mSeconds);
        minute.setText(millisLived / 1000 / 60 + mMinute);
        hour.setText(millisLived / 1000 / 60 / 60 + mHour);
        day.setText(millisLived / 1000 / 60 / 60 / 24 + mDay);
        week.setText(millisLived / 1000 / 60 / 60 / 24 / 7 + mWeek);
        month.setText(millisLived / 1000 / 60 / 60 / 24 / 30 + mMonth);
        year.setText(millisLived / 1000 / 60 / 60 / 24 / 365 + mYear);

        // Width = whole years lived × frame width / AGE, in long arithmetic with the
        // multiplication done first. For example, 30 years, 1080 px and age 80 give 405 px. The
        // bar grows only once a year and stays 0 until the frame is measured.
        day_red.setWidth((int) ((millisLived / 1000 / 60 / 60 / 24 / 365 * (frameLayout.getWidth()) / Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,
                PreferenceUtil.AGE_DEFAULT)))));
        // Every bar gets the same year-based width, whatever its unit.
        year_red.setWidth((int) (millisLived / 1000 / 60 / 60 / 24 / 365 * (frameLayout.getWidth()) / Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,
                PreferenceUtil.AGE_DEFAULT))));
        month_red.setWidth((int) (millisLived / 1000 / 60 / 60 / 24 / 365 * (frameLayout.getWidth()) / Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,
                PreferenceUtil.AGE_DEFAULT))));
        hour_red.setWidth((int) (millisLived / 1000 / 60 / 60 / 24 / 365 * (frameLayout.getWidth()) / Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,
                PreferenceUtil.AGE_DEFAULT))));
        minute_red.setWidth((int) (millisLived / 1000 / 60 / 60 / 24 / 365 * (frameLayout.getWidth()) / Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,
                PreferenceUtil.AGE_DEFAULT))));
        second_red.setWidth((int) (millisLived / 1000 / 60 / 60 / 24 / 365 * (frameLayout.getWidth()) / Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,
                PreferenceUtil.AGE_DEFAULT))));
        week_red.setWidth((int) (millisLived / 1000 / 60 / 60 / 24 / 365 * (frameLayout.getWidth()) / Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,
                PreferenceUtil.AGE_DEFAULT))));

    }
    @Override
    protected void startLoad() {
        // Without a saved birth time, this opens SetBirthActivity and finishes the host activity.
        if (!PreferenceUtil.getBool(PreferenceUtil.SETTING_TIME, false)) {
            startActivity(new Intent(getActivity(), SetBirthActivity.class));
            getActivity().finish();
        }
        // Starts after a delay of 0, then repeats every 1000 ms on the timer's own thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long diff = 0;
                Date now;
                Date birthDate;
                // A new format is created on each tick, so no format object is shared between
                // ticks.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Formatting and then parsing truncates now to whole seconds.
                    now = df.parse(df.format(new Date()));
                    birthDate = df.parse(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME,
                            PreferenceUtil.BIRTH_TIME_DEFAULT));
                    // Milliseconds lived, posted as text.
                    diff = now.getTime() - birthDate.getTime();
                    EventBus.getDefault().post(new UpdateSecondEvent("" + diff));
                } catch (ParseException e) {
                    // A birth time that fails to parse drops only this tick.
                    e.printStackTrace();
                }

            }
        }, 0, 1000);
    }

    @Override
    protected void initData() {
        // Finds the views, registers for events, asks for storage access and wires the clicks,
        // then loads the unit suffixes that the tick handler appends.
        initView();
        EventBus.getDefault().register(this);
        verifyStoragePermissions(getActivity());
        setListener();

        mSeconds= getResources().getString(R.string.seconds);
        mMinute = getResources().getString(R.string.minute);
        mHour = getResources().getString(R.string.hour);
        mDay = getResources().getString(R.string.day);
        mWeek= getResources().getString(R.string.week);
        mMonth= getResources().getString(R.string.month);
        mYear= getResources().getString(R.string.year);
    }

    /**
     * Checks only write access. When it is missing, this asks for all three permissions in
     * PERMISSIONS_STORAGE with code 1. Any exception is printed and ignored.
     */
    public void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops event delivery and cancels the tick timer so no later tick reaches this fragment's
        // views.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        age = (TextView) findViewById(R.id.age);
        week = (TextView) findViewById(R.id.week);
        day = (TextView) findViewById(R.id.day);
        year = (TextView) findViewById(R.id.year);
        month = (TextView) findViewById(R.id.month);
        hour = (TextView) findViewById(R.id.hour);
        minute = (TextView) findViewById(R.id.minute);
        second = (TextView) findViewById(R.id.second);
        shezhi = (ImageView) findViewById(R.id.shezhi);
        fenxiang = (ImageView) findViewById(R.id.fenxiang);
        iv_ad = (ImageView) findViewById(R.id.iv_ad);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        day_red = (TextView) findViewById(R.id.day_red);
        year_red = (TextView) findViewById(R.id.year_red);
        month_red = (TextView) findViewById(R.id.month_red);
        hour_red = (TextView) findViewById(R.id.hour_red);
        minute_red = (TextView) findViewById(R.id.minute_red);
        second_red = (TextView) findViewById(R.id.second_red);
        week_red = (TextView) findViewById(R.id.week_red);
        view_point = findViewById(R.id.view_point);
        // The dot stays visible while the flag is false or absent.
        boolean update = context.getSharedPreferences("mconfig",Context.MODE_PRIVATE).getBoolean("update",false);
        if(update){
            view_point.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shezhi:
                SharedPreferences mconfig = context.getSharedPreferences
                        ("mconfig",Context.MODE_PRIVATE);
                // commit writes synchronously, so the flag is already stored when initView next
                // reads it and the dot stays hidden.
                mconfig.edit().putBoolean("update",true).commit();
                view_point.setVisibility(View.GONE);
                ((NMainActivity) getActivity()).drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.xinyuan:
                startActivity(new Intent(getActivity(), XinYuanActivity.class));
                break;
            case R.id.fenxiang:
                // Shares a picture of the screen without the host's banner.
                ScreenShot.screenshot(getActivity(), (ViewGroup) getActivity().findViewById(R.id.bainner));
                break;
            case R.id.iv_ad:
                // Request code 0 matches the check in onActivityResult.
                startActivityForResult(new Intent(getActivity(),ThisVipActivity.class),0);
                break;
        }
    }
    /**
     * Only these three views get this listener here.
     */
    private void setListener() {
        shezhi.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        iv_ad.setOnClickListener(this);
    }


    /**
     * Unit suffixes from string resources, set in initData and appended to each count.
     */
    private String mSeconds;
    private String mMinute;
    private String mHour;
    private String mDay;
    private String mWeek;
    private String mMonth;
    private String mYear;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the VIP page hides the host's banner container, when the host has one.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if(((NMainActivity)getActivity()).bannerViewContainer!=null){
                ((NMainActivity)getActivity()).bannerViewContainer.setVisibility(View.GONE);
            }
        }
    }
}
