/*
 * Shows the remaining years of the user's life together with a date and a four-digit hour and
 * minute display, and lets a VIP user make it lock screen style 4. init starts a Timer that
 * recomputes the time left each second on a background thread and posts an UpdateDeathEvent;
 * UpdateTimeEvent handles it on the main thread, setting the years text and re-splitting the
 * current time into its text views. onResume sets the vip flag that setLock checks, and onDestroy
 * cancels the timer and unregisters.
 */
package com.daldetix.birthday.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

public class VipLockType5Activity extends BaseActivity {
	private TextView age;
	private TextView tv_buy;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_type5);
		// 注册事件
		EventBus.getDefault().register(this);
		age = findViewById(R.id.age);
		tv_buy = findViewById(R.id.tv_buy);
		tv_date = findViewById(R.id.tv_date);
		tv1 = findViewById(R.id.tv1);
		tv2 = findViewById(R.id.tv2);
		tv3 = findViewById(R.id.tv3);
		tv4 = findViewById(R.id.tv4);

		// Called after EventBus registration, so the first tick, which has no delay, reaches this
		// activity.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume, so the button and setLock follow a purchase made on the VIP
		// screen.
		if (VipUtilsNew.getVipState() == 1) {
			vip = true;
			tv_buy.setText("设置锁屏");
		} else {
			vip = false;
			tv_buy.setText("购买VIP使用");
		}
	}

	boolean vip = false;

	public void setLock(View view) {
		if (vip) {

			SharedPreferences sharedPreferences = getSharedPreferences("switch", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			// Saves style 4 under "type" in the "switch" preferences with a synchronous commit
			// before LockService starts.
			edit.putInt("type", 4);
			edit.commit();
			startService(new Intent(this, LockService.class));
			finish();
			Toast.makeText(this, "设置锁屏成功", Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(this, ThisVipActivity.class));

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销事件
		EventBus.getDefault().unregister(this);
		// Cancelling stops the background ticks once the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	Date deathDate = null;
	long diff = 0;
	private Timer timer;

	private void init() {
		// 获得两个时间的毫秒时间差异
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// The birth time string starts with a four-digit year in df's yyyy-MM-dd
					// HH:mm:ss layout.
					int birthYear = Integer
							.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
					int deathYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));
					// Keeps the birth month, day and time and replaces the year with birthYear
					// plus the stored AGE.
					deathDate = df.parse(deathYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
					// Reparsing the formatted time drops its milliseconds, so diff holds whole
					// seconds.
					Date now = df.parse(df.format(new Date()));
					diff = deathDate.getTime() - now.getTime();

					// 发布更新时间事件到主线程
					EventBus.getDefault().post(new UpdateDeathEvent(diff + "", deathYear - birthYear));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}, 0, 1000);
		// df2 is assigned on the main thread during onCreate; events are delivered on the main
		// thread afterwards, so UpdateTimeEvent finds it set.
		df2 = new SimpleDateFormat("yyyy/MM/ddHH:mm");
		Date date = new Date();
		String format = df2.format(date);
		// With no separator between date and time, characters 0 to 9 are the date, 10 and 11 the
		// hour digits, 12 the colon, and 13 and 14 the minute digits.
		tv_date.setText(format.substring(0, 10));
		tv1.setText(format.substring(10, 11));
		tv2.setText(format.substring(11, 12));
		tv3.setText(format.substring(13, 14));
		tv4.setText(format.substring(14, 15));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void UpdateTimeEvent(final UpdateDeathEvent event) {
		long millisLeft = Long.parseLong(event.millis);

		Log.i("test", "ss :" + millisLeft);
		int year = event.year;
		DingZhiAdapter.diff = millisLeft;
		DecimalFormat decimalFormat = new DecimalFormat("#.00000000");
		// Whole seconds divided by 31,536,000 per 365-day year, e.g. 315,360,000,000 ms gives
		// "10.00000000"; the text is only shown, never parsed back.
		String leftYear = decimalFormat.format((millisLeft / 1000) * 1.0 / 60 / 60 / 24 / 365);
		age.setText(leftYear);
		// The clock digits are re-split on every tick, so the displayed minute follows the timer.
		String format = df2.format(new Date());
		tv_date.setText(format.substring(0, 10));
		tv1.setText(format.substring(10, 11));
		tv2.setText(format.substring(11, 12));
		tv3.setText(format.substring(13, 14));
		tv4.setText(format.substring(14, 15));
	}

	DateFormat df2;

	public void close(View view) {
		finish();
	}

	ViewGroup bannerViewContainer;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv_date;

	@Override
	protected ViewGroup getBannerViewContainer() {
		// Cached after the first lookup; a VIP user never sees the banner.
		if (bannerViewContainer == null) {
			bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
		}
		if (VipUtilsNew.getVipState() == 1) {
			bannerViewContainer.setVisibility(View.GONE);
		}
		return bannerViewContainer;
	}
}
