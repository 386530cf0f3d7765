/*
 * Full-screen activity that appears over the lock screen and shows one wish, loaded from the
 * database by the id stored in the "userid" preference. It shows a live clock, the date and
 * weekday, the wish's text, deadline, remaining days, background and KR list, and is closed by a
 * right swipe, the back image or an exit broadcast. onCreate must configure the window before
 * setContentView, then bind views, then wish data, then the KR list, because the list reads the
 * wish that bindWishData loads. The menu dialog's listener edits, shares, deletes, toggles or
 * snapshots the wish, writing through the shared daoSession and preferences.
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
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class WishDetailType2ActivitySreen extends AppCompatActivity{

    /**
     * Assigned with the yyyy-MM-dd pattern by bindWishData and UpdateTimeEvent; onToggleWish
     * formats with it and relies on one of them having run first.
     */
    DateFormat dateFormat;
    RelativeLayout topLayout;
    RelativeLayout unlockLayout;
    TextView dateText;
    TextView timeText;
    TextView weekdayText;
    private TextView contentText;
    private TextView wishTimeText;
    private TextView createTimeText;
    private TextView remainText;
    private TextView nameText;
    private TextView addText;
    private RelativeLayout wishLayout;

    private FrameLayout bgLayout;

    private ImageView backButton;
    private ImageView shareButton;
    private ImageView editButton;
    private ImageView wishIcon;
    private ImageView finishedIcon;
    private ImageView backgroundView;
    private ImageView shareIcon;
    ImageView rightImage;

    private SwipeRightView swipeView;

    /**
     * Cached wish; bindWishData fills it once, and initKrList, onDelete and onSetLockScreen read
     * it rather than querying again.
     */
    private Wish wish;

    ScrollView scrollView;

    KrBeanAdapter krAdapter;

    /**
     * Created with the activity on the main thread, so timeTicker runs on the UI thread and may
     * touch views directly.
     */
    private final Handler handler = new Handler();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context, such as a receiver or
     * service, start this screen. EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
     */
    public static void launch(Context context) {
        context.startActivity(createLaunchIntent(context));
    }

    private static Intent createLaunchIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WishDetailType2ActivitySreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    /**
     * requestFeature only works before content is set, which is why onCreate calls this ahead of
     * setContentView. SHOW_WHEN_LOCKED lets the window draw above the keyguard, and
     * DISMISS_KEYGUARD asks the system to dismiss a non-secure keyguard when it appears.
     */
    private void configureWindow(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Transition enterTransition = TransitionInflater.from(this)
                    .inflateTransition(android.R.transition.fade);
            window.setEnterTransition(enterTransition);
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * 获取界面控件
     */
    private void bindViews() {
        // The date and weekday are set once here and not refreshed later; only the hour and minute
        // text is updated, by timeTicker.
        timeText=(TextView)findViewById(R.id.time_shifen);
        dateText=(TextView)findViewById(R.id.time_riqi);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
        Date date=new Date(System.currentTimeMillis());
        dateText.setText(simpleDateFormat.format(date));
        weekdayText=(TextView)findViewById(R.id.time_xingqi);
        weekdayText.setText(WeekUtil.getWeekday());



        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextView) findViewById(R.id.createTime);
        remainText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView) findViewById(R.id.add);

        finishedIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon = (ImageView) findViewById(R.id.iv_wish);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
        backButton = (ImageView) findViewById(R.id.fanhui);
        shareIcon = (ImageView) findViewById(R.id.iv_fenxiang);
        editButton = (ImageView) findViewById(R.id.bianji);
        shareButton = (ImageView) findViewById(R.id.fenxiang);

        bgLayout = (FrameLayout) findViewById(R.id.fl_bg);
        wishLayout = (RelativeLayout) findViewById(R.id.rl_wish);
        scrollView = (ScrollView) findViewById(R.id.scrollow);
        rightImage = (ImageView) findViewById(R.id.rightImage);

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is a static setting on the dialog helper, so it is set again on
                // every open before the dialog is shown with the current fulfilled state.
                WishMenuDialog.DialogHelper.setListener(actionListener);
                WishMenuDialog.DialogHelper.show(WishDetailType2ActivitySreen.this, getSupportFragmentManager(), getCurrentWish().getIsWish());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Lock-screen mode: the top bar is hidden, the scroll view is disabled and the unlock
        // strip is shown.
        topLayout=(RelativeLayout)findViewById(R.id.topRelat);
        topLayout.setVisibility(View.GONE);
        scrollView.setEnabled(false);



        unlockLayout=(RelativeLayout)findViewById(R.id.jiesuorelat);
        unlockLayout.setVisibility(View.VISIBLE);
        swipeView=(SwipeRightView)findViewById(R.id.srv_right_swipe_ls);
        swipeView.setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
            @Override
            public void onSwipeProgress(float progress, boolean isAd, boolean isFinish) {
                if(isFinish){
                    swipeView.arrowView.setVisibility(View.GONE);
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        swipeView.setOnClickAdListener(new SwipeRightView.OnAdClickListener() {
            @Override
            public void onAdClick() {

            }
        });
        RelativeLayout rootLayout = (RelativeLayout) WishDetailType2ActivitySreen.this.findViewById(R.id.suopingroot);
        rootLayout.setVisibility(View.VISIBLE);
    }
    private void disableKeyguard ()
    {
        KeyguardManager keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // The empty tag names the lock. Disabling it lets the device skip the keyguard while the
        // lock is held.
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }
    /**
     * Fills the detail views from the wish, loading it with getCurrentWish when it has not been
     * loaded yet. Parsing the wish time with parseInt throws on text that is not numeric, and a
     * non-numeric bg_index does the same.
     */
    private void bindWishData() {
        if (wish == null) {
            wish = getCurrentWish();
        }
        if (wish != null) {
            contentText.setText(wish.getContent().toString());
            createTimeText.setText(wish.getCreateTime().toString());
            String wishPeriod = wish.getWishTime().toString();
            // DateUtils.getNewDate turns the create date and the period in days into the deadline
            // text shown after the localized label.
            String deadline = DateUtils.getNewDate(wish.getCreateTime().toString(), Integer.parseInt(wishPeriod));
            wishTimeText.setText(getResources().getString(R.string.wish_period) + ":" + deadline);
            if(wish.getWriter_name()==null){
                nameText.setText("");
            }else{
                nameText.setText(wish.getWriter_name().toString());
            }
            String bgIndex = wish.getBg_index();
            // A null or empty index falls back to the first background. Any other value is parsed
            // as an index into letters_big.
            if(bgIndex == null || "".equals(bgIndex)){
                Glide.with(this).load(MyApplication.letters_big.get(0)).into(backgroundView);
            }else{
                Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bgIndex))).into(backgroundView);
            }
            long days = 0;
            try {
                // Formatting and then reparsing truncates today to midnight, so diff, rounded past
                // a daylight-saving hour, is a whole number of days. For example, created 3 days
                // ago with wishTime 10 gives 10 - 3 = 7. If parsing fails, days stays 0 and the
                // text reads as the deadline being reached.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date today = dateFormat.parse(dateFormat.format(new Date()));
                Date createDate = dateFormat.parse(wish.getCreateTime().toString());
                long diff = today.getTime() - createDate.getTime();
                long wishDays = Long.parseLong(wish.getWishTime().toString());
                // The first three divisions are long integer division, so the hours are truncated
                // before the division by 24.0. For example, 71 hours gives 71 / 24.0 = 2.96, which
                // rounds to 3.
                days = Math.round(diff / 1000 / 60 / 60 / 24.0);
                days = wishDays - days;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A true isWish means the wish is fulfilled. The form is then hidden, the finish date
            // is shown and the fulfilled icon appears; otherwise the countdown is shown.
            if (wish.getIsWish()) {
                wishLayout.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                remainText.setText("于" + wish.getWish_finish_time() + "如愿");
                finishedIcon.setVisibility(View.VISIBLE);
            } else {
                addText.setText("点击已如愿");
                showRemainingDays(days);
                finishedIcon.setVisibility(View.GONE);
            }
        }
    }
    /**
     * EventBus delivers TimeTickEvent on the main thread. The remaining days are counted from
     * today to the date parsed from getWishTime, and a parse failure leaves the text unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(TimeTickEvent event) {
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date today = dateFormat.parse(dateFormat.format(new Date()));
            Date deadlineDate = dateFormat.parse(wish.getWishTime());
            long diff = deadlineDate.getTime() - today.getTime();
            long days = Math.round(diff / 1000 / 60 / 60 / 24.0);
            showRemainingDays(days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * The query matches the Wish id against the stored "userid" value, with 0 as the default.
     * get(0) throws IndexOutOfBoundsException when nothing matches, so a matching row must exist
     * before any caller runs.
     */
    public Wish getCurrentWish() {
        Long userId = (Long) PreferencesUtil.get(WishDetailType2ActivitySreen.this, "userid", new Long(0));
        List<Wish> wishList = MyApplication.daoSession.getWishDao().queryBuilder()
                .where(WishDao.Properties.Id.eq(userId)).build().list();
        return wishList.get(0);
    }

    // The layout's android:onClick taps; this screen gives them no action.
    public void onClick(View v) {
    }

    /**
     * Zero days means the deadline is today. For example, 5 becomes "还剩下5天".
     */
    public void showRemainingDays(long remainingDays) {
        // A negative value is shown as a positive number of overdue days, so -2 is "已过期2天".
        if (remainingDays == 0) {
            remainText.setText("已到达心愿截止期限");
        } else if (remainingDays < 0) {
            remainText.setText("已过期" + (-remainingDays) + "天");
        } else {
            remainText.setText("还剩下" + remainingDays + "天");
        }
    }

    /**
     * Handles the menu dialog's actions; each one dismisses the dialog first.
     */
    WishMenuDialog.WishMenuListener actionListener = new WishMenuDialog.WishMenuListener() {
        @Override
        public void onEdit() {
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType2ActivitySreen.this, AddXinYuanActivity.class);
            // The wish is passed to the editor as JSON under the "Wish" extra.
            intent.putExtra("Wish", new Gson().toJson(getCurrentWish()));
            startActivity(intent);
        }

        @Override
        /**
         * 分享
         */
        public void onShare() {
            WishMenuDialog.DialogHelper.dismiss();
            // Captures the whole scroll view content, compresses it and saves it with the true
            // flag; onSetLockScreen uses the same chain with false.
            ImageUtil.saveImage(WishDetailType2ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)),true);
        }

        @Override
        public void onDelete() {
            WishMenuDialog.DialogHelper.dismiss();
            // KRs linked to the wish by Wishid are deleted before the wish itself, so no KR is
            // left pointing at a removed wish.
            List<KRBean> KRs = MyApplication.daoSession.getKRBeanDao().queryBuilder()
                    .where(KRBeanDao.Properties.Wishid.eq(wish.getId()))
                    .build().list();
            for(KRBean kr:KRs){
                MyApplication.daoSession.getKRBeanDao().delete(kr);
            }
            MyApplication.daoSession.getWishDao().delete(getCurrentWish());
            finish();

        }

        @Override
        public void onToggleWish() {
            WishMenuDialog.DialogHelper.dismiss();
            Wish curentWish = getCurrentWish();
            // A fulfilled wish is reopened. Its finish time is cleared and its create date is set
            // to today, so the countdown starts again from the full period, and every KR is marked
            // unfinished. The "isruyuan" preference is written to match the new state in both
            // branches.
            if (curentWish.getIsWish() == true) {
                PreferencesUtil.put(WishDetailType2ActivitySreen.this, "isruyuan", false);
                curentWish.setIsWish(false);
                curentWish.setWish_finish_time(null);
                curentWish.setCreateTime(dateFormat.format(new Date()));
                List<KRBean> krs = curentWish.getKrBeanList();
                // Every KR in the list is updated.
                for (int i = 0; i < krs.size(); i++) {
                    KRBean kr = krs.get(i);
                    kr.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(kr);
                }
                // Clears the cached Wish entities held by the wish DAO before the update below is
                // written.
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType2ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            } else {
                PreferencesUtil.put(WishDetailType2ActivitySreen.this, "isruyuan", true);
                curentWish.setIsWish(true);
                curentWish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> krs = curentWish.getKrBeanList();
                for (int i = 0; i < krs.size(); i++) {
                    KRBean kr = krs.get(i);
                    kr.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(kr);
                }
                Toast.makeText(WishDetailType2ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
            }
            // Both branches persist the wish here, then close the screen instead of refreshing it
            // in place.
            MyApplication.daoSession.getWishDao().update(curentWish);
            finish();
        }

        @Override
        public void onSetLockScreen() {
            WishMenuDialog.DialogHelper.dismiss();
            ToastUtils.showShort("设置锁屏成功");
            topLayout.setVisibility(View.GONE);
            // The list is bound with false as the last flag before the screenshot, so the capture
            // shows that state.
            krAdapter.setData(wish.getKrBeanList(), false, false);
            String screenShotPath = ImageUtil.saveImage(WishDetailType2ActivitySreen.this,ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)),false);
            // The saved screenshot path goes into the "imagepath" preference, and type 6 into the
            // "switch" preferences, for whatever later reads them.
            PreferencesUtil.put(WishDetailType2ActivitySreen.this, "imagepath", screenShotPath);
            SharedPreferences sp = getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("type", 6);
            editor.apply();
            disableKeyguard();
            // After one second the list is bound again with the last flag true, undoing the
            // capture-time binding.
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
     * Closes this screen when the action registered in onCreate is broadcast; onDestroy
     * unregisters it, so the registration and removal stay paired.
     */
    private class ExitReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            WishDetailType2ActivitySreen.this.finish();
        }

    }

    ExitReceiver receiver = new ExitReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow(getWindow());
        setContentView(R.layout.activity_wish_detail_new_type2);
        bindViews();
        bindWishData();
        initKrList();

        ImmersionBar.with(this).init();
        // The second call configures the status bar with dark icons and applies it again.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();

        IntentFilter filter = new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity");
        this.registerReceiver(receiver, filter);
    }





    @Override
    protected void onDestroy() {
        // The immersion bar state is released before super.onDestroy.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        this.unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu presses are consumed, so the swipe, the back image or the exit broadcast
        // are what close the screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the time as HH:mm, for example 9:05 as "09:05". It reposts itself every 500 ms, so a
     * minute change shows within half a second, and it keeps running until onStop removes it.
     */
    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            Date date=new Date();
            timeText.setText(String.format("%02d:%02d", date.getHours(), date.getMinutes()));
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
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
        if(scrollView!=null) {
            // Posting waits until layout has run, so every focus change scrolls the content back
            // to the top.
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    /** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
    public void initKrList() {
        // The wish must already be loaded by bindWishData, and the adapter is kept so
        // onSetLockScreen can rebind it.
        krAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
    }
}
