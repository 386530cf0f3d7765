/*
 * Shows one stored wish as a full-screen page that can appear over the keyguard. The page has a
 * live clock, today's date and weekday, the wish text, its deadline and remaining days, and a
 * swipe-right control that closes it. The wish is read from the greenDAO session by the id saved
 * under the "userid" preference, and several menu actions repeat that query through loadWish to
 * get the stored state. onCreate must configure the window before setContentView. fillWishData
 * must run before initKrList and before any menu action, because it loads the wish field and
 * creates the shared dateFormat those steps read. A menu dialog opened from the top-right icon
 * edits, shares, deletes or toggles the wish, or saves the page as a lock-screen image.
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
import com.gyf.barlibrary.ImmersionBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onKeyDown swallows Menu, Home and Back, so the page closes only through finish(): the back icon,
 * the swipe control, the delete and toggle actions, or the finish broadcast.
 */
public class WishDetailType7ActivitySreen extends AppCompatActivity implements View.OnClickListener {
    private ImageView wishedIcon, wishIcon;
    private TextView contentView;
    TextView hourMinuteView;
    TextView dateView;
    ScrollView scrollView;
    private TextView wishTimeView, createTimeView, remainTimeView, nameView,
            addView;
    TextView weekdayView;
    private RelativeLayout topLayout;

    private SwipeRightView swipeRightView;

    private RelativeLayout bgLayout, wishLayout;
    private ImageView bgImage;
    private ImageView backIcon;
    private ImageView shareButton, editIcon, shareIcon;
    /**
     * 点击右上角参考更多展示的样式
     */
    ImageView rightImage;
    /**
     * 记录许愿的样式参数对象
     */
    private Wish wish;
    /**
     * 日期格式
     */
    DateFormat dateFormat;

    /**
     * Each handler first dismisses the dialog through its static helper. The helper is handed this
     * listener just before show, in the rightImage click handler.
     */
    WishMenuDialog.WishMenuListener dialogListener = new WishMenuDialog.WishMenuListener() {

        // 编辑愿望
        @Override
        public void onEdit() {
            WishMenuDialog.DialogHelper.dismiss();
            // The editor receives the wish as JSON under the "Wish" extra, built from a fresh
            // database load rather than from the wish field.
            Intent intent = new Intent(WishDetailType7ActivitySreen.this, AddXinYuanActivity.class);
            Gson gson = new Gson();
            Wish wishtemp = loadWish();
            intent.putExtra("Wish", gson.toJson(wishtemp));
            startActivity(intent);
        }

        // 分享愿望
        @Override
        public void onShare() {
            WishMenuDialog.DialogHelper.dismiss();
            // Captures the whole scroll view content as a bitmap, compresses it and saves it,
            // passing true where the lock-screen action passes false and keeps the returned path.
            ImageUtil.saveImage(WishDetailType7ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), true);
        }

        // 删除愿望
        @Override
        public void onDelete() {
            WishMenuDialog.DialogHelper.dismiss();
            // KR rows are matched by the wish field's id and deleted one by one before the wish
            // row, so no KRBean row with this Wishid remains.
            List<KRBean> krBeans = MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(wish.getId())).build().list();
            for (KRBean krBean : krBeans) {
                MyApplication.daoSession.getKRBeanDao().delete(krBean);
            }
            MyApplication.daoSession.getWishDao().delete(loadWish());
            finish();
        }

        // 切换如愿状态
        @Override
        public void onToggleWish() {
            WishMenuDialog.DialogHelper.dismiss();
            // This local wish is a fresh copy from loadWish and shadows the field. The DAO update
            // writes this copy, and the field keeps its old values until the activity finishes.
            Wish wish = loadWish();
            if (wish.getIsWish()) {
                // The "isruyuan" preference follows the new finished state: false here when the
                // wish is reopened, true in the other branch.
                PreferencesUtil.put(WishDetailType7ActivitySreen.this, "isruyuan", false);
                wish.setIsWish(false);
                wish.setWish_finish_time(null);
                Date date = new Date();
                // Reopening resets createTime to today in "yyyy-MM-dd" form, which restarts the
                // countdown that fillWishData derives from createTime and wishTime. dateFormat
                // exists only once fillWishData has loaded a wish.
                wish.setCreateTime(dateFormat.format(date));
                List<KRBean> krBeanList = wish.getKrBeanList();
                for (int i = 0; i < krBeanList.size(); i++) {
                    // Every KRBean in the list gets its finish flag cleared.
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);

                }
                // Clears the Wish DAO's identity scope, so later queries build new Wish objects
                // from the database instead of returning cached instances.
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType7ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            } else {
                PreferencesUtil.put(WishDetailType7ActivitySreen.this, "isruyuan", true);
                wish.setIsWish(true);
                // Marking the wish finished records today's date as its finish time, which
                // fillWishData later shows in remainTimeView.
                wish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> krBeanList = wish.getKrBeanList();
                for (int i = 0; i < krBeanList.size(); i++) {
                    // As in the other branch, every entry is marked finished.
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                Toast.makeText(WishDetailType7ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();

            }
            // Both branches persist the changed copy here, then the page closes.
            MyApplication.daoSession.getWishDao().update(wish);
            finish();
        }


        // 设置锁屏
        @Override
        public void onSetLockScreen() {
            WishMenuDialog.DialogHelper.dismiss();
            ToastUtils.showShort("设置锁屏成功");
            //隐藏顶部布局
            topLayout.setVisibility(View.GONE);
            // Rebinds the KR list with both flags false right before the capture below, so the
            // saved image shows the list in that mode. The delayed task then sets the last flag to
            // true.
            krAdapter.setData(wish.getKrBeanList(), false, false);

            // 保存图片
            String imagePath = ImageUtil.saveImage(WishDetailType7ActivitySreen.this,
                    ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)),
                    false);
            // Stores the returned image path under the "imagepath" preference key.
            PreferencesUtil.put(WishDetailType7ActivitySreen.this, "imagepath", imagePath);
            //修改锁屏样式开关
            SharedPreferences.Editor editor = WishDetailType7ActivitySreen.this.getSharedPreferences("switch", MODE_PRIVATE).edit();
            // Writes 11 under "type" in the "switch" preferences file. apply saves asynchronously
            // and does not block the UI thread.
            editor.putInt("type", 11);
            editor.apply();
            disableKeyguard();//取消系统锁屏
            //延时加载
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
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
            };
            // After 1000 ms the top layout stays hidden, as lock-screen mode has it. The Handler is
            // bound to the main thread, so the inner runOnUiThread runs its block directly.
            handler.postDelayed(runnable, 1000);
        }
    };

    FinishReceiver finishReceiver = new FinishReceiver();
    /**
     * Closes this screen when the "com.daldetix.birthday.ui.WishDetailActivity" broadcast arrives. It
     * is registered in onCreate and unregistered in onDestroy.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WishDetailType7ActivitySreen.this.finish();
        }
    }

    /**
     * 进入activity
     */
    public static void start(Context context) {
        // The launch intent carries FLAG_ACTIVITY_NEW_TASK, which is what lets start be called
        // from a context that is not an activity.
        Intent starter = createLaunchIntent(context);
        context.startActivity(starter);
    }

    /**
     * Makes the window full-screen, fades it in on Lollipop and newer, and lets it show over and
     * dismiss the keyguard. onCreate calls this before setContentView because requestFeature
     * throws once content has been set.
     */
    private void configureWindow(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
        }

        WindowManager.LayoutParams params = window.getAttributes();

        window.setAttributes(params);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Builds the explicit intent used by start. Besides NEW_TASK it keeps the page out of recents
     * and adds BROUGHT_TO_FRONT.
     */
    private static Intent createLaunchIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WishDetailType7ActivitySreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //不在最近任务列表中显示
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    /**
     * 设置监听器
     */
    private void bindListeners() {
        wishLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow(getWindow());
        setContentView(R.layout.activity_wish_detail_new_type7);
        initViews();

        // The second ImmersionBar call reapplies the bar setup with dark status-bar font.
        ImmersionBar.with(this).init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();

        // The order matters: fillWishData loads the wish field and initKrList reads its KR list.
        // With the two swapped, wish would still be null and initKrList would throw.
        fillWishData();
        initKrList();
        bindListeners();

        //完成广播
        registerReceiver(finishReceiver,new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));

    }

    @Override
    protected void onDestroy() {
        // ImmersionBar is released, and the receiver registered in onCreate is unregistered so it
        // does not outlive the activity.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        hourMinuteView = (TextView) findViewById(R.id.time_shifen);
        dateView = (TextView) findViewById(R.id.time_riqi);
        // The date and weekday are written once at creation. Only hourMinuteView is refreshed
        // later, by timeTicker.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(System.currentTimeMillis());
        String timeTxt = formatter.format(date);
        dateView.setText(timeTxt);
        weekdayView = (TextView) findViewById(R.id.time_xingqi);
        String dayTime = WeekUtil.getWeekday();
        weekdayView.setText(dayTime);

        // The lock-screen root is shown, the top bar hidden and the scroll view disabled, so the
        // page opens in its lock-screen layout.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.suopingroot);
        layout.setVisibility(View.VISIBLE);

        contentView = (TextView) findViewById(R.id.content);
        wishTimeView = (TextView) findViewById(R.id.wish_time);
        createTimeView = (TextView) findViewById(R.id.createTime);
        remainTimeView = (TextView) findViewById(R.id.remain_time);
        nameView = (TextView) findViewById(R.id.tv_name);
        addView = (TextView) findViewById(R.id.add);
        wishedIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon = (ImageView) findViewById(R.id.iv_wish);
        bgImage = (ImageView) findViewById(R.id.iv_bg);
        backIcon = (ImageView) findViewById(R.id.fanhui);
        shareIcon = (ImageView) findViewById(R.id.iv_fenxiang);

        editIcon = (ImageView) findViewById(R.id.bianji);
        shareButton = (ImageView) findViewById(R.id.fenxiang);

        bgLayout = (RelativeLayout) findViewById(R.id.fl_bg);
        wishLayout = (RelativeLayout) findViewById(R.id.rl_wish);
        scrollView = (ScrollView) findViewById(R.id.scrollow);
        rightImage = (ImageView) findViewById(R.id.rightImage);

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WishMenuDialog.DialogHelper.setListener(dialogListener);
                // The dialog gets the stored finished state from a fresh load rather than from the
                // wish field.
                WishMenuDialog.DialogHelper.show(WishDetailType7ActivitySreen.this, getSupportFragmentManager(), loadWish().getIsWish());
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //初始化锁屏界面的
        topLayout = (RelativeLayout) findViewById(R.id.topRelat);
        topLayout.setVisibility(View.GONE);
        scrollView.setEnabled(false);

        RelativeLayout rlJiesuo = (RelativeLayout) findViewById(R.id.jiesuorelat);
        rlJiesuo.setVisibility(View.VISIBLE);
        /**
         * 初始化滑动解锁控件
         */
        swipeRightView = (SwipeRightView) findViewById(R.id.srv_right_swipe_ls);
        swipeRightView.setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
            @Override
            public void onSwipeProgress(float progress, boolean isClickEvent, boolean isAtEdge) {
                // Only reaching the edge closes the page. Intermediate progress and click events
                // are ignored, and the fade pair replaces the default exit animation.
                if (isAtEdge) {
                    swipeRightView.arrowView.setVisibility(View.GONE);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }

        });
        swipeRightView.setOnClickAdListener(new SwipeRightView.OnAdClickListener() {
            @Override
            public void onAdClick() {

            }
        });
    }

    private void disableKeyguard() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Disables the system keyguard through a KeyguardLock created with an empty tag.
        km.newKeyguardLock("").disableKeyguard();//关闭系统锁屏
    }

    KrBeanAdapter krAdapter;

    /**
     * 填入数据，完成数据初始化
     */
    private void fillWishData() {
        if (wish == null) {
            wish = loadWish();// 加载Wish,保证任何时候都使用的是最新的详情
        }
        if (wish != null) { // Wish不空,则赋值给Wish详情各个控件
            contentView.setText(wish.getContent().toString());

            createTimeView.setText(wish.getCreateTime().toString());
            String wishTime = wish.getWishTime().toString();
            // The deadline comes from DateUtils.getNewDate with createTime and wishTime read as an
            // int day count. A non-numeric wishTime throws NumberFormatException here.
            String deadline = DateUtils.getNewDate(wish.getCreateTime().toString(), Integer.parseInt(wishTime));
            wishTimeView.setText(getResources().getString(R.string.wish_period) + ":" + deadline);

            if (wish.getWriter_name() == null) {
                nameView.setText("");
            } else {
                nameView.setText(wish.getWriter_name().toString());
            }
            final String bg_index = wish.getBg_index();
            // A null or empty bg_index falls back to background 0. Otherwise the index is parsed,
            // and text that is not a number, or an index outside letters_big, throws.
            if (bg_index == null || "".equals(bg_index)) {
                Glide.with(this).load(
                        MyApplication.letters_big.get(0)) // 默认索引是0.
                        .into(bgImage);
            } else {
                Glide.with(this).load(
                        MyApplication.letters_big.get(Integer.parseInt(bg_index)))
                        .into(bgImage);
            }

            String timeString = wish.getCreateTime().toString();
            long calculatedDays = 0;
            try {
                // This assignment creates the dateFormat that onToggleWish also uses. Its
                // "yyyy-MM-dd" pattern must match how createTime is stored.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting and then parsing today's date drops the time of day, leaving local
                // midnight to compare with createTime.
                Date d1 = dateFormat.parse(dateFormat.format(new Date()));
                Date d2 = dateFormat.parse(timeString);
                long diff = d1.getTime() - d2.getTime();
                // Both dates come from "yyyy-MM-dd" text, so each sits at local midnight and
                // dividing by 86,400,000 ms, rounded past a daylight-saving hour, gives whole
                // days. For example, a wish created 3 days ago with wishTime "10" gives 10 - 3 = 7
                // days left.
                long days = Math.round(diff / (1000 * 60 * 60 * 24.0));
                long wishDays = Long.parseLong(wishTime);
                calculatedDays = wishDays - days;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A finished wish hides the wish layout and shows its finish time. An open wish shows
            // the remaining-days text from calculatedDays, for example 7 gives "还剩下7天".
            if (wish.getIsWish()) {
                wishLayout.setVisibility(View.GONE);
                addView.setText("点击重新许愿");
                remainTimeView.setText("于" + wish.getWish_finish_time() + "如愿");
                wishedIcon.setVisibility(View.VISIBLE);
            } else {
                addView.setText("点击已如愿");
                updateRemainText(calculatedDays);
                wishedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(TimeTickEvent event) {

        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = dateFormat.parse(dateFormat.format(new Date()));
            Date d2 = dateFormat.parse(wish.getWishTime());
            long diff = d2.getTime() - d1.getTime();
            long days = Math.round(diff / (1000 * 60 * 60 * 24.0));
            updateRemainText(days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载Wish
     */
    public Wish loadWish() {
        // The wish id comes from the "userid" preference, defaulting to 0. get(0) throws
        // IndexOutOfBoundsException when no row has that id, so every caller depends on the stored
        // id existing.
        Long wishLocalId = (Long) PreferencesUtil.get(WishDetailType7ActivitySreen.this, "userid", new Long(0));
        List<Wish> wishes = MyApplication.daoSession.getWishDao().queryBuilder()
                .where(WishDao.Properties.Id.eq(wishLocalId))
                .build().list();
        return wishes.get(0);
    }

    /**
     * 定时刷新时分显示
     */
    private final Handler timeHandler = new Handler();
    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            Date date = new Date();
            // 设置时分
            hourMinuteView.setText(String.format("%02d:%02d", date.getHours(), date.getMinutes()));
            // Reposts itself every 500 ms, so a minute change shows within half a second. onResume
            // starts the loop and onStop removes the pending post, which ends it.
            timeHandler.postDelayed(this, 500);

        }
    };

    /**
     * 设置距离截止期限的描述
     */
    public void updateRemainText(long remainDays) {
        // Three cases by sign: 0 gives the deadline-reached message, -3 gives "已过期3天" with the
        // sign flipped, and 5 gives "还剩下5天".
        if (remainDays == 0) {
            remainTimeView.setText("已到达心愿截止期限");
        } else if (remainDays < 0) {
            remainTimeView.setText("已过期" + (-remainDays) + "天");
        } else {
            remainTimeView.setText("还剩下" + remainDays + "天");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the clock loop each time the page resumes, so the time is current as soon as it
        // becomes visible.
        timeHandler.post(timeTicker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        timeHandler.removeCallbacks(timeTicker);
    }


    //完成延时滚动
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posting defers the scroll until after the pending layout pass, so each focus change
        // returns the scroll view to its top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }


    /**
     * 作用 ： 屏蔽菜单、主页和返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so default handling such as Back finishing the activity
        // does not run. Other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
    public void initKrList() {
        krAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
    }
}
