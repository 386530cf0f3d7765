/*
 * Shows one stored wish full screen over the lock screen and lets the user act on it from a menu.
 * onCreate sets up the window before the layout. It binds views, loads the wish through
 * getCurrentWish into the wish field, fills its texts, background and remaining days, and attaches
 * the KR list adapter. A clock ticker runs between onResume and onStop. A right swipe, the back
 * icon or the close broadcast end the screen, since the hardware keys handled here are swallowed.
 * The menu actions edit, share, delete or toggle the wish, or save a capture for lock-screen use,
 * and most of them write through the greenDAO session and finish.
 */
package com.daldetix.birthday.ui.LockScreenKR;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.coolapps.livedays.R;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.cysano.common.util.PreferencesUtil;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.adapter.KrBeanAdapter;
import com.daldetix.birthday.event.TimeTickEvent;
import com.daldetix.birthday.bean.KRBean;
import com.daldetix.birthday.bean.KRBeanDao;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.util.DateUtils;
import com.daldetix.birthday.util.ImageUtil;
import com.daldetix.birthday.util.WeekUtil;
import com.daldetix.birthday.ui.AddXinYuanActivity;
import com.daldetix.birthday.view.SwipeRightView;
import com.daldetix.birthday.view.WishMenuDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WishDetailType8ActivitySreen extends AppCompatActivity implements View.OnClickListener{

	/**
	 * Registered in onCreate for the close action and unregistered in onDestroy, so it lives
	 * exactly as long as the activity.
	 */
	CloseReceiver closeReceiver = new CloseReceiver();
	/**
	 * Cached wish: refreshWish fills it once from getCurrentWish, and initKrList, onDelete and
	 * onSetLockScreen read it afterwards.
	 */
	private Wish wish;
	private ImageView bgImage;
	private TextView contentText;
	private TextView createTimeText;
	private TextView remainTimeText;
	private TextView addText;
	private TextView wishTimeText;
	private TextView nameText;

	private ImageView yiruyuanIcon;
	private ImageView wishIcon;

	private RelativeLayout wishLayout;

	TextView timeTextView;
	TextView dateTextView;
	TextView weekTextView;
	RelativeLayout unlockLayout;

	KrBeanAdapter krBeanAdapter;
	private RelativeLayout topLayout;
	ScrollView scrollView;
	/**
	 * Shared "yyyy-MM-dd" formatter assigned by refreshWish and UpdateTimeEvent; onToggleWish
	 * formats with it, so it depends on one of those having run first.
	 */
	DateFormat dateFormat;
	ImageView rightImageView;
	private ImageView backIcon;
	private ImageView editIcon;
	private ImageView share;
	private ImageView ivShare;

	private RelativeLayout bgLayout;

	/**
	 * Entry point for callers outside this class; the flags come from buildIntent.
	 */
	public static void start(Context context)
	{
		context.startActivity(buildIntent(context));
	}

	private void setupWindow(Window window)
	{
		// FLAG_FULLSCREEN hides the status bar on this screen.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// FEATURE_CONTENT_TRANSITIONS is needed for the fade enter
			// transition set below.
			window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
			window.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
		}
		window.setAttributes(window.getAttributes());
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		// These flags let the window appear above the keyguard and dismiss a keyguard that is not
		// secure.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	private static Intent buildIntent(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, WishDetailType8ActivitySreen.class);
		// FLAG_ACTIVITY_NEW_TASK is what startActivity needs when start() is given a
		// non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps this screen out of the recents
		// list.
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		return intent;
	}

	private void bindListeners()
	{
		this.wishLayout.setOnClickListener(this);
		this.ivShare.setOnClickListener(this);
	}

	/**
	 * Looks up every view, fills the date and weekday once, and puts the layout in its lock-screen
	 * form: top bar hidden, scrolling disabled, unlock area shown.
	 */
	private void initViews()
	{
		timeTextView = (TextView) findViewById(R.id.time_shifen);
		dateTextView = (TextView) findViewById(R.id.time_riqi);
		// The date is written with year, month and day characters and is set only here, so it does
		// not roll over while the screen stays open.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		dateTextView.setText(sdf.format(curDate));
		weekTextView = (TextView) findViewById(R.id.time_xingqi);
		weekTextView.setText(WeekUtil.getWeekday());
		findViewById(R.id.suopingroot).setVisibility(View.VISIBLE);
		contentText = (TextView) findViewById(R.id.content);
		wishTimeText = (TextView) findViewById(R.id.wish_time);
		createTimeText = (TextView) findViewById(R.id.createTime);
		remainTimeText = (TextView) findViewById(R.id.remain_time);
		nameText = (TextView) findViewById(R.id.tv_name);
		addText = (TextView) findViewById(R.id.add);
		yiruyuanIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
		wishIcon = (ImageView) findViewById(R.id.iv_wish);
		bgImage = (ImageView) findViewById(R.id.iv_bg);
		backIcon = (ImageView) findViewById(R.id.fanhui);
		ivShare = (ImageView) findViewById(R.id.iv_fenxiang);
		editIcon = (ImageView) findViewById(R.id.bianji);
		share = (ImageView) findViewById(R.id.fenxiang);
		bgLayout = (RelativeLayout) findViewById(R.id.fl_bg);
		wishLayout =  (RelativeLayout) findViewById(R.id.rl_wish);
		scrollView = (ScrollView) findViewById(R.id.scrollow);
		rightImageView = (ImageView)findViewById(R.id.rightImage);
		rightImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is set on the static helper before show so the dialog's buttons
				// reach wishMenuListener; the current wish's isWish state is passed along.
				WishMenuDialog.DialogHelper.setListener(wishMenuListener);
				WishMenuDialog.DialogHelper.show(WishDetailType8ActivitySreen.this,getSupportFragmentManager(),getCurrentWish().getIsWish());
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		topLayout = (RelativeLayout)findViewById(R.id.topRelat);
        topLayout.setVisibility(View.GONE);

        scrollView.setEnabled(false);

		unlockLayout = (RelativeLayout)findViewById(R.id.jiesuorelat);
		unlockLayout.setVisibility(View.VISIBLE);

		swipeRightView = (SwipeRightView)findViewById(R.id.srv_right_swipe_ls);
		swipeRightView.setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
			@Override
			public void onSwipeProgress(float progress, boolean forUpScroll, boolean isFinsh)
			{
				// Only a completed swipe closes the screen; partial progress is ignored and the
				// arrow is hidden before the fade-out.
				if (isFinsh){
					swipeRightView.arrowView.setVisibility(View.GONE);
					finish();
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			}
		});
		swipeRightView.setOnClickAdListener(new SwipeRightView.OnAdClickListener() {
			@Override
			public void onAdClick()
			{

			}
		});
	}

	private SwipeRightView swipeRightView;

	private void disableKeyguard() {//屏幕解锁调用
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		//参数是LogTag不是密码
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
		//解锁
		kl.disableKeyguard();
	}

	/**
	 * Loads the wish only if none is cached, then writes content, creation time, validity end,
	 * writer name, background and the remaining-days text.
	 */
	private void refreshWish()
	{
		// 设置wish
		if (wish == null)
		{
			wish = getCurrentWish();
		}
		if (wish != null)
		{
			// 更新wish界面
			String content = wish.getContent().toString();
			contentText.setText(content);

			String createTime = wish.getCreateTime().toString(); // 获得创建时间
			createTimeText.setText(createTime);

			String wishTime = wish.getWishTime().toString(); // 获得有效期
			// wishTime is parsed as a whole number of days here; a non-numeric value throws
			// NumberFormatException, which is not caught in this method.
			String deadline = DateUtils.getNewDate(createTime, Integer.parseInt(wishTime));
			wishTimeText.setText(getResources().getString(R.string.wish_period) + ":" + deadline); // 设置有效期

			if (wish.getWriter_name() == null)
			{
				nameText.setText("");
			} else
			{
				nameText.setText(wish.getWriter_name().toString());
			}

			String bg_index = wish.getBg_index();
			// A null or empty index falls back to the first background, and any other value is
			// parsed as an index into letters_big.
			if (bg_index == null || "".equals(bg_index))
			{
				Glide.with(this).load(MyApplication.letters_big.get(0)).into(bgImage);
			} else
			{
				Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bg_index))).into(bgImage);
			}
			// Stays 0 if parsing the creation date fails, which makes updateRemainText show the
			// deadline-reached message.
			long remainDays = 0;
			try
			{
				// Both dates are reduced to "yyyy-MM-dd" so they sit at midnight and the rounded
				// division yields whole days. For example, a wish created 3 days ago with a wishTime
				// of 10 leaves 10 - 3 = 7 days.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");

				Date todayDate = new Date();
				String today = dateFormat.format(todayDate);
				Date date = dateFormat.parse(today);
				Date createDate = dateFormat.parse(wish.getCreateTime().toString());
				long diff = date.getTime() - createDate.getTime();
				// The first three divisions are integer and the last is floating, then rounded: 3
				// days is 259200000 ms, which becomes 72 hours and 72 / 24.0 = 3.0, giving 3. A
				// 71-hour gap also rounds to 3.
				long days = Math.round(diff / 1000 / 60 / 60 / 24.0);
				long wishDays = Long.parseLong(wish.getWishTime().toString());
				remainDays = (wishDays - days);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

			// A finished wish shows its finish time and badge instead of a countdown; an open one
			// shows the days left from updateRemainText.
			if (wish.getIsWish())
			{ // 如果已如愿
				wishLayout.setVisibility(View.GONE);
				addText.setText("点击重新许愿");
				remainTimeText.setText("于" + wish.getWish_finish_time() + "如愿");
				this.yiruyuanIcon.setVisibility(View.VISIBLE);
			} else
			{
				addText.setText("点击已如愿");
				updateRemainText(remainDays);
				this.yiruyuanIcon.setVisibility(View.GONE);
			}
		}
	}

	// 时间发生变化
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void UpdateTimeEvent(TimeTickEvent event)
	{
        try {
             dateFormat = new SimpleDateFormat("yyyy-MM-dd");

             Date todayDate = new Date();
             String today = dateFormat.format(todayDate);
             Date date = dateFormat.parse(today);
// 与今天之间的毫秒差
             long diff = (dateFormat.parse(wish.getWishTime()).getTime() - date.getTime());
// 化成秒钟再化成分钟,再化成小时,再化成日,算出时间差
             long days = Math.round(diff / 1000 / 60 / 60 / 24.0);

			updateRemainText(days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Created on the UI thread, so the ticker it posts can touch views directly.
	 */
	private final Handler handler = new Handler();

	/**
	 * Re-posts itself every 500 ms so the minute changes within half a second. Each tick writes
	 * zero-padded HH:mm, for example 9:05 becomes "09:05".
	 */
	private final Runnable timeTicker = new Runnable()
	{
		public void run()
		{
			Date date = new Date();
			timeTextView.setText(String.format("%02d:%02d", date.getHours(), date.getMinutes()));
			handler.postDelayed(this, 500L);
		}
	};

    WishMenuDialog.WishMenuListener wishMenuListener = new WishMenuDialog.WishMenuListener()
    {
        @Override
        public void onEdit()
        {
            // Every menu action dismisses the dialog first, through the same static helper that
            // showed it.
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType8ActivitySreen.this, AddXinYuanActivity.class);
            Gson gson = new Gson();
            // The wish goes to the editor as a Gson JSON string under the "Wish" extra, so the
            // editor has to parse that same key.
            intent.putExtra("Wish", gson.toJson(getCurrentWish()));
            startActivity(intent);
        }

        @Override
        public void onShare()
        {
            WishMenuDialog.DialogHelper.dismiss();
            // 截屏
            ImageUtil.saveImage(WishDetailType8ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), true);
        }


        @Override
        public void onDelete()
        {
            WishMenuDialog.DialogHelper.dismiss();
            // The KR rows that point at this wish are deleted before the wish itself, so no child
            // row is left behind.
            List<KRBean> krList = MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(wish.getId())).build().list();
            for (KRBean krBean : krList)
            {
                MyApplication.daoSession.getKRBeanDao().delete(krBean);
            }
            MyApplication.daoSession.getWishDao().delete(getCurrentWish());
            WishDetailType8ActivitySreen.this.finish();
        }

        @Override
        public void onToggleWish()
        {
            WishMenuDialog.DialogHelper.dismiss();
            Wish currentWish = getCurrentWish();
            // Toggles between finished and open. Reopening clears the finish time and resets the
            // creation time to today, which restarts the countdown. Finishing stamps today as the
            // finish time. Both branches update every KR and the wish row, then close the screen.
            if (currentWish.getIsWish())// 如果已如愿，点击重新许愿
            {
                PreferencesUtil.put(WishDetailType8ActivitySreen.this, "isruyuan", false);
                currentWish.setIsWish(false);
                currentWish.setWish_finish_time(null);
                currentWish.setCreateTime(dateFormat.format(new Date()));
                // Every KRBean in the list is reset.
                List<KRBean> krBeanList = currentWish.getKrBeanList();
                for (int j = 0; j < krBeanList.size(); j++)
                {
                    KRBean krBean = krBeanList.get(j);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                // Clears WishDao's greenDAO identity scope so later queries build fresh Wish
                // objects.
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType8ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            } else
            {
                PreferencesUtil.put(WishDetailType8ActivitySreen.this, "isruyuan", true);
                currentWish.setIsWish(true);
                currentWish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> krBeanList = currentWish.getKrBeanList();
                // As in the branch above, every KRBean is marked finished.
                for (int i = 0; i < krBeanList.size(); i++)
                {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);

                }
                Toast.makeText(WishDetailType8ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
            }
            // One update covers both branches because only the field values differ.
            MyApplication.daoSession.getWishDao().update(currentWish);
            WishDetailType8ActivitySreen.this.finish();
        }

        @Override
        public void onSetLockScreen()
        {
            // Captures the scroll view with the top bar hidden, stores the saved image path under
            // "imagepath", writes the "type" switch value and releases the keyguard. One second
            // later it rebinds the list with its last argument set to true.
            WishMenuDialog.DialogHelper.dismiss();
            ToastUtils.showShort("设置锁屏成功");

            topLayout.setVisibility(View.GONE);
            // The list is rebound with both flags false before the capture, so that form is the
            // one saved.
            krBeanAdapter.setData(wish.getKrBeanList(),false,false);

            String lockimagePath = ImageUtil.saveImage(WishDetailType8ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), false);
            PreferencesUtil.put(WishDetailType8ActivitySreen.this,"imagepath",lockimagePath);
            SharedPreferences preferences = getSharedPreferences("switch",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("type",12);
            editor.apply();
            disableKeyguard();
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            topLayout.setVisibility(View.GONE);
                            krBeanAdapter.setData(wish.getKrBeanList(),false,true);
                        }
                    });
                }
            },1000);
        }
    };


    /**
     * Click handler for the views wired in bindListeners.
     */
    @Override
	public void onClick(View view)
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requestFeature inside setupWindow is only
		// allowed before content is added.
		setupWindow(getWindow());
		setContentView(R.layout.activity_wish_detail_new_type8);
		initViews();

		ImmersionBar.with(this).init();
	ImmersionBar.with(this)
			.statusBarDarkFont(true, 0.2f)
			.init();


		// refreshWish must run before initKrList, which reads the wish field it fills.
		refreshWish();
		initKrList();
		bindListeners();
		registerReceiver(this.closeReceiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
	}

	@Override
	protected void onDestroy()
	{
		ImmersionBar.with(this).destroy();
		super.onDestroy();
		unregisterReceiver(this.closeReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu, home and back are consumed, so leaving this screen goes through the swipe, the
		// back icon, a menu action or the close broadcast.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes this screen when the close broadcast is received.
	 */
	private class CloseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts the clock chain; onStop's removeCallbacks drops every pending post of the ticker,
		// which ends the chain.
		this.handler.post(this.timeTicker);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		this.handler.removeCallbacks(this.timeTicker);
	}

	/**
	 * Looks up the wish whose Id equals the stored "userid" preference, which defaults to 0, and
	 * returns the first match. An empty result makes get(0) throw IndexOutOfBoundsException.
	 */
	public Wish getCurrentWish()
	{
		// 获得userId
		Long userid = (Long) PreferencesUtil
				.get(this, "userid", new Long(0));
		List<Wish> wishList = MyApplication.daoSession.getWishDao()
				.queryBuilder().where(WishDao.Properties.Id.eq(userid))
				.build().list();
		return wishList.get(0);
	}

	/**
	 * Chooses the message by sign. 0 gives the deadline-reached text. -2 gives the expired text
	 * with 2 days. 5 gives the remaining text with 5 days.
	 */
	public void updateRemainText(long remainDays)
	{
		if (remainDays == 0)
		{
			remainTimeText.setText("已到达心愿截止期限");
		} else if (remainDays < 0)
		{
			remainTimeText.setText("已过期" + (-remainDays) + "天");
		} else
		{
			remainTimeText.setText("还剩下" + remainDays + "天");
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Posting delays the scroll until after layout, so the view returns to the top on every
		// focus change.
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	/** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
	public void initKrList() {
		// The adapter is kept in a field so onSetLockScreen can rebind it with new flags.
		krBeanAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
	}
}
