/*
 * Shows a live countdown of the user's remaining life with a battery-style percentage, and lets a
 * VIP user choose this screen as lock screen style 2. onCreate registers with EventBus and calls
 * init, whose Timer recomputes the remaining milliseconds every second on a background thread and
 * posts an UpdateDeathEvent. UpdateTimeEvent receives that event on the main thread and updates
 * the text and the battery icon. onResume refreshes the vip flag that setLock branches on, and
 * onDestroy cancels the timer and unregisters.
 */
package com.daldetix.birthday.ui;

import android.content.Context;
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
import com.daldetix.birthday.view.ClockView3;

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

public class VipLockType3Activity extends BaseActivity {
	private ClockView3 clockView;
	private TextView age;
	private TextView tv_life;
	private ImageView iv_dianchi;

	private TextView tv_buy;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_type3);
		// 注册事件
		EventBus.getDefault().register(this);
		clockView = findViewById(R.id.clockView);
		age = findViewById(R.id.age);
		tv_life = findViewById(R.id.tv_life);
		tv_buy = findViewById(R.id.tv_buy);
		iv_dianchi = findViewById(R.id.iv_dianchi);

		// Called after EventBus registration, so the first tick, which is scheduled with no delay,
		// is delivered to this activity.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back from the purchase screen updates both the button
		// text and what setLock does.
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
			// Style number 2 goes under "type" in the "switch" preferences; commit writes
			// synchronously, so the value is stored before LockService is started.
			edit.putInt("type", 2);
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
		// Cancelling stops the background thread from posting further events once the activity is
		// gone.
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
					// The first four characters of the stored birth time, in df's yyyy-MM-dd
					// HH:mm:ss layout, are the birth year.
					int birthYear = Integer
							.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
					int deathYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));
					// The death date keeps the rest of the birth string and only swaps in a new
					// year, e.g. birth year 1990 with AGE "80" gives year 2070.
					deathDate = df.parse(deathYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
					// Formatting and reparsing drops the milliseconds, so diff always holds whole
					// seconds.
					Date now = df.parse(df.format(new Date()));
					// diff turns negative once the death date has passed; it is posted as a string
					// together with the lifespan in years, which equals the AGE value.
					diff = deathDate.getTime() - now.getTime();

					// 发布更新时间事件到主线程
					EventBus.getDefault().post(new UpdateDeathEvent(diff + "", deathYear - birthYear));
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
		}, 0, 1000);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void UpdateTimeEvent(final UpdateDeathEvent event) {
		long millisLeft = Long.parseLong(event.millis);

		Log.i("test", "ss :" + millisLeft);
		int year = event.year;
		// Shares the remaining milliseconds with DingZhiAdapter through its static field.
		DingZhiAdapter.diff = millisLeft;
		// Locale.US fixes '.' as the decimal separator, so Float.parseFloat below can read the
		// text back.
		DecimalFormat decimalFormat = new DecimalFormat("#.00000000", DecimalFormatSymbols.getInstance(Locale.US));
		// Whole seconds are divided by 31,536,000 (a 365-day year), e.g. 1,261,440,000,000 ms
		// gives "40.00000000".
		String leftYear = decimalFormat.format((millisLeft / 1000) * 1.0 / 60 / 60 / 24 / 365);
		age.setText(leftYear);
		float lYear = Float.parseFloat(leftYear);

		// Rounds to the nearest whole percent of the full lifespan, e.g. 40 years left of 80 gives
		// (int)(50 + 0.5) = 50.
		int Percent = (int) (100f * lYear / year + 0.5f);
		String str = "你的余生电量：<big>" + Percent + "</big>%";
		tv_life.setText(Html.fromHtml(str));
		// Ten-point bands pick icons 1 to 9; anything at or below 10, including negative values
		// after the death date, shows icon 1, and anything above 80 shows icon 9.
		if (Percent <= 10) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi1);
		} else if (Percent <= 20 && Percent > 10) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi2);

		} else if (Percent <= 30 && Percent > 20) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi3);

		} else if (Percent <= 40 && Percent > 30) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi4);
		} else if (Percent <= 50 && Percent > 40) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi5);

		} else if (Percent <= 60 && Percent > 50) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi6);
		} else if (Percent <= 70 && Percent > 60) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi7);
		} else if (Percent <= 80 && Percent > 70) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi8);
		} else if (Percent > 80) {
			iv_dianchi.setImageResource(R.drawable.icon_dianchi9);
		}
	}

	public void close(View view) {
		finish();
	}

	ViewGroup bannerViewContainer;

	@Override
	protected ViewGroup getBannerViewContainer() {
		// Looked up once and cached; for a VIP user the banner is hidden on every call.
		if (bannerViewContainer == null) {
			bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
		}
		if (VipUtilsNew.getVipState() == 1) {
			bannerViewContainer.setVisibility(View.GONE);
		}
		return bannerViewContainer;
	}
}
