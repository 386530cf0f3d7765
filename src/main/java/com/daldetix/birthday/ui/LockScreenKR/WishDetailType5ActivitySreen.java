/*
 * Shows one stored wish full-screen over the lock screen, with a live clock, today's date and
 * weekday, the wish's content, period and remaining days, and a swipe bar that closes the screen
 * when it reports an unlock. The wish is loaded from the database by an id kept in preferences.
 * onCreate sets up the window, binds the views, fills in the wish, attaches the KR list and
 * registers a receiver that finishes the activity. A menu dialog lets the user edit, share a
 * capture, delete, toggle the fulfilled state, or save a capture as the lock-screen image.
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
import com.daldetix.birthday.bean.KRBean;
import com.daldetix.birthday.bean.KRBeanDao;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.event.TimeTickEvent;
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

public class WishDetailType5ActivitySreen extends AppCompatActivity implements View.OnClickListener {

    private ImageView wishIcon, shareIcon, backIcon, shareButton, editIcon;
    TextView timeText, dateText;
    TextView weekdayText;
    private RelativeLayout wishLayout;
    private Wish wish;
    private ImageView bgImage;
    private ImageView finishedIcon;
    private RelativeLayout flBgLayout;
    ScrollView contentScroll;

    private SwipeRightView swipeView;
    private TextView contentText, wishTimeText, createTimeText, remainTimeText, addText, nameText;

    DateFormat dateFormat;
    ImageView rightImage;
    private RelativeLayout topLayout;

    RelativeLayout unlockLayout;
    KrBeanAdapter krAdapter;

    /**
     * Can be called from any Context, since the intent it starts carries FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = buildStartIntent(context);
        context.startActivity(intent);
    }

    private static Intent buildStartIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WishDetailType5ActivitySreen.class);
        // A new task is needed when the caller is not an Activity, and excluding the task from
        // recents keeps this screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    /**
     * Must run before setContentView, because Window.requestFeature throws once content has been
     * added to the window.
     */
    private void configureWindow(Window window) {
        // 全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Content transitions and the fade enter transition exist only from API 21, so older
        // devices get neither.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
        }
        window.setAttributes(window.getAttributes());
        // 清除系统界面标志
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // 锁屏状态下显示此activity
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // 解除锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Runs before setContentView for the requestFeature reason given on configureWindow.
        configureWindow(window);

        setContentView(R.layout.activity_wish_detail_new_type5);

        // findViewById only works after setContentView, so initViews must follow it.
        initViews();
        ImmersionBar.with(this).init();
        // The second ImmersionBar call adds the dark status-bar font on top of the plain init
        // above it.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();

        // bindWishData fills the wish field, which initKrList then reads. Swapping these two calls
        // would pass a null wish to the list.
        bindWishData();
        initKrList();
        bindListeners();
        // Any broadcast with this action closes the screen. The receiver is unregistered in
        // onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
    }

    /**
     * Both views send their taps to this activity's onClick.
     */
    private void bindListeners() {
        //心愿状态布局
        wishLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    /**
     * Looks up every view and writes the date and weekday once. Neither is refreshed later. It
     * also puts the layout in lock-screen mode: top bar hidden, scrolling disabled, lock root and
     * unlock bar shown, and the swipe listener wired.
     */
    private void initViews() {
        timeText = (TextView) findViewById(R.id.time_shifen);
        dateText = (TextView) findViewById(R.id.time_riqi);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);
        dateText.setText(date);

        weekdayText = (TextView) findViewById(R.id.time_xingqi);
        weekdayText.setText(WeekUtil.getWeekday());

        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextView) findViewById(R.id.createTime);
        remainTimeText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView) findViewById(R.id.add);
        finishedIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);

        wishIcon = (ImageView) findViewById(R.id.iv_wish);//许愿图标
        bgImage = (ImageView) findViewById(R.id.iv_bg);
        backIcon = (ImageView) findViewById(R.id.fanhui);
        shareIcon = (ImageView) findViewById(R.id.iv_fenxiang);
        editIcon = (ImageView) findViewById(R.id.bianji);
        shareButton = (ImageView) findViewById(R.id.fenxiang);
        flBgLayout = (RelativeLayout) findViewById(R.id.fl_bg);//背景布局
        wishLayout = (RelativeLayout) findViewById(R.id.rl_wish);//许愿布局
        contentScroll = (ScrollView) findViewById(R.id.scrollow);//滑动事件布局
        rightImage = (ImageView) findViewById(R.id.rightImage);
        // The listener is set before show so the dialog's callbacks reach optionListener. The
        // fulfilled flag is read by a new database query, not from the wish field.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WishMenuDialog.DialogHelper.setListener(optionListener);
                WishMenuDialog.DialogHelper.show(WishDetailType5ActivitySreen.this, getSupportFragmentManager(),
                        getCurrentWish().getIsWish());
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        topLayout = (RelativeLayout) findViewById(R.id.topRelat);
        topLayout.setVisibility(View.GONE);
        contentScroll.setEnabled(false);
        RelativeLayout suopingroot = (RelativeLayout) findViewById(R.id.suopingroot);
        suopingroot.setVisibility(View.VISIBLE);
        unlockLayout = (RelativeLayout) findViewById(R.id.jiesuorelat);
        unlockLayout.setVisibility(View.VISIBLE);

        swipeView = (SwipeRightView) findViewById(R.id.srv_right_swipe_ls);

        // Progress callbacks arrive while the user drags. Only a callback with isUnlock true hides
        // the arrow and closes the screen.
        swipeView.setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
            @Override
            public void onSwipeProgress(float ratio, boolean isTransForm, boolean isUnlock) {
                if (isUnlock) {
                    swipeView.arrowView.setVisibility(View.GONE);

                    // 锁屏解锁
                    finish();
                    // overridePendingTransition has to follow finish() so that the fade applies to
                    // this exit.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        swipeView.setOnClickAdListener(new SwipeRightView.OnAdClickListener() {
            @Override
            public void onAdClick() {
            }
        });
    }

    /**
     * Uses the KeyguardLock API to switch off the keyguard. Only onSetLockScreen calls it.
     */
    private void disableKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }

    /**
     * Fills the detail views from the wish field. The wish is loaded from the database only if the
     * field is still null, so later calls reuse the same object.
     */
    private void bindWishData() {
        if (wish == null) {
            wish = getCurrentWish();
        }

        if (wish != null) {
            //心愿内容
            contentText.setText(wish.getContent().toString());

            //创建时间
            createTimeText.setText(wish.getCreateTime().toString());

            //许愿周期计算
            String wishTime = wish.getWishTime().toString();
            String createTime = wish.getCreateTime().toString();
            // The deadline is createTime moved forward by wishTime days. A wishTime that is not an
            // integer throws NumberFormatException here, and nothing catches it.
            String deadline = DateUtils.getNewDate(createTime, Integer.parseInt(wishTime));
            wishTimeText.setText(getResources().getString(R.string.wish_period) + ":" + deadline);

            // 显示心愿人姓名
            if (wish.getWriter_name() == null) {
                nameText.setText("");
            } else {
                nameText.setText(wish.getWriter_name().toString());
            }

            // 读取背景索引
            String bgIndex = wish.getBg_index();
            //设置背景
            if (bgIndex != null && !"".equals(bgIndex)) {
                Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bgIndex))).into(bgImage);
            } else {
                Glide.with(this).load(MyApplication.letters_big.get(0)).into(bgImage);
            }

            // If either date fails to parse, remainDays stays 0 and showRemainDays shows the
            // deadline-reached text.
            long remainDays = 0 ;
            try {
                // Kept in the field because onToggleWish and UpdateTimeEvent also format and parse
                // with it.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting and then re-parsing today drops the time of day, so both dates are
                // midnight and diff, rounded past a daylight-saving hour, counts whole days.
                Date today = dateFormat.parse(dateFormat.format(new Date()));
                Date createDate = dateFormat.parse(wish.getCreateTime().toString());
                long diff = today.getTime() - createDate.getTime();
                long wishDays = Long.parseLong(wish.getWishTime().toString());
                //已过天数
                long elapsedDays = Math.round(diff / 1000 / 60 / 60 / 24.0);
                remainDays = wishDays - elapsedDays;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A fulfilled wish hides the wish layout and shows its finish time with the finished
            // icon. Otherwise the remaining days are shown.
            if (wish.getIsWish()) {
                wishLayout.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                remainTimeText.setText("于"+wish.getWish_finish_time() +"如愿");
                finishedIcon.setVisibility(View.VISIBLE);
            } else {
                addText.setText("点击已如愿");
                showRemainDays(remainDays);
                finishedIcon.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 刷新时间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(TimeTickEvent event) {


        // Recomputes the remaining days as whole days from today to the date parsed from
        // getWishTime, rounding as bindWishData does. On a ParseException the stack trace is
        // printed and the text stays as it was.
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date today = dateFormat.parse(dateFormat.format(new Date()));
            Date deadlineDate = dateFormat.parse(wish.getWishTime());
            long diff = deadlineDate.getTime() - today.getTime();
            //剩余天数
            long day = Math.round(diff / 1000 / 60 / 60 / 24.0);
            showRemainDays(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * 按 SharedPreferences 中保存的 id 从数据库获取当前 Wish
     */
    public Wish getCurrentWish() {
        // The wish id is stored under the "userid" key, with 0 as the default.
        Long wishId = (Long) PreferencesUtil.get(WishDetailType5ActivitySreen.this, "userid", new Long(0));
        // Every call runs a new query. get(0) throws IndexOutOfBoundsException when no wish has
        // this id.
        Wish wish = MyApplication.daoSession.getWishDao().queryBuilder().where(WishDao.Properties.Id.eq(wishId)).build().list().get(0);
        return wish;
    }
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // The ImmersionBar state for this activity is released before super.onDestroy. The
        // receiver registered in onCreate is released after it.
        ImmersionBar.with(WishDetailType5ActivitySreen.this).destroy();

        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, menu and home, so back does not close the lock screen.
        // Every other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 禁止回退
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_HOME:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Created with the activity on the main thread, so timeTicker runs there and can touch
     * timeText.
     */
    private final Handler handler = new Handler();
    private final Runnable timeTicker = new Runnable() {
        public void run() {

            Date date = new Date();
            // Hours and minutes are zero-padded to two digits, so hour 9 and minute 5 show as
            // "09:05".
            String dateStrShifen = String.format("%02d:%02d", date.getHours(), date.getMinutes());
            timeText.setText(dateStrShifen);

            // Posts itself again every 500 ms, so a minute change shows within half a second. The
            // loop runs until onStop removes it.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the clock loop. onStop removes it, so it ticks only while the activity is
        // started.
        handler.post(timeTicker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(timeTicker);
    }

    /**
     * Zero shows the deadline-reached text. A negative value shows the days overdue, so -3 shows
     * "已过期3天". A positive value shows the days left, so 5 shows "还剩下5天".
     */
    public void showRemainDays(long day) {
        if (day == 0) {
            remainTimeText.setText("已到达心愿截止期限");
        } else if (day < 0) {
            remainTimeText.setText("已过期" + (-day) + "天");
        } else {
            remainTimeText.setText("还剩下" + day + "天");
        }
    }

    /**
     * Each callback dismisses the menu dialog before doing its work.
     */
    WishMenuDialog.WishMenuListener optionListener = new WishMenuDialog.WishMenuListener() {

        @Override
        public void onEdit() {
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType5ActivitySreen.this,
                    AddXinYuanActivity.class);
            // The editor gets the current wish as Gson JSON under the "Wish" extra.
            intent.putExtra("Wish", new Gson().toJson(getCurrentWish()));
            startActivity(intent);
        }

        @Override
        public void onShare() {
            WishMenuDialog.DialogHelper.dismiss();
            // Captures the whole scroll view, compresses it and saves it with the third argument
            // true. The lock-screen save in onSetLockScreen passes false.
            ImageUtil.saveImage(WishDetailType5ActivitySreen.this,
                    ImageUtil.compressImage(ImageUtil.captureScrollView(contentScroll)), true);
        }

        @Override
        public void onDelete() {
            // 删除当前心愿
            WishMenuDialog.DialogHelper.dismiss();
            // The wish's KRBeans are deleted before the wish itself, so no KR rows remain with
            // this wish's id.
            List<KRBean> krBeans = MyApplication.daoSession.getKRBeanDao().queryBuilder()
                    .where(KRBeanDao.Properties.Wishid.eq(wish.getId()))
                    .build().list();
            for (KRBean krBean : krBeans) {
                MyApplication.daoSession.getKRBeanDao().delete(krBean);
            }

            MyApplication.daoSession.getWishDao().delete(getCurrentWish());
            // 退出此详情页面
            finish();
        }

        @Override
        public void onToggleWish() {
            WishMenuDialog.DialogHelper.dismiss();
            // Reads the wish again from the database and flips its fulfilled state. Both branches
            // mirror the new flag under "isruyuan", update every KRBean to match, persist the wish
            // and close the screen.
            Wish wish = getCurrentWish();
            if (wish.getIsWish()) {
                PreferencesUtil.put(WishDetailType5ActivitySreen.this, "isruyuan", false);
                wish.setIsWish(false);
                wish.setWish_finish_time(null);
                // Resetting createTime to today, in the same yyyy-MM-dd form that bindWishData
                // parses, starts the wish period again.
                wish.setCreateTime(dateFormat.format(new Date()));
                List<KRBean> krBeanList = wish.getKrBeanList();
                // Every KRBean in the list is reset. An empty list changes nothing.
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                // Clears WishDao's identity scope, so later queries load wishes from the database
                // instead of cached objects.
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType5ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            } else {
                PreferencesUtil.put(WishDetailType5ActivitySreen.this, "isruyuan", true);
                wish.setIsWish(true);
                wish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> krBeanList = wish.getKrBeanList();
                // As in the branch above, every KRBean is updated.
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                Toast.makeText(WishDetailType5ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
            }
            MyApplication.daoSession.getWishDao().update(wish);
            finish();
        }

        @Override
        public void onSetLockScreen() {
            //设置锁屏
            WishMenuDialog.DialogHelper.dismiss();
            ToastUtils.showShort("设置锁屏成功");
            // The top bar is hidden while the view is captured, so the saved lock image leaves it
            // out. It stays hidden after 1000 ms, as lock-screen mode has it.
            topLayout.setVisibility(View.GONE);
            // The KR list is rebound with different flags before the capture and again after the
            // delay.
            krAdapter.setData(wish.getKrBeanList(), false, false);
            String filePath = ImageUtil.saveImage(WishDetailType5ActivitySreen.this,
                    ImageUtil.compressImage(ImageUtil.captureScrollView(contentScroll)), false);
            // The saved image's path is stored under "imagepath", and the "switch" preferences get
            // type 9.
            PreferencesUtil.put(WishDetailType5ActivitySreen.this, "imagepath", filePath);


            SharedPreferences preferences = getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("type", 9);

            editor.apply();


            disableKeyguard();
            // After 1000 ms the top bar is hidden again and the KR list is rebound with its third
            // flag true.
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

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    FinishReceiver finishReceiver = new FinishReceiver();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posting waits until the view has been laid out, so each focus change scrolls the content
        // back to the top.
        contentScroll.post(new Runnable() {
            @Override
            public void run() {
                contentScroll.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Finishes the enclosing activity on any broadcast it receives, whatever the intent holds.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent arg1) {
            WishDetailType5ActivitySreen.this.finish();
        }
    }

    /** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
    public void initKrList() {
        // Reads the wish field, so it must run after bindWishData has loaded it. The adapter is
        // kept for onSetLockScreen to rebind.
        krAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
    }
}
