/*
 * Shows one stored wish as a full-screen lock-screen page with a live clock, and lets the user
 * swipe it away or act on the wish through a menu. onCreate must set the window flags before
 * setContentView. It then binds the views, loads the wish by the id saved under "userid" in
 * preferences, fills the texts, and attaches the KR list. The menu callbacks read the wish again
 * from the database. Edit, delete, toggle and set-as-lock-screen write preferences or database
 * rows, and every menu action except share ends by finishing the activity. A broadcast on the
 * action registered in onCreate closes the page from outside.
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
import android.view.WindowManager.LayoutParams;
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
import com.gyf.barlibrary.ImmersionBar;
import com.tenny.mystory.TextViewVertical;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WishDetailType9ActivitySreen extends AppCompatActivity implements View.OnClickListener {
    TextViewVertical createTimeText;


    ImageView rightImageView;
    KrBeanAdapter krBeanAdapter;
    private RelativeLayout topLayout;
    private SwipeRightView swipeView;
    private RelativeLayout bgLayout;
    private TextView contentText;
    private TextView wishTimeText;
    private ImageView shareIcon;
    private ImageView wishIcon;
    private ImageView bgImage;
    private RelativeLayout wishLayout;
    private TextView nameText;
    private TextView addText;
    private ImageView shareButton;
    private TextView remainTimeText;
    private ImageView yiruyuanIcon;
    private ImageView backIcon;
    private ImageView editIcon;
    private Wish wish;
    RelativeLayout unlockLayout;
    TextView clockText, dateText, weekText;
    ScrollView scrollView;
    DateFormat dateFormat;
    /**
     * Uses createIntent, whose FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such
     * as a receiver or service, start this screen.
     */
    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }
    /**
     * 全屏使用
     */
    private void applyWindowFlags(Window window) {//全屏锁屏
        window.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
      }
        window.setAttributes(window.getAttributes());


        // Clears any UI-visibility flags left on the decor view. The two window flags below let
        // the page draw over the keyguard and dismiss a non-secure keyguard.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WishDetailType9ActivitySreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Keeps the lock-screen page out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    /**
     * Needs the views from initViews, so onCreate calls it after that. Both views go to onClick,
     * which does nothing, so they become clickable but take no action.
     */
    private void setClickListeners() {
        wishLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);


    }


    private void initViews() {
        clockText = (TextView) findViewById(R.id.time_shifen);
        dateText = (TextView) findViewById(R.id.time_riqi);
        // The date and weekday are written once here; the clock ticker only refreshes hours and
        // minutes.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(System.currentTimeMillis());
        dateText.setText(format1.format(date));
        weekText = (TextView) findViewById(R.id.time_xingqi);
        weekText.setText(WeekUtil.getWeekday());
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.suopingroot);
        rootLayout.setVisibility(View.VISIBLE);


        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextViewVertical) findViewById(R.id.createTime);
        remainTimeText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView) findViewById(R.id.add);
        yiruyuanIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon = (ImageView) findViewById(R.id.iv_wish);
        bgImage = (ImageView) findViewById(R.id.iv_bg);
        backIcon = (ImageView) findViewById(R.id.fanhui);


        shareIcon = (ImageView) findViewById(R.id.iv_fenxiang);
        editIcon = (ImageView) findViewById(R.id.bianji);
        shareButton = (ImageView) findViewById(R.id.fenxiang);
        bgLayout = (RelativeLayout) findViewById(R.id.fl_bg);
        wishLayout = (RelativeLayout) findViewById(R.id.rl_wish);
        scrollView = (ScrollView) findViewById(R.id.scrollow);
        rightImageView = (ImageView) findViewById(R.id.rightImage);
        rightImageView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The listener is set again before each show, and the dialog receives the
                // fulfilled flag read fresh from the database.
                WishMenuDialog.DialogHelper.setListener(menuListener);
                WishMenuDialog.DialogHelper.show(WishDetailType9ActivitySreen.this, getSupportFragmentManager(), getCurrentWish().getIsWish());
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }
        );

        // In lock-screen mode the top bar is hidden and scrolling is turned off. The unlock area
        // with the swipe control is shown instead.
        topLayout = (RelativeLayout) findViewById(R.id.topRelat);
        topLayout.setVisibility(View.GONE);

        scrollView.setEnabled(false);
        unlockLayout = (RelativeLayout) findViewById(R.id.jiesuorelat);
        unlockLayout.setVisibility(View.VISIBLE);
        swipeView = (SwipeRightView) findViewById(R.id.srv_right_swipe_ls);
        swipeView.setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
            @Override
            public void onSwipeProgress(float progress, boolean isArrowMoved, boolean isCompleted) {

                // Only a completed swipe closes the page, with a fade. Partial progress is
                // ignored.
                if (isCompleted) {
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
    }
    /**
     * Uses the older KeyguardLock API with an empty tag. The lock object is not kept after this
     * call.
     */
    private void disableKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }

    private void updateWishInfo() {
        // The database is read only when the cached field is empty, so later calls reuse the same
        // Wish object.
        if (wish == null) wish = getCurrentWish();
        if (wish != null) {
            contentText.setText(wish.getContent().toString());
            createTimeText.setText(wish.getCreateTime().toString());
            String wishTime = wish.getWishTime().toString();
            // The deadline comes from the create time plus wishTime days. A non-numeric wishTime
            // makes parseInt throw before any text is set below.
            String deadline = DateUtils.getNewDate(wish.getCreateTime().toString(), Integer.parseInt(wishTime));
            wishTimeText.setText(getResources().getString(R.string.wish_period) + ":" + deadline);
            if (wish.getWriter_name() == null) {
                nameText.setText("");
            } else {
                nameText.setText(wish.getWriter_name().toString());
            }
            String index = wish.getBg_index();
            // A null or empty index falls back to the first background. Otherwise the index must
            // be numeric and within letters_big, or parsing or lookup throws.
            if (null == index || "".equals(index)) {
                Glide
                        .with(this)
                        .load(MyApplication.letters_big.get(0).intValue())
                        .into(bgImage);
            } else {
                Glide
                        .with(this)
                        .load(MyApplication.letters_big.get(Integer.parseInt(index)))
                        .into(bgImage);
            }
            // If either date fails to parse, remainday stays 0, which updateRemainTime shows as
            // "deadline reached".
            long remainday = 0;
            try {
                // Both dates are re-parsed from a day-only pattern, so the time of day is dropped
                // and the rounded difference is in whole days. For example, created 3 days ago with
                // a wish time of "10" gives remainday = 10 - 3 = 7.
                dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
                Date currentDate = dateFormat.parse(dateFormat
                        .format(new java.util.Date()));
                Date createDate = dateFormat.parse(wish.getCreateTime()
                        .toString());
                long diff = currentDate.getTime() - createDate.getTime();
                long day = Long.parseLong(wish.getWishTime().toString());
                // Rounding instead of truncating absorbs daylight-saving shifts. A 23-hour gap
                // gives 0.958, which rounds to 1 day.
                long days = Math.round(diff / (1000 * 60 * 60 * 24.0));
                remainday = day - days;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A fulfilled wish hides the wish layout and shows its finish time. An open wish shows
            // the countdown instead.
            if (wish.getIsWish()) {

                wishLayout.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                remainTimeText.setText("于" + wish.getWish_finish_time() + "如愿");
                yiruyuanIcon.setVisibility(View.VISIBLE);


            } else {
                addText.setText("点击已如愿");
                updateRemainTime(remainday);
                yiruyuanIcon.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Main-thread EventBus handler. It parses wishTime as a yyyy-MM-dd date and rounds the gap
     * from today to whole days; a deadline two days ahead gives 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(TimeTickEvent event) {
        try {
            dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = dateFormat.parse(dateFormat
                    .format(new java.util.Date()));
            Date deadlineDate = dateFormat.parse(wish.getWishTime());
            long diff = deadlineDate.getTime() - currentDate.getTime();
            updateRemainTime(Math.round(diff / (1000 * 60 * 60 * 24.0)));

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public Wish getCurrentWish() {
        // The wish id is stored under "userid", with 0 as the default. Each call queries the
        // database again, so callers see saved state rather than the cached field.
        Long id = (Long) PreferencesUtil.get(WishDetailType9ActivitySreen.this, "userid", new Long(0));

        List<Wish> wishList = MyApplication.daoSession.getWishDao()
                .queryBuilder().where(WishDao.Properties.Id.eq(id)).build().list();

        // When no row matches the id, get(0) throws IndexOutOfBoundsException.
        return wishList.get(0);
    }
    /**
     * Each callback dismisses the dialog first, so a finish() that follows does not leave the
     * dialog attached to a closing activity.
     */
    WishMenuDialog.WishMenuListener menuListener = new WishMenuDialog.WishMenuListener() {


        @Override
        public void onEdit() {
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType9ActivitySreen.this, AddXinYuanActivity.class);

            // The editor receives the whole wish as JSON under the "Wish" extra.
            String jsonWishInfo = new Gson()
                    .toJson(getCurrentWish());
            intent.putExtra("Wish", jsonWishInfo);
            startActivity(intent);

        }

        @Override
        public void onShare() {
            WishMenuDialog.DialogHelper.dismiss();
            // Captures the full scroll view, not only the visible part, then compresses it and
            // saves it.
            ImageUtil.saveImage(WishDetailType9ActivitySreen.this,
                    ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), true);
        }

        @Override
        public void onDelete() {
            WishMenuDialog.DialogHelper.dismiss();
            // KR rows that point at this wish are deleted before the wish itself, so no row keeps
            // a wishid that no longer exists.
            List<KRBean> list = MyApplication.daoSession.getKRBeanDao()
                    .queryBuilder().where(KRBeanDao.Properties.Wishid.eq(wish.getId())).build().list();
            for (KRBean bean : list) {
                MyApplication.daoSession.getKRBeanDao().delete(bean);
            }
            MyApplication.daoSession.getWishDao().delete(getCurrentWish());
            finish();

        }

        @Override
        public void onToggleWish() {
            WishMenuDialog.DialogHelper.dismiss();
            Wish currentwish = getCurrentWish();
            if (currentwish.getIsWish()) {
                // Reopening a fulfilled wish clears its finish time and resets its create time to
                // today, which restarts the countdown. dateFormat is the yyyy-MM-dd formatter set
                // in updateWishInfo, the same format the remaining-day parse expects.
                PreferencesUtil.put(WishDetailType9ActivitySreen.this, "isruyuan", false);
                currentwish.setIsWish(false);
                currentwish.setWish_finish_time(null);
                currentwish.setCreateTime(dateFormat.format(new Date()));
                List<KRBean> list=currentwish.getKrBeanList();
                // Every entry of the list is flipped.
                for(int a=0;a<list.size();a++){
                    KRBean krBean=list.get(a);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);

                }
                // Clears greenDAO's cached Wish entities, so later queries load fresh objects
                // instead of the instances held before the toggle.
                MyApplication.daoSession.getWishDao().detachAll();

                Toast.makeText(WishDetailType9ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            } else {
                // The "isruyuan" preference copies the new fulfilled flag.
                PreferencesUtil.put(WishDetailType9ActivitySreen.this, "isruyuan", true);
                currentwish.setIsWish(true);
                currentwish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> list=currentwish.getKrBeanList();
                for(int a=0;a<list.size();a++){
                    KRBean krBean=list.get(a);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);

                }
                Toast.makeText(WishDetailType9ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();

            }
            // Runs after both branches, so the flipped wish is saved before the page closes.
            MyApplication.daoSession.getWishDao().update(currentwish);
            finish();
        }

        @Override
        public void onSetLockScreen() {
            WishMenuDialog.DialogHelper.dismiss();
            ToastUtils.showShort("设置锁屏成功");
            topLayout.setVisibility(View.GONE);
            // The top bar is hidden before the scroll view is captured, so the saved lock-screen
            // image leaves it out. After 1000 ms the adapter state comes back, and the bar stays
            // hidden.
            krBeanAdapter.setData(wish.getKrBeanList(), false, false);

            // The saved image path is stored under "imagepath", and the type value 13 is written
            // to the "switch" preferences.
            String path = ImageUtil.saveImage(WishDetailType9ActivitySreen.this,
                    ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), false);
            PreferencesUtil.put(WishDetailType9ActivitySreen.this, "imagepath", path);
            SharedPreferences sharedPreferences;

            sharedPreferences = getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("type", 13);
            editor.apply();
            disableKeyguard();

            // The handler is bound to the main thread, so run() is already on the UI thread and
            // runOnUiThread runs its block at once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            topLayout.setVisibility(View.GONE);
                            krBeanAdapter.setData(wish.getKrBeanList(), false, true);
                        }
                    });


                }
            }, 1000);
        }
    };


    /**
     * Any broadcast with the action registered in onCreate closes this page.
     */
    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WishDetailType9ActivitySreen.this.finish();
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Zero shows "deadline reached", -3 shows "expired 3 days", and 5 shows "5 days left".
     */
    public void updateRemainTime(long remainday) {
        if (remainday == 0) {
            remainTimeText.setText("已到达心愿截止期限");
        } else if (remainday < 0) {
            remainTimeText.setText("已过期" + (-remainday) + "天");
        } else {
            remainTimeText.setText("还剩下" + remainday + "天");
        }

    }


    /**
     * Created when the activity is constructed, so registerReceiver and unregisterReceiver get the
     * same instance.
     */
    WishDetailType9ActivitySreen.FinishReceiver finishReceiver = new WishDetailType9ActivitySreen.FinishReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowFlags(getWindow());
        setContentView(R.layout.activity_wish_detail_new_type9);
        initViews();

        ImmersionBar.with(this).init();
        // The second init adds dark status-bar text on top of the default immersion setup.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        // updateWishInfo sets the wish field that initKrList reads, so it must run first.
        updateWishInfo();
        initKrList();
        setClickListeners();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter(
                "com.daldetix.birthday.ui.WishDetailActivity");//实例化filter
        registerReceiver(finishReceiver, intentFilter ); //注册广播接收者。

    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        unregisterReceiver(finishReceiver);

    }

    /**
     * Returning true swallows the back key, the menu key and any home key delivered here. Leaving
     * then goes through the swipe, the back icon, a menu action or the finish broadcast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ticker is posted when the page becomes visible and removed in onStop, so the
        // self-reposting loop does not run while the page is hidden.
        handler.post(clockTicker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(clockTicker);
    }

    /**
     * Instance fields are set during construction, so this handler exists before onResume first
     * uses it.
     */
    private final Handler handler = new Handler();

    private final Runnable clockTicker = new Runnable() {

        public void run() {
            Date d = new Date();
            // Local time padded to two digits, so 9:05 shows as "09:05".
            String hour = String.format("%02d", d.getHours());
            String minute = String.format("%02d", d.getMinutes());
            clockText.setText(hour + ":" + minute);

            // Reposts every 500 ms, so a minute change shows within half a second.
            handler.postDelayed(this, 1000 / 2);
        }
    };

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posting waits until after layout, so the scroll to the top uses measured content; it
        // runs on every focus change.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }

    /** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
    public void initKrList() {
        // wish must already be set by updateWishInfo. The adapter is kept in a field because
        // onSetLockScreen rebinds it.
        krBeanAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
    }
}
