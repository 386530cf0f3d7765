/*
 * Counts down the time left until a death date derived from the stored birth time and the AGE life
 * span. A Timer runs on its own thread and ticks each second. Each tick computes the milliseconds
 * left and posts an UpdateDeathEvent. The main-thread subscriber shows the years left to eight
 * decimals, a rounded percentage of the span and a matching battery icon. It also pushes the same
 * value into DingZhiAdapter for the list of selected Thing rows loaded in onResume. onDestroy
 * unregisters from EventBus and cancels the timer.
 */
package com.daldetix.birthday.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.DingZhiAdapter;
import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.litepal.Thing;
import com.daldetix.birthday.ui.MyDingzhiActivity;
import com.daldetix.birthday.ui.NMainActivity;
import com.daldetix.birthday.util.PreferenceUtil;
import com.daldetix.birthday.util.ScreenShot;
import com.daldetix.birthday.view.ClockView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * 死亡时间
 */

public class DeathFragment extends BaseFragment implements View.OnClickListener {

    private TextView week, day, year, month, hour, minute, second, age, tv_life;
    private ImageView shezhi, fenxiang;

    private ImageView iv_ad;

    /**
     * Milliseconds from now to deathDate at the last tick; it is written on the timer thread and
     * turns negative once the date has passed.
     */
    long diff = 0;

    /**
     * Rebuilt on every tick from the current preferences, so a changed birth time or age takes
     * effect within a second.
     */
    Date deathDate = null;
    private ClockView clockView;

    private ImageView iv_dianchi;

    private TextView day_red, year_red, month_red, hour_red, minute_red, second_red, week_red;
    private ListView list_view;
    private TextView dingzhi;
    private DingZhiAdapter adapter;
    /**
     * Thing rows with selected = 1, reloaded on each onResume.
     */
    List<Thing> selectedThings;
    /**
     * Created in init and cancelled in onDestroy; its thread runs every tick.
     */
    private Timer timer;

    @Override
    protected int setContentView() {
        return R.layout.fragment_death;
    }

    @Override
    protected void startLoad() {
        init();
    }

    @Override
    public void onDestroy() {
        // Without this unregister and cancel, the timer would keep posting and the subscriber
        // would keep writing to views of a destroyed fragment.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // init reads clockView, so initView must have run before startLoad calls init.
        EventBus.getDefault().register(this);
        initView();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast requires the host activity to be NMainActivity.
            case R.id.shezhi:
                ((NMainActivity) getActivity()).drawerLayout.openDrawer(Gravity.LEFT);
                break;

            case R.id.fenxiang:
                ScreenShot.screenshot(getActivity(), (ViewGroup) findViewById(R.id.bainner));
                break;
            case R.id.dingzhi:
                startActivity(new Intent(getActivity(), MyDingzhiActivity.class));
                break;
            case R.id.iv_ad:
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(new Intent(getActivity(),ThisVipActivity.class),0);
                break;
        }
    }

    private void initView() {
        dingzhi = (TextView) findViewById(R.id.dingzhi);
        list_view = (ListView)findViewById(R.id.list_view);
        clockView = (ClockView) findViewById(R.id.clockView);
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
        day_red = (TextView) findViewById(R.id.day_red);
        year_red = (TextView) findViewById(R.id.year_red);
        month_red = (TextView) findViewById(R.id.month_red);
        hour_red = (TextView) findViewById(R.id.hour_red);
        minute_red = (TextView) findViewById(R.id.minute_red);
        second_red = (TextView) findViewById(R.id.second_red);
        week_red = (TextView) findViewById(R.id.week_red);
        iv_dianchi = (ImageView) findViewById(R.id.iv_dianchi);
        tv_life = (TextView) findViewById(R.id.tv_life);
    }

    private void init() {
        // The clock face turns white, then the timer starts with delay 0, so the first event is
        // posted at once and then every 1000 ms.
        clockView.circlePaint.setColor(Color.WHITE);
        clockView.numberPaint.setColor(Color.WHITE);
        // Shared by all ticks but only used on the timer's single thread.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The birth year is the first four characters of the stored birth time, and
                    // the death year adds the AGE preference as whole years.
                    int birthYear = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME,
                            PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                    int deathYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,
                            PreferenceUtil.AGE_DEFAULT));

                    // Swaps in deathYear and keeps the rest of the stored text. For example, birth
                    // "1990-03-15 08:00:00" with age "80" gives "2070-03-15 08:00:00".
                    deathDate = df.parse(deathYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME,
                            PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));


                    // Formatting and then parsing drops the milliseconds of now, so diff is always
                    // a whole number of seconds, expressed in ms.
                    Date now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime() - now.getTime();
                    // The second argument, deathYear - birthYear, equals the AGE value; the
                    // subscriber divides by it to get the percentage.
                    EventBus.getDefault().post(new UpdateDeathEvent("" + diff, deathYear - birthYear));
                } catch (ParseException e) {
                    // A date that fails to parse skips only this tick; the timer keeps running.
                    e.printStackTrace();
                }

            }
        }, 0, 1000);
    }

    private void setListener() {
        dingzhi.setOnClickListener(this);
        shezhi.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        iv_ad.setOnClickListener(this);
        // Every row opens the same screen, whatever its position.
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), MyDingzhiActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // LitePal query. An empty result shows the dingzhi prompt and hides the list; otherwise
        // the list is shown and the prompt is hidden.
        selectedThings = DataSupport.where("selected = ?","1").find(Thing.class);
        if(selectedThings.size()==0){
            dingzhi.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
        }else {
            dingzhi.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
        }
        // A fresh adapter on every resume picks up selections changed in MyDingzhiActivity.
        adapter = new DingZhiAdapter(getActivity(),selectedThings);
        list_view.setAdapter(adapter);
    }

    /**
     * Posted from the timer thread but delivered on the main thread, so view updates here are
     * allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event) {
        long millisLeft = Long.parseLong(event.millis);
        int year = event.year;
        // The static field is read by the adapter rows, and notifyDataSetChanged redraws them with
        // the new value.
        DingZhiAdapter.diff = millisLeft;
        adapter.notifyDataSetChanged();
        // Locale.US fixes the separator as '.', which Float.parseFloat below requires; a leading
        // ".5" still parses.
        DecimalFormat decimalFormat = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US));//格式化小数，不足的补0
        // millisLeft / 1000 is integer division (whole seconds), and * 1.0 switches to double. 31536000000
        // ms gives "1.00000000". The "#" integer part prints values under one as ".50000000", with
        // no leading zero.
        String leftYear = decimalFormat.format(millisLeft / 1000 * 1.0 / 60 / 60 / 24 / 365);
        age.setText(leftYear);

        float lYear = Float.parseFloat(leftYear);
        // The percentage rounds half up: 40.3 years left of 80 gives 50.375, plus 0.5 is 50.875,
        // which casts to 50.
        float leftYPercent = lYear * 100 / year;
        int percent = (int) (0.5f + leftYPercent);
        // Html.fromHtml renders the big tag, so the number shows larger than the label.
        String lifeText = "你的余生电量：<big>" + percent + "</big>%";
        tv_life.setText(Html.fromHtml(lifeText));
        // Each icon covers a ten-point band with the upper bound included: 50 picks icon_dianchi5
        // and 51 picks icon_dianchi6. Anything at or below 10, negatives included, takes
        // icon_dianchi1, and anything above 80 takes icon_dianchi9.
        if (percent <=10) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi1);
        } else if (percent <= 20 && percent>10) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi2);
        } else if (percent <= 30 && percent>20) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi3);
        } else if (percent <= 40 && percent>30) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi4);
        } else if (percent <= 50 && percent>40) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi5);
        } else if (percent <= 60 && percent>50) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi6);
        } else if (percent <= 70 && percent>60) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi7);
        } else if (percent <= 80 && percent>70) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi8);
        } else if (percent > 80) {
            iv_dianchi.setImageResource(R.drawable.icon_dianchi9);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the VIP page started with code 0 hides the host's banner container, when
        // the host has one.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if(((NMainActivity)getActivity()).bannerViewContainer!=null){
                ((NMainActivity)getActivity()).bannerViewContainer.setVisibility(View.GONE);
            }
        }
    }
}
