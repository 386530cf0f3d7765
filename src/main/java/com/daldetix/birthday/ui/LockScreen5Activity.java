/*
 * Shows a life countdown over the lock screen. A Timer posts an UpdateDeathEvent each second with
 * the milliseconds left until the stored birth time comes round again after the stored age in
 * years. EventBus hands that event to UpdateTimeEvent on the main thread, which shows the years
 * left, a rounded percentage and the current date and clock digits. initView must run before init,
 * because init writes to the views. onDestroy unregisters from EventBus and cancels the timer.
 */
package com.daldetix.birthday.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.WindowManager;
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

public class LockScreen5Activity extends AppCompatActivity{
    private TextView age,tv_life,tv_date,tv1,tv2,tv3,tv4;
    DateFormat df2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock_screen5);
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
    private void initView(){
        age = (TextView) findViewById(R.id.age);
        tv_life = (TextView) findViewById(R.id.tv_life);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
    }
    /**
     * Written by the timer thread on each tick: deathDate is the target moment and diff the
     * milliseconds left until it.
     */
    Date deathDate = null;
    long diff = 0;
    private Timer timer;
    private void init(){
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The birth year is the first four characters of the stored birth time, and
                    // the stored age is added to it. For example, birth year 1990 and age 80 give
                    // 2070, which replaces those four characters before parsing.
                    int birth = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME,PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0,4));
                    int death = birth + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT));
                    deathDate  = df.parse(death+PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME,PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // Formatting and then parsing again drops the milliseconds, so diff is always
                    // a whole number of seconds.
                    Date now = df.parse(df.format(new Date()));

                     diff = deathDate.getTime()-now.getTime() ;
                    // Posting from the timer thread works because the subscriber asks for
                    // ThreadMode.MAIN; year in the event is the age span death-birth.
                    EventBus.getDefault().post(new UpdateDeathEvent(diff+"",death-birth));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        },0,1000);

        // With no separator between day and hour the text is 15 characters: yyyy/MM/dd at 0–9,
        // hour at 10–11, ':' at 12, minutes at 13–14.
        df2 = new SimpleDateFormat("yyyy/MM/ddHH:mm");
        Date date = new Date();
        String date2 = df2.format(date);
        // date part, then the single hour and minute digits around the ':'
        tv_date.setText(date2.substring(0,10));
        tv1.setText(date2.substring(10,11));
        tv2.setText(date2.substring(11,12));
        tv3.setText(date2.substring(13,14));
        tv4.setText(date2.substring(14,15));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event){
        long millisLeft = Long.parseLong(event.millis);
        int year = event.year;
        DingZhiAdapter.diff = millisLeft;
        // Locale.US fixes '.' as the decimal separator so that Float.parseFloat below can read the
        // text back. '#' drops a leading zero, so half a year shows as ".50000000".
        DecimalFormat df = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US));
        // millisLeft/1000 is integer division, so it uses whole seconds and 365-day years. For
        // example, 31,536,000,000 ms gives "1.00000000".
        String leftYear = df.format(millisLeft /1000 * 1.0 / 60 / 60 / 24 / 365);
        age.setText(leftYear);
        float lYear = Float.parseFloat(leftYear);
        // Share of the span still left; for example, 40 of 80 years gives 50.0, and adding 0.5
        // before truncating rounds it to 50.
        float leftYPercent = lYear*100/year;
        int c = (int) (0.5f+leftYPercent);
        String buff = "你的余生电量：" + "<big>" + c + "</big>%";
        tv_life.setText(Html.fromHtml(buff));
        // init set these only once, so each tick sets them again to keep the clock text current.
        String date2 = df2.format(new Date());
        tv_date.setText(date2.substring(0,10));
        tv1.setText(date2.substring(10,11));
        tv2.setText(date2.substring(11,12));
        tv3.setText(date2.substring(13,14));
        tv4.setText(date2.substring(14,15));
    }
}
