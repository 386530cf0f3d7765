/*
 * Shows one wish over the lock screen: the clock, date and weekday, the wish text, its deadline,
 * its days left or finish time, its background and its KR list. onCreate sets the window flags and
 * binds the views. It then loads the wish whose Id equals the "userid" preference through
 * greenDAO, attaches the KR adapter and registers on EventBus, so each TimeTickEvent refreshes the
 * days left. A Handler ticker redraws the clock between onResume and onStop. The menu dialog
 * edits, saves, deletes or toggles the wish, or captures the page as the lock-screen image; the
 * swipe view or back button closes the screen.
 */
package com.daldetix.birthday.ui.LockScreenKR;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.daldetix.birthday.bean.KRBean;
import com.daldetix.birthday.bean.KRBeanDao;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.adapter.KrBeanAdapter;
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

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *   心愿详情页（锁屏）
 */
public class WishDetailType1ActivitySreen extends AppCompatActivity {

    /**
     * Stays null until fillData or UpdateTimeEvent assigns a "yyyy-MM-dd" format; onToggleWish
     * formats with it, so it relies on one of them having run first.
     */
    DateFormat dateFormat;
    private TextView addButton;
    private TextView contentView;
    private WishMenuDialog.WishMenuListener dialogListener;
    TextView hourMinuteView;
    ProgressDialog progressDialog;
    KrBeanAdapter krAdapter;
    private ImageView backButton;
    private ImageView backgroundImage;
    private TextView createTimeView;
    TextView dateView;
    /**
     * Created in the constructor, so it binds to the looper of the thread that builds the
     * activity; timeTicker and its removal both go through this one instance.
     */
    private final Handler handler;
    private ImageView rightImageView;
    private TextView remainTimeView;
    private ScrollView scrollView;
    private TextView nameView;

    private SwipeRightView swipeRightView;
    /**
     * Re-posts itself every 500 ms, so the minute shown lags a real change by at most half a
     * second; onResume starts the chain and onStop breaks it.
     */
    private final Runnable timeTicker;
    private RelativeLayout topLayout;
    private RelativeLayout unlockLayout;
    /**
     * Cached by fillData and read by onDelete, onSetLockScreen, UpdateTimeEvent and initKrList;
     * most other menu actions call loadWish for a fresh copy instead.
     */
    private Wish wish;
    TextView weekdayView;
    private TextView wishTimeView;
    private RelativeLayout wishLayout;
    private ImageView wishedIcon;

    public WishDetailType1ActivitySreen() {
        super();
        dateFormat = null;
        handler = new Handler();
        timeTicker = new Runnable() {
            @Override
            public void run() {
                final Date date = new Date();
                // Zero-pads both fields, so 9 h 5 min shows as "09:05".
                WishDetailType1ActivitySreen.this.hourMinuteView.setText(String.format("%02d:%02d", new Object[]{date.getHours(), date.getMinutes()}));
                WishDetailType1ActivitySreen.this.handler.postDelayed(this, 500L);
            }
        };
        dialogListener = new WishMenuDialog.WishMenuListener() {
            @Override
            public void onEdit() {
                WishMenuDialog.DialogHelper.dismiss();
                //编辑心愿
                final Intent intent = new Intent(WishDetailType1ActivitySreen.this, AddXinYuanActivity.class);
                // The wish goes to the editor as a Gson JSON string under the "Wish" extra, read
                // fresh from the database rather than taken from the cached field.
                intent.putExtra("Wish", new Gson().toJson(WishDetailType1ActivitySreen.this.loadWish()));
                WishDetailType1ActivitySreen.this.startActivity(intent);
            }

            @Override
            public void onShare() {
                WishMenuDialog.DialogHelper.dismiss();
                //保存图片
                ImageUtil.saveImage(WishDetailType1ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(WishDetailType1ActivitySreen.this.scrollView)), true);
            }

            @Override
            public void onDelete() {
                WishMenuDialog.DialogHelper.dismiss();
                // 删除心愿
                final List<KRBean> list = MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(WishDetailType1ActivitySreen.this.wish.getId())).build().list();
                for (int i = 0; i < list.size(); ++i) {
                    MyApplication.daoSession.getKRBeanDao().delete(list.get(i));
                }
                MyApplication.daoSession.getWishDao().delete(loadWish());
                WishDetailType1ActivitySreen.this.finish();
            }

            @Override
            public void onToggleWish() {
                WishMenuDialog.DialogHelper.dismiss();
                final Wish currentWish = loadWish();
                //如愿
                if (currentWish.getIsWish()) {
                    // The "isruyuan" preference mirrors the new state: false on re-wishing here,
                    // true in the other branch.
                    PreferencesUtil.put(WishDetailType1ActivitySreen.this, "isruyuan", false);
                    currentWish.setIsWish(false);
                    currentWish.setWish_finish_time(null);
                    // Resetting createTime to today restarts the countdown, since fillData
                    // measures the days left from createTime.
                    currentWish.setCreateTime(WishDetailType1ActivitySreen.this.dateFormat.format(new Date()));
                    final List<KRBean> krBeanList = currentWish.getKrBeanList();
                    // In both branches every KRBean of the list has its finish flag changed.
                    for (int i = 0; i < krBeanList.size(); ++i) {
                        final KRBean krBean = krBeanList.get(i);
                        krBean.setIsFinsh(false);
                        MyApplication.daoSession.getKRBeanDao().update(krBean);
                    }
                    // Clears the WishDao's cached entities before the update below writes
                    // currentWish back.
                    MyApplication.daoSession.getWishDao().detachAll();
                    Toast.makeText(WishDetailType1ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
                } else {
                    PreferencesUtil.put(WishDetailType1ActivitySreen.this, "isruyuan", true);
                    currentWish.setIsWish(true);
                    currentWish.setWish_finish_time(WishDetailType1ActivitySreen.this.dateFormat.format(new Date()));
                    final List<KRBean> krBeanList = currentWish.getKrBeanList();
                    for (int i = 0; i < krBeanList.size(); ++i) {

                        final KRBean krBean = krBeanList.get(i);
                        krBean.setIsFinsh(true);
                        MyApplication.daoSession.getKRBeanDao().update(krBean);
                    }
                    Toast.makeText(WishDetailType1ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
                }
                // Both branches end by saving the toggled wish and closing the screen, so the next
                // opening reloads it.
                MyApplication.daoSession.getWishDao().update(currentWish);
                WishDetailType1ActivitySreen.this.finish();
            }

            @Override
            public void onSetLockScreen() {
                //设置为锁屏
                WishDetailType1ActivitySreen.this.progressDialog = new ProgressDialog(WishDetailType1ActivitySreen.this);
                WishDetailType1ActivitySreen.this.progressDialog.setMessage("正在制作锁屏...");
                WishDetailType1ActivitySreen.this.progressDialog.show();
                WishMenuDialog.DialogHelper.dismiss();
                ToastUtils.showShort("设置锁屏成功");
                // The top bar is hidden before the scroll view is captured, so the
                // saved image leaves it out.
                WishDetailType1ActivitySreen.this.topLayout.setVisibility(View.GONE);
                // The adapter is rebound with the third argument false before the scroll view is
                // captured; the delayed task rebinds it with true once the image is saved.
                WishDetailType1ActivitySreen.this.krAdapter.setData(WishDetailType1ActivitySreen.this.wish.getKrBeanList(), false, false);
                final String imagePath = ImageUtil.saveImage(WishDetailType1ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(WishDetailType1ActivitySreen.this.scrollView)), false);
                // The saved file path goes under "imagepath", and "type" 5 goes into the "switch"
                // preferences.
                PreferencesUtil.put(WishDetailType1ActivitySreen.this, "imagepath", imagePath);
                final SharedPreferences.Editor edit = WishDetailType1ActivitySreen.this.getSharedPreferences("switch", Context.MODE_PRIVATE).edit();
                edit.putInt("type", 5);
                edit.apply();
                // Obtains a KeyguardLock tagged with an empty string and disables the keyguard
                // through it.
                disableKeyguard();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WishDetailType1ActivitySreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WishDetailType1ActivitySreen.this.progressDialog.dismiss();
                                WishDetailType1ActivitySreen.this.topLayout.setVisibility(View.GONE);
                                WishDetailType1ActivitySreen.this.krAdapter.setData(WishDetailType1ActivitySreen.this.wish.getKrBeanList(), false, true);
                            }
                        });
                    }
                }, 1000L);
            }
        };
    }

    /**
     * Builds the intent used by start(); it targets this activity explicitly.
     */
    private static Intent createIntent(final Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, WishDetailType1ActivitySreen.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because start() may receive a
        // context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Keeps this screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return intent;
    }

    private void disableKeyguard() {
        ((KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("").disableKeyguard();
    }


    /**
     * Fills the wish views; with no cached wish it loads one first, and if loadWish returns null
     * every view keeps its layout default.
     */
    private void fillData() {
        if (this.wish == null) {
            this.wish = this.loadWish();
        }
        if (this.wish != null) {
            this.contentView.setText(this.wish.getContent());
            this.createTimeView.setText(this.wish.getCreateTime());
            final String wishTime = this.wish.getWishTime();
            // wishTime is a day count as text; Integer.parseInt throws NumberFormatException if it
            // holds anything else, and the deadline string comes from DateUtils.getNewDate.
            final String deadline = DateUtils.getNewDate(this.wish.getCreateTime(), Integer.parseInt(wishTime));
            this.wishTimeView.setText(this.getResources().getString(R.string.wish_period) + ":" + deadline);
            if (this.wish.getWriter_name() == null) {
                this.nameView.setText("");
            } else {
                this.nameView.setText(this.wish.getWriter_name());
            }
            final String bg_index = this.wish.getBg_index();
            // A null or empty bg_index falls back to the first background. Any other value is
            // parsed as an index into MyApplication.letters_big.
            if (bg_index == null || "".equals(bg_index)) {
                Glide.with(this).load(MyApplication.letters_big.get(0)).into(this.backgroundImage);
            } else {
                // Integer.parseInt throws on a non-numeric bg_index, and an index past the end of
                // letters_big throws IndexOutOfBoundsException.
                Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bg_index))).into(this.backgroundImage);
            }
            // Stays 0 if either date fails to parse, which showRemainDays then reports as the
            // deadline reached.
            long remainDays = 0L;
            try {
                this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting and reparsing today drops the time of day, so both dates fall at
                // midnight and the rounded difference counts whole days. For example, a wish
                // created 10 days ago gives 864000000 ms / 86400000 = 10, and with wishTime 30 the
                // result is 30 - 10 = 20 days left.
                final Date today = this.dateFormat.parse(this.dateFormat.format(new Date()));
                final Date createDate = this.dateFormat.parse(this.wish.getCreateTime());
                final long elapsedMillis = today.getTime() - createDate.getTime();
                final long wishDays = Long.parseLong(this.wish.getWishTime());
                // The three integer divisions truncate to whole hours before the division by 24.0;
                // a 23-hour gap becomes 23 / 24.0 = 0.958, which rounds to 1 day.
                remainDays = Math.round(elapsedMillis / 1000L / 60L / 60L / 24.0);
                remainDays = wishDays - remainDays;
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            if (this.wish.getIsWish()) {
                // A fulfilled wish hides the wish block and shows the finish time
                // instead of the days left.
                this.wishLayout.setVisibility(View.GONE);
                this.addButton.setText("点击重新许愿");
                this.remainTimeView.setText("于" + this.wish.getWish_finish_time() + "如愿");
                this.wishedIcon.setVisibility(View.VISIBLE);
            } else {
                this.addButton.setText("点击已如愿");
                // Negative or zero values are worded by showRemainDays as overdue or due.
                this.showRemainDays(remainDays);
                this.wishedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds every view, fills the clock header once, wires the menu, back and swipe controls, and
     * switches the page into its lock-screen state with the top bar hidden and the unlock area
     * shown.
     */
    private void initViews() {
        this.hourMinuteView = (TextView) this.findViewById(R.id.time_shifen);
        this.dateView = (TextView) this.findViewById(R.id.time_riqi);
        // The header date is formatted once here, so unlike the clock it does not advance while
        // the screen stays open.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        this.dateView.setText(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        this.weekdayView = (TextView) this.findViewById(R.id.time_xingqi);
        this.weekdayView.setText(WeekUtil.getWeekday());
        this.contentView = (TextView) this.findViewById(R.id.content);
        this.wishTimeView = (TextView) this.findViewById(R.id.wish_time);
        this.createTimeView = (TextView) this.findViewById(R.id.createTime);
        this.remainTimeView = (TextView) this.findViewById(R.id.remain_time);
        this.nameView = (TextView) this.findViewById(R.id.tv_name);
        this.addButton = (TextView) this.findViewById(R.id.add);
        this.wishedIcon = (ImageView) this.findViewById(R.id.yiruyuan_icon_xiangqingye);
        this.backgroundImage = (ImageView) this.findViewById(R.id.iv_bg);
        this.backButton = (ImageView) this.findViewById(R.id.fanhui);
        this.wishLayout = (RelativeLayout) this.findViewById(R.id.rl_wish);
        this.topLayout = (RelativeLayout) this.findViewById(R.id.topRelat);
        this.scrollView = (ScrollView) this.findViewById(R.id.scrollow);
        (this.rightImageView = (ImageView) this.findViewById(R.id.rightImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The listener is set before show so the dialog's callbacks reach this activity;
                // the wish's isWish state is passed so the dialog can tell which toggle applies.
                WishMenuDialog.DialogHelper.setListener(WishDetailType1ActivitySreen.this.dialogListener);
                WishMenuDialog.DialogHelper.show(WishDetailType1ActivitySreen.this, WishDetailType1ActivitySreen.this.getSupportFragmentManager(), WishDetailType1ActivitySreen.this.loadWish().getIsWish());
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WishDetailType1ActivitySreen.this.finish();
            }
        });
        this.topLayout.setVisibility(View.GONE);
        (this.unlockLayout = (RelativeLayout) this.findViewById(R.id.jiesuorelat)).setVisibility(View.VISIBLE);
        (this.swipeRightView = (SwipeRightView) this.findViewById(R.id.srv_right_swipe_ls)).setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
            @Override
            public void onSwipeProgress(final float progress, final boolean swiping, final boolean finished) {
                // Only a completed swipe closes the screen; progress updates while swiping are
                // ignored.
                if (finished) {
                    WishDetailType1ActivitySreen.this.swipeRightView.arrowView.setVisibility(View.GONE);
                    WishDetailType1ActivitySreen.this.finish();
                    // Replaces the default close animation with a system fade.
                    WishDetailType1ActivitySreen.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        this.swipeRightView.setOnClickAdListener(new SwipeRightView.OnAdClickListener() {
            @Override
            public void onAdClick() {
            }
        });
        ((RelativeLayout) this.findViewById(R.id.suopingroot)).setVisibility(View.VISIBLE);
    }

    // The layout's android:onClick taps; this screen gives them no action.
    public void onClick(final View view) {
    }

    /**
     * Maps the day count to text: 5 gives "还剩下5天", -3 gives "已过期3天" with the sign dropped, and 0
     * gives the deadline-reached message.
     */
    public void showRemainDays(final long days) {
        if (days == 0L) {
            this.remainTimeView.setText("已到达心愿截止期限");
        } else if (days < 0L) {
            this.remainTimeView.setText("已过期" + (-days) + "天");
        } else {
            this.remainTimeView.setText("还剩下" + days + "天");
        }
    }

    /**
     * Runs on the main thread because it writes to a TextView; it reads the cached wish, so it
     * depends on fillData having set it before registration in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(final com.daldetix.birthday.event.TimeTickEvent timeTickEvent) {
        try {
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            final Date today = this.dateFormat.parse(this.dateFormat.format(new Date()));
            // Counts days from today to the deadline string, so a deadline three days ahead gives
            // 259200000 ms / 86400000 = 3; a past deadline gives a negative count.
            this.showRemainDays(Math.round((this.dateFormat.parse(DateUtils.getNewDate(this.wish.getCreateTime(), Integer.parseInt(this.wish.getWishTime()))).getTime() - today.getTime()) / 1000L / 60L / 60L / 24.0));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the wish whose Id equals the stored "userid" value, with -1 as the default;
     * list().get(0) returns the first match and throws IndexOutOfBoundsException when no row
     * matches.
     */
    public Wish loadWish() {
        final Long userId = (Long) PreferencesUtil.get(this, "userid", new Long(-1L));
        return MyApplication.daoSession.getWishDao().queryBuilder().where(WishDao.Properties.Id.eq(userId)).build().list().get(0);
    }

    /**
     * Works from any Context because createIntent adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(final Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * Applies fullscreen and the lock-screen flags; onCreate calls it before setContentView.
     */
    private void setupWindow(final Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FEATURE_CONTENT_TRANSITIONS exists from Lollipop on. requestFeature must
        // run before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
        }
        // Re-applies the window attributes after the flag changes.
        window.setAttributes(window.getAttributes());
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // These two flags let the activity appear over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // The order matters: the window is set up before the layout is inflated, the views are
        // bound before fillData fills them, and fillData sets the wish that initKrList and the
        // EventBus handler read.
        super.onCreate(bundle);
        this.setupWindow(this.getWindow());
        this.setContentView(R.layout.activity_wish_detail_new);
        this.initViews();
        this.fillData();
        initKrList();
        // The second ImmersionBar call re-initialises the bar with dark status-bar text at 0.2
        // alpha.
        ImmersionBar.with(this).init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        // Registered last, so a TimeTickEvent never arrives before the wish is loaded.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // The EventBus unregistration here balances the registration in onCreate, so ticks stop
        // reaching a destroyed activity.
        ImmersionBar.with(this).destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        switch (keyCode) {
            default: {
                // Every key other than back, menu and home keeps its default handling.
                return super.onKeyDown(keyCode, keyEvent);
            }
            // Back, menu and home are consumed by returning true, so leaving goes
            // through the back button or the swipe.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME: {
                return true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting at once draws the clock immediately rather than after the first 500 ms delay.
        this.handler.post(this.timeTicker);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the callbacks stops the ticker chain from running while the screen is not
        // visible.
        this.handler.removeCallbacks(this.timeTicker);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check covers calls that arrive before initViews has bound the scroll view.
        if (this.scrollView != null) {
            this.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Posting waits for layout, then scrolls to the top on
                    // every focus change.
                    WishDetailType1ActivitySreen.this.scrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
    }

    /** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
    public void initKrList() {
        // Reads the cached wish, so it must run after fillData; the returned adapter is kept for
        // the lock-screen capture in onSetLockScreen.
        krAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
    }
}
