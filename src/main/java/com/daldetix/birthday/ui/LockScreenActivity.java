/*
 * Shows a countdown screen with a ClockView over the keyguard. A Timer posts an UpdateDeathEvent
 * each second with the milliseconds left until the stored birth time plus the stored age in years.
 * UpdateTimeEvent runs on the main thread and shows the years left, a rounded percentage and a
 * matching battery image. onDestroy unregisters from EventBus and cancels the timer.
 */
package com.daldetix.birthday.ui;

import android.graphics.Color;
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

public class LockScreenActivity extends AppCompatActivity{
    private ClockView clockView;
    private TextView age,tv_life;
    private ImageView iv_dianchi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the activity show on top of the lock screen and dismiss a keyguard that
        // has no security.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock_screen);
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
        clockView = (ClockView) findViewById(R.id.clockView);
        age = (TextView) findViewById(R.id.age);
        tv_life = (TextView) findViewById(R.id.tv_life);
        iv_dianchi = (ImageView) findViewById(R.id.iv_dianchi);
    }

    Date deathDate = null;
    long diff = 0;
    private Timer timer;
    private void init(){
        // Recolours the ClockView's circlePaint and numberPaint fields to white.
        clockView.circlePaint.setColor(Color.WHITE);
        clockView.numberPaint.setColor(Color.WHITE);
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    int birth = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME,PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0,4));
                    int death = birth + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT));
                    // Swaps the first four characters of the stored birth time for the target
                    // year. The rest must match "-MM-dd HH:mm:ss", or parse throws and that tick
                    // posts nothing.
                    deathDate  = df.parse(death+PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME,PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // Reparsing the formatted time drops milliseconds, so diff counts whole
                    // seconds.
                    Date now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime()-now.getTime() ;
                    EventBus.getDefault().post(new UpdateDeathEvent(diff+"",death-birth));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        },0,1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event){
        long millisLeft = Long.parseLong(event.millis);
        int year = event.year;
        // Keeps the latest countdown in DingZhiAdapter's static diff field.
        DingZhiAdapter.diff = millisLeft;

        DecimalFormat df = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US));
        // Integer division by 1000 drops the leftover milliseconds before years of 365 days are
        // derived.
        String leftYear = df.format(millisLeft /1000 * 1.0 / 60 / 60 / 24 / 365);
        age.setText(leftYear);
        // Locale.US formatting guarantees a '.' separator that parseFloat accepts.
        float lYear = Float.parseFloat(leftYear);

        float leftYPercent = lYear*100/year;
        // Adding 0.5 before truncating rounds to the nearest whole percent; for example, 40 of 80
        // years left gives 50.
        int c = (int) (0.5f+leftYPercent);

        String buff = "你的余生电量：" + "<big>" + c + "</big>%";
        tv_life.setText(Html.fromHtml(buff));
        // Picks one of nine battery images in 10-point bands: 10 or below gives image 1, 45 gives
        // image 5, and above 80 gives image 9. A negative percentage, after the target date, also
        // falls in the first band.
        if(c<=10){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi1);
        }else if(c<=20&&c>10){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi2);
        }else if(c<=30&&c>20){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi3);
        }else if(c<=40&&c>30){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi4);
        }else if(c<=50&&c>40){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi5);
        }else if(c<=60&&c>50){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi6);
        }else if(c<=70&&c>60){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi7);
        }else if(c<=80&&c>70){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi8);
        }else if(c>80){
            iv_dianchi.setImageResource(R.drawable.icon_dianchi9);
        }
    }
}
