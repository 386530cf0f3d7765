/*
 * A Timer thread posts, every second, the absolute distance in milliseconds between now and the
 * picked date's midnight, as text inside an UpdateCalucateTimeEvent. EventBus delivers it on the
 * main thread to onCalculateTime, which shows the years with eight decimals and the whole count of
 * each unit. Picking a date in the dialog updates picked and posts at once, so the display changes
 * without waiting for the next tick. The fragment registers in initData and, in onDestroy,
 * unregisters and cancels the timer.
 */
package com.daldetix.birthday.fragment;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daldetix.birthday.R;
import com.daldetix.birthday.event.UpdateCalucateTimeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Date page: the time between a date the user picks (today at first) and now, counted as the life
 * page counts and refreshed each second.
 */
public class DataSumFragment extends BaseFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    /** Milliseconds per second, minute, hour, day, week, month (30 days) and year (365 days). */
    private static final long[] UNITS = {1000L, 60000L, 3600000L, 86400000L, 7 * 86400000L,
            30 * 86400000L, 365 * 86400000L};
    /**
     * Index-parallel with UNITS and counts: label i follows the count ms / UNITS[i].
     */
    private static final int[] SUFFIXES = {R.string.seconds, R.string.minute, R.string.hour,
            R.string.day, R.string.week, R.string.month, R.string.year};

    private TextView tv_date, age;
    private TextView[] counts;
    private final Calendar date = Calendar.getInstance();
    /**
     * volatile because the Timer thread reads picked while the main thread writes it in onDateSet.
     */
    private volatile long picked;
    private Timer timer;

    @Override
    protected int setContentView() {
        return R.layout.fragment_data_sum;
    }

    @Override
    protected void initData() {
        tv_date = (TextView) findViewById(R.id.tv_date);
        age = (TextView) findViewById(R.id.age);
        int[] ids = {R.id.second, R.id.minute, R.id.hour, R.id.day, R.id.week, R.id.month, R.id.year};
        counts = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            counts[i] = (TextView) findViewById(ids[i]);
        }
        tv_date.setOnClickListener(this);
        EventBus.getDefault().register(this);
        // Starts with today's date, so picked becomes today's midnight; the null view is never
        // used by onDateSet.
        onDateSet(null, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void startLoad() {
        timer = new Timer();
        // The first run comes at once and then every 1000 ms on the Timer's own thread. It only
        // posts an event, and the subscriber runs on the main thread, so views are touched only
        // there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                postTime();
            }
        }, 0, 1000);
    }

    private void postTime() {
        // Math.abs makes a future date count up as well; for example, picking tomorrow at 18:00
        // today gives 21600000.
        EventBus.getDefault().post(new UpdateCalucateTimeEvent("" + Math.abs(System.currentTimeMillis() - picked)));
    }

    @Override
    public void onClick(View v) {
        new DatePickerDialog(context, this, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // clear() zeroes the hour, minute, second and millisecond fields; without it the picked
        // time would keep the current time of day from getInstance.
        date.clear();
        date.set(year, month, dayOfMonth);
        picked = date.getTimeInMillis();
        tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
        postTime();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalculateTime(UpdateCalucateTimeEvent event) {
        // Example: ms = 90061000 (1 day, 1 h, 1 min, 1 s) shows 90061 seconds, 1501 minutes, 25
        // hours, 1 day and 0 weeks, months and years, since each count is a whole-number division.
        long ms = Long.parseLong(event.millis);
        // ms / 1000 is integer division, so fractions of a second are dropped before the value
        // turns into a double; the result is seconds divided by 31536000.
        age.setText(new DecimalFormat("#0.00000000").format(ms / 1000 * 1.0 / 60 / 60 / 24 / 365));
        for (int i = 0; i < counts.length; i++) {
            counts[i].setText(ms / UNITS[i] + getString(SUFFIXES[i]));
        }
    }

    @Override
    public void onDestroy() {
        // Without unregistering, EventBus would keep delivering to a destroyed fragment;
        // cancelling stops the Timer thread from posting.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
