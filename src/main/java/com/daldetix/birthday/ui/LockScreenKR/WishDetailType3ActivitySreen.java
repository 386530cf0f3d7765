/*
 * Shows one stored wish on a full-screen activity that can appear over the keyguard, with a live
 * clock, a remaining-days text, a KR list and a swipe-to-unlock bar. onCreate sets up the window,
 * looks up views, loads the wish through getCurrentWish into the field wish, then attaches the KR
 * adapter. After that, the click and menu handlers read the shared fields wish, df and krAdapter.
 * The menu listener edits, shares, deletes or toggles the wish, or captures the scroll view as the
 * lock screen image. The clock runnable runs from onResume to onStop, and a registered broadcast
 * receiver closes the screen.
 */
package com.daldetix.birthday.ui.LockScreenKR;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.coolapps.livedays.R;
import com.google.gson.Gson;
import com.cysano.common.util.PreferencesUtil;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.adapter.KrBeanAdapter;
import com.daldetix.birthday.bean.KRBean;
import com.daldetix.birthday.bean.KRBeanDao;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.event.TimeTickEvent;
import com.daldetix.birthday.ui.AddXinYuanActivity;
import com.daldetix.birthday.util.DateUtils;
import com.daldetix.birthday.util.ImageUtil;
import com.daldetix.birthday.util.WeekUtil;
import com.daldetix.birthday.view.SwipeRightView;
import com.daldetix.birthday.view.WishMenuDialog;
import com.daldetix.birthday.view.WishMenuDialog.DialogHelper;
import com.daldetix.birthday.view.WishMenuDialog.WishMenuListener;
import com.gyf.barlibrary.ImmersionBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WishDetailType3ActivitySreen extends AppCompatActivity implements OnClickListener {
    private ImageView wishIcon, backgroundIcon, shareIcon, finishedIcon, backIcon, editIcon, shareButton;
    private TextView contentText, wishTimeText, createTimeText, remainText, addText, nameText;
    TextView minuteView, dateView, weekView;
    private RelativeLayout wishLayout;
    RelativeLayout unlockLayout;
    private FrameLayout backgroundLayout;
    /**
     * Constructed with the activity on the main thread, so timeTicker's posts run on the UI
     * thread, where touching minuteView is allowed.
     */
    private final Handler handler = new Handler();
    /**
     * Holds a yyyy-MM-dd format only after bindWishData or UpdateTimeEvent has assigned it and
     * stays null until then, so every handler that formats a date with it depends on one of those
     * having run.
     */
    DateFormat df;
    private Wish wish;
    private SwipeRightView swipeView;
    /**
     * Reposts itself every 500 ms, so a minute change shows within half a second; %02d pads, so
     * 9:05 displays as 09:05.
     */
    private final Runnable timeTicker = new Runnable() {

        @Override
        public void run() {
            Date dTime = new Date();
            minuteView.setText(String.format("%02d:%02d", dTime.getHours(), dTime.getMinutes()));
            handler.postDelayed(this, 500);
        }
    };
    /**
     * Handed to the menu dialog each time rightImageView is clicked. Every action first dismisses
     * the dialog through DialogHelper.
     */
    WishMenuListener menuListener = new WishMenuListener() {
        @Override
        public void onEdit() {
            // Re-reads the wish from the database rather than using the field, then passes it to
            // the editor as a JSON string under the extra "Wish".
            DialogHelper.dismiss();
            Intent i = new Intent(WishDetailType3ActivitySreen.this,
                    AddXinYuanActivity.class);
            Gson gson = new Gson();
            String data = gson.toJson(getCurrentWish());
            i.putExtra("Wish", data);
            startActivity(i);
        }

        @Override
        public void onShare() {
            DialogHelper.dismiss();
            // Uses the same scroll view capture and compression as onSetLockScreen, but passes
            // true as the last argument of saveImage.
            ImageUtil.saveImage(WishDetailType3ActivitySreen.this,
                    ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), true);

        }

        @Override
        public void onDelete() {
            DialogHelper.dismiss();
            // 删除该条目标
            List<KRBean> krBeans = MyApplication.daoSession.getKRBeanDao()
                    .queryBuilder()
                    .where(KRBeanDao.Properties.Wishid.eq(wish.getId())).build()
                    .list();
            // Each KR row with this wish id is deleted one by one before the wish row, so none of
            // them is left pointing at a removed wish.
            for (KRBean krBean : krBeans) {
                MyApplication.daoSession.getKRBeanDao().delete(krBean);
            }
            MyApplication.daoSession.getWishDao().delete(getCurrentWish());
            finish();
        }

        @Override
        public void onToggleWish() {
            DialogHelper.dismiss();
            Wish tempWish = getCurrentWish();
            // Both branches change the finish flag of every KRBean in the list. An empty list runs
            // no updates.
            if (tempWish.getIsWish()) {
                // The "isruyuan" preference mirrors the new finished state. The else branch writes
                // true for the same key.
                PreferencesUtil.put(WishDetailType3ActivitySreen.this, "isruyuan", false);
                tempWish.setIsWish(false);
                tempWish.setWish_finish_time(null);
                // Reopening resets the create time to today, so the remaining days count again
                // from now. This needs df to have been set by bindWishData.
                tempWish.setCreateTime(df.format(new Date()));
                List<KRBean> krBeanList = tempWish
                        .getKrBeanList();

                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean kr = krBeanList.get(i);
                    kr.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao()
                            .update(kr);
                }

                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType3ActivitySreen.this, "您已重新许愿",
                        Toast.LENGTH_LONG).show();
            } else {
                PreferencesUtil.put(WishDetailType3ActivitySreen.this, "isruyuan", true);
                tempWish.setIsWish(true);
                tempWish.setWish_finish_time(df.format(new Date()));

                List<KRBean> krBeanList = tempWish
                        .getKrBeanList();

                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean kr = krBeanList.get(i);
                    kr.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao()
                            .update(kr);
                }

                Toast.makeText(WishDetailType3ActivitySreen.this, "恭喜您已如愿",
                        Toast.LENGTH_LONG).show();
            }
            // A single update persists whichever branch's changes were made to tempWish, and then
            // the detail screen closes.
            MyApplication.daoSession.getWishDao().update(tempWish);

            finish();
        }

        @Override
        public void onSetLockScreen() {
            DialogHelper.dismiss();
            ToastUtils.showShort("设置锁屏成功");
            topLayout.setVisibility(View.GONE);
            krAdapter.setData(wish.getKrBeanList(), false, false);
            String path = ImageUtil.saveImage(WishDetailType3ActivitySreen.this,
                    ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), false);
            PreferencesUtil.put(WishDetailType3ActivitySreen.this, "imagepath", path);
            SharedPreferences preferences = getSharedPreferences("switch", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putInt("type", 7);
            editor.apply();
            disableKeyguard();
            // One second later, the list is rebound with the last flag true. The capture above has
            // already finished by then, so the new flag does not affect the saved image.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            topLayout.setVisibility(View.GONE);
                            krAdapter.setData(wish.getKrBeanList(), false, true);
                        }
                    });
                }
            }, 1000);

        }
    };
    RelativeLayout topLayout;
    ImageView rightImageView;
    ScrollView scrollView;
    KrBeanAdapter krAdapter;

    /**
     * The activity is started through an intent that carries FLAG_ACTIVITY_NEW_TASK, so a context
     * that is not an activity can call this.
     */
    public static void start(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    /**
     * requestFeature is only allowed before content is set, which is why onCreate calls this
     * before setContentView. The fade enter transition applies on Lollipop and later only.
     */
    private void configureWindow(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(
                    TransitionInflater.from(this).inflateTransition(android.R.transition.fade)
            );
        }
        window.setAttributes(window.getAttributes());
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // These flags let the window show above the lock screen and ask the system to dismiss the
        // keyguard when it is not secure.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WishDetailType3ActivitySreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Keeps this screen out of the recent-apps list, and BROUGHT_TO_FRONT reuses an existing
        // instance's task position.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    /**
     * Sends clicks on wishLayout and shareIcon to onClick. The back arrow and the menu icon get
     * their own listeners in initViews.
     */
    private void bindListeners() {
        wishLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

    }

    private void initViews() {


        minuteView = (TextView) findViewById(R.id.time_shifen);
        dateView = (TextView) findViewById(R.id.time_riqi);
        // The date and weekday are computed once, here. Only the hour and minute view is refreshed
        // later, by timeTicker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        Date currentTime = new Date(System.currentTimeMillis());
        dateView.setText(simpleDateFormat.format(currentTime));
        weekView = (TextView) findViewById(R.id.time_xingqi);
        weekView.setText(WeekUtil.getWeekday());


        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextView) findViewById(R.id.createTime);
        remainText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView) findViewById(R.id.add);
        finishedIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon = (ImageView) findViewById(R.id.iv_wish);
        backgroundIcon = (ImageView) findViewById(R.id.iv_bg);
        backIcon = (ImageView) findViewById(R.id.fanhui);
        shareIcon = (ImageView) findViewById(R.id.iv_fenxiang);
        editIcon = (ImageView) findViewById(R.id.bianji);
        shareButton = (ImageView) findViewById(R.id.fenxiang);
        backgroundLayout = (FrameLayout) findViewById(R.id.fl_bg);
        wishLayout = (RelativeLayout) findViewById(R.id.rl_wish);
        scrollView = (ScrollView) findViewById(R.id.scrollow);


        rightImageView = (ImageView) findViewById(R.id.rightImage);
        rightImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is set again before each show, so the dialog calls back into this
                // activity. The current finished flag is also passed to the dialog.
                WishMenuDialog.DialogHelper.setListener(menuListener);
                WishMenuDialog.DialogHelper.show(WishDetailType3ActivitySreen.this, getSupportFragmentManager(), getCurrentWish().getIsWish());
            }
        });
        backIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topLayout = (RelativeLayout) findViewById(R.id.topRelat);
        // In this lock screen layout the top bar is hidden and scrolling is disabled, while the
        // unlock bar and the root view are made visible.
        topLayout.setVisibility(View.GONE);
        scrollView.setEnabled(false);

        unlockLayout = (RelativeLayout) findViewById(R.id.jiesuorelat);
        unlockLayout.setVisibility(View.VISIBLE);
        swipeView = (SwipeRightView)findViewById(R.id.srv_right_swipe_ls);
        swipeView.setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
            @Override
            public void onSwipeProgress(float progress, boolean active, boolean finishing) {
                // Only the finishing state of the swipe closes the screen. The arrow is hidden
                // first, and the fade animation set right after finish replaces the default exit.
                if (finishing) {
                    swipeView.arrowView.setVisibility(View.GONE);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        // Ad clicks are accepted and ignored.
        swipeView.setOnClickAdListener(new SwipeRightView.OnAdClickListener() {
            @Override
            public void onAdClick() {
            }
        });
        RelativeLayout suopingroot = (RelativeLayout) findViewById(R.id.suopingroot);
        suopingroot.setVisibility(View.VISIBLE);
    }

    /**
     * 解除系统锁屏
     * <pre> <uses-permission
     * android:name="android.permission.DISABLE_KEYGUARD"
     * /> </pre>
     */
    private void disableKeyguard() {
        // Relies on the DISABLE_KEYGUARD permission named above. The lock object is local and is
        // not stored anywhere.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }

    private void bindWishData() {
        // getCurrentWish is consulted only when wish has not yet been set. A wish that is already
        // set is shown as it is.
        if (wish == null)
            wish = getCurrentWish();
        if (wish != null) {
            contentText.setText(wish.getContent().toString());
            createTimeText.setText(wish.getCreateTime().toString());
            String timeStr = wish.getWishTime().toString();
            // wishTime is read here as a whole number of days, so it must parse as an int, or a
            // NumberFormatException is thrown. The deadline is derived from the create date and
            // that day count.
            String deadline = DateUtils.getNewDate(wish.getCreateTime()
                    .toString(), Integer.parseInt(timeStr));
            wishTimeText.setText(getResources().getString(R.string.wish_period)
                    + ":" + deadline);
            // A missing writer name shows as blank text.
            if (wish.getWriter_name() == null)
                nameText.setText("");
            else
                nameText.setText(wish.getWriter_name().toString());
            String bg_index = wish.getBg_index();
            // A null or empty index falls back to the first background. Any other value must parse
            // as an integer that is a valid index into letters_big.
            if (bg_index == null || "".equals(bg_index)) {
                Glide.with(this).load(MyApplication.letters_big.get(0).intValue())
                        .into(backgroundIcon);
            } else {
                Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bg_index)))
                        .into(backgroundIcon);
            }
            // Stays 0 if a date fails to parse, in which case setRemainDays shows the
            // deadline-reached text.
            long remainDays = 0;
            try {
                df = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date today = new java.util.Date();

                // Formatting and reparsing truncates now to local midnight. The subtraction,
                // rounded past a daylight-saving hour, then yields whole days, e.g. created 3 days
                // ago with a wishTime of 10 gives 10 - 3 = 7 days left.
                Date today_tem = df.parse(df.format(today));
                Date wishCreateDay = df.parse(wish.getCreateTime().toString());
                long diff = today_tem.getTime() - wishCreateDay.getTime();
                long wishDays = Long.parseLong(wish.getWishTime()
                        .toString());
                // The first three divisions are long integer divisions that truncate to whole
                // hours, and only the last one uses floating point. For example, 71 hours becomes
                // 71 / 24.0 = 2.96, which rounds to 3.
                remainDays = Math.round(diff / 1000 / 60 / 60 / 24.0);
                remainDays = wishDays - remainDays;

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A finished wish hides wishLayout, shows its finish time and shows the finished
            // badge. An open wish shows its remaining days and hides the badge.
            if (wish.getIsWish()) {
                wishLayout.setVisibility(View.GONE);

                addText.setText("点击重新许愿");
                remainText.setText("于" + wish.getWish_finish_time() + "如愿");
                finishedIcon.setVisibility(View.VISIBLE);
            } else {
                addText.setText("点击已如愿");
                setRemainDays(remainDays);
                finishedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread. It counts days from today to wishTime read as a yyyy-MM-dd
     * date; for example, a deadline two days ahead gives 48 hours, which is 2. If parsing throws,
     * the remaining text is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(TimeTickEvent event) {
        try {
            df = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date today = new java.util.Date();
            Date today_tem;
            today_tem = df.parse(df.format(today));
            Date deadlineDate = df.parse(wish.getWishTime());
            long diff = deadlineDate.getTime() - today_tem.getTime();
            long remainDays = Math.round(diff / 1000 / 60 / 60 / 24.0);
            setRemainDays(remainDays);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the wish whose id equals the stored "userid" Long, which defaults to 0. If no row
     * matches, get(0) throws IndexOutOfBoundsException, so such a wish must exist. Each call
     * returns a fresh query result.
     */
    public Wish getCurrentWish() {
        Long userId = (Long) PreferencesUtil.get(this, "userid", new Long(
                0));
        Wish tempWish = MyApplication.daoSession.getWishDao().queryBuilder()
                .where(WishDao.Properties.Id.eq(userId)).build().list().get(0);
        return tempWish;
    }

    /**
     * 设置剩余时间工具方法
     */
    public void setRemainDays(long remainDays) {
        // Picks the text by sign. For example, 3 shows three days left, 0 shows that the deadline
        // is reached, and -3 shows the message for 3 days past.
        if (remainDays == 0) {
            remainText.setText("已到达心愿截止期限");
        } else if (remainDays < 0) {
            remainText.setText("已过期" + (-remainDays) + "天");
        } else {
            remainText.setText("还剩下" + remainDays + "天");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wish:
                // Flips the finished state on the field wish itself. Unlike the menu's toggle, it
                // does not change the KR rows or the "isruyuan" preference.
                if (wish.getIsWish()) {
                    wish.setIsWish(false);
                    wish.setWish_finish_time(null);
                    wish.setCreateTime(df
                            .format(new Date()));
                    Toast.makeText(WishDetailType3ActivitySreen.this, "您已重新许愿",
                            Toast.LENGTH_LONG).show();
                } else {
                    wishIcon.setImageResource(R.drawable.icon_kuang_selected);
                    wish.setIsWish(true);
                    wish.setWish_finish_time(df
                            .format(new Date()));

                    Toast.makeText(WishDetailType3ActivitySreen.this, "恭喜您已如愿",
                            Toast.LENGTH_LONG).show();
                }
                // Persists the flipped state and closes the screen, so the new state is only seen
                // when the wish is shown again.
                MyApplication.daoSession.getWishDao().update(wish);
                finish();
                break;

            case R.id.fanhui:
                finish();
                break;
            case R.id.bianji:
                Intent i = new Intent(WishDetailType3ActivitySreen.this,
                        AddXinYuanActivity.class);
                Gson gson = new Gson();
                // Sends the field wish as it was loaded, without re-reading the database as the
                // menu's onEdit does.
                String data = gson.toJson(wish);
                i.putExtra("Wish", data);
                startActivity(i);
                break;
            case R.id.add:
                // Same toggle as rl_wish, except that wishIcon is not changed.
                if (wish.getIsWish()) {
                    wish.setIsWish(false);
                    wish.setWish_finish_time(null);
                    wish.setCreateTime(df
                            .format(new Date()));
                    Toast.makeText(WishDetailType3ActivitySreen.this, "您已重新许愿",
                            Toast.LENGTH_LONG).show();
                } else {
                    wish.setIsWish(true);
                    wish.setWish_finish_time(df
                            .format(new Date()));
                    Toast.makeText(WishDetailType3ActivitySreen.this, "恭喜您已如愿",
                            Toast.LENGTH_LONG).show();
                }
                MyApplication.daoSession.getWishDao().update(wish);
                finish();
                break;
        }
    }

    /**
     * The order matters: window setup before setContentView, and view lookup before bindWishData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow(getWindow());
        setContentView(R.layout.activity_wish_detail_new_type3);

        initViews();
        bindWishData();
        initKrList();
        // ImmersionBar is initialised twice; the second call also asks for a dark status bar font.
        ImmersionBar.with(this).init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        bindListeners();
        // Any broadcast with this action closes the screen through ScreenReceiver. The
        // registration is removed in onDestroy.
        registerReceiver(screenReceiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        // Unregisters the receiver that onCreate registered, so each created instance registers
        // and unregisters exactly once.
        unregisterReceiver(screenReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    ScreenReceiver screenReceiver = new ScreenReceiver();

    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting right away shows the current time at once instead of after the first delay.
        // onStop removes the pending post.
        handler.post(timeTicker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(timeTicker);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posted so that it runs after layout, keeping the content scrolled to the top each time
        // focus is gained or lost.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
    public void initKrList() {
        // Needs wish to have been set by bindWishData, because it reads that wish's KR list when
        // attaching.
        krAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
    }
}
