/*
 * Shows one wish full screen above the lock screen, with a live clock, the wish's text, deadline,
 * remaining days and its KR list, and closes on a right swipe. onCreate sets window flags,
 * inflates the layout, finds views, loads the wish whose id is stored under the "userid"
 * preference, then builds the list, and each step relies on the one before. The click and menu
 * handlers change the wish's done state, edit, share, delete or save it as a lock screen image,
 * and mostly finish the activity afterwards. A broadcast with this activity's action string also
 * finishes it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WishDetailType4ActivitySreen  extends AppCompatActivity implements   View.OnClickListener {

    /**
     * Filled in initViews. timeText is rewritten by clockRunnable; dateText and weekText are set
     * once and are not refreshed while the screen stays open.
     */
    TextView timeText, dateText, weekText;
    private TextView contentText, wishTimeText, createTimeText, remainTimeText, nameText, addText;
    /**
     * Only assigned inside bindWishData and UpdateTimeEvent. onClick and onToggleWish call
     * dateFormat.format, so they depend on one of those having run with a non-null wish.
     */
    DateFormat dateFormat;
    private ImageView wishIcon, backIcon,  shareIcon, editIcon, shareButton,wishedIcon;
    /**
     * Loaded once by bindWishData and then shared by onClick, initKrList, onDelete and
     * onSetLockScreen. onEdit and onToggleWish query the database again instead.
     */
    private Wish wish;
    private LinearLayout typeLayout;

    private RelativeLayout wishLayout;
    ImageView rightImage;
    private RelativeLayout topLayout;
    ScrollView scrollView;
    RelativeLayout unlockLayout;
    private SwipeRightView swipeRightView;
    KrBeanAdapter krAdapter;

    /**
     * Created during construction on the main thread, so clockRunnable runs on the UI thread and
     * can touch timeText directly.
     */
    private final Handler handler = new Handler();

    /**
     * Reposts itself every 500 ms, so the HH:MM text changes within half a second of a minute
     * boundary. onResume starts the loop and onStop removes it.
     */
    private final Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            Date date = new Date();
            timeText.setText(String.format("%02d:%02d", date.getHours(), date.getMinutes()));
            handler.postDelayed(this, 500);
        }
    };


    /**
     * The intent carries NEW_TASK, so this can be called from a context that is not an Activity,
     * such as a service or receiver.
     */
    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * Must run before setContentView, because Window.requestFeature throws once content has been
     * set. onCreate keeps that order.
     */
    private void configureWindow(Window window) {
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Content transitions and the fade enter transition exist only from Lollipop on, so older
        // devices skip them and open without the fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));
        }

        // Reads the current attributes and writes them back unchanged.
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Show above the lock screen and dismiss the keyguard
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }


    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WishDetailType4ActivitySreen.class);
        // EXCLUDE_FROM_RECENTS keeps this screen out of the recent-apps list. BROUGHT_TO_FRONT is
        // added with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        return intent;
    }


    /**
     * Sends these views' clicks to onClick. It must run after initViews, or these fields are still
     * null.
     */
    private void setClickListeners() {

        wishLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    private void initViews() {


        timeText = (TextView) findViewById(R.id.time_shifen);
        dateText = (TextView) findViewById(R.id.time_riqi);
        // The date line uses a fixed Chinese year-month-day pattern, such as 2020年03月07日 style
        // output, no matter what the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        String str = format.format(curDate);
        dateText.setText(str);
        weekText = (TextView) findViewById(R.id.time_xingqi);
        weekText.setText(WeekUtil.getWeekday());


        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextView) findViewById(R.id.createTime);
        remainTimeText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView) findViewById(R.id.add);
        wishedIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon = (ImageView) findViewById(R.id.iv_wish);
        backIcon = (ImageView) findViewById(R.id.fanhui);
        shareIcon = (ImageView) findViewById(R.id.iv_fenxiang);
        editIcon = (ImageView) findViewById(R.id.bianji);
        shareButton = (ImageView) findViewById(R.id.fenxiang);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        wishLayout = (RelativeLayout) findViewById(R.id.rl_wish);
        scrollView = (ScrollView) findViewById(R.id.scrollow);

        rightImage = (ImageView) findViewById(R.id.rightImage);
        // The dialog is given the done state from a fresh query through getCurrentWish rather than
        // from the wish field.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishMenuDialog.DialogHelper.setListener(menuListener);
                WishMenuDialog.DialogHelper.show(WishDetailType4ActivitySreen.this, getSupportFragmentManager(), getCurrentWish().getIsWish());
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishDetailType4ActivitySreen.this.finish();
            }
        });

        // Hides the top bar and disables the scroll view, so the screen acts as a lock page. The
        // swipe view and unlock layout are what the user interacts with.
        topLayout = (RelativeLayout) findViewById(R.id.topRelat);
        topLayout.setVisibility(View.GONE);
        scrollView.setEnabled(false);

        unlockLayout = (RelativeLayout) findViewById(R.id.jiesuorelat);
        unlockLayout.setVisibility(View.VISIBLE);

        swipeRightView = (SwipeRightView) findViewById(R.id.srv_right_swipe_ls);

        swipeRightView.setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
            @Override
            public void onSwipeProgress(float rate, boolean no_interference, boolean result) {
                // The listener fires during the whole swipe, but only a completed swipe (result
                // true) hides the arrow and closes the screen with a fade.
                if (result) {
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


        RelativeLayout lockRoot = (RelativeLayout)findViewById(R.id.suopingroot);
        lockRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the older KeyguardLock API with an empty tag. onSetLockScreen calls it so the system
     * keyguard does not appear on top of this screen.
     */
    private void disableKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }



    private void bindWishData() {

        // The field starts null, so the first call always loads the wish from the database.
        if (wish == null) {
            wish = getCurrentWish();
		}
        if (wish != null) {
            contentText.setText(wish.getContent().toString());
            createTimeText.setText(wish.getCreateTime().toString());
            // wishTime is read as a whole number of days. A value that is not an integer makes
            // parseInt throw NumberFormatException, which nothing here catches.
            String wishTime = wish.getWishTime().toString();
            int period = Integer.parseInt(wishTime);
            String deadline = DateUtils.getNewDate(wish.getCreateTime().toString(),period);
            wishTimeText.setText(getResources().getString(R.string.wish_period) + ":" +  deadline);
            // A missing writer name shows as an empty label instead of the text "null".
            if (wish.getWriter_name() == null) {
                nameText.setText("");
            } else {
                nameText.setText(wish.getWriter_name().toString());
            }
            long remainDays = 0;
            String bgIndex = wish.getBg_index();
            int index = Integer.parseInt(bgIndex);
            // bg_index must be a valid position in MyApplication.letters_big, or get throws.
            typeLayout.setBackground(getResources().getDrawable(MyApplication.letters_big.get(index)));
            try {
                // Both dates pass through yyyy-MM-dd, so the time of day is dropped and the
                // rounded difference counts whole days. For example, a 30-day wish created 12 days
                // ago gives 30 - 12 = 18 days remaining.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String date = dateFormat.format(new Date());
                Date today =  dateFormat.parse(date);
                Date createDate = dateFormat.parse(wish.getCreateTime().toString());
                long diff = today.getTime() - createDate.getTime();
                long days = Long.parseLong(wish.getWishTime().toString());
                // remainDays holds whole days. If either parse fails it stays 0, which
                // shows the deadline-reached text.
                remainDays = Math.round(diff/ 1000 / 60 / 60 / 24.0);
                remainDays = days - remainDays;
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // A fulfilled wish hides the tap-to-fulfil area and shows when it came true. An open
            // wish shows the day count instead.
            if (wish.getIsWish()) {
                wishLayout.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                remainTimeText.setText("于" + wish.getWish_finish_time() + "如愿");
                wishedIcon.setVisibility(View.VISIBLE);
            } else {
                addText.setText("点击已如愿");
                showRemainDays(remainDays);
                wishedIcon.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Runs on the main thread when a TimeTickEvent is delivered. It reads wishTime as a yyyy-MM-dd
     * date, counts the rounded days from today's midnight to it, and passes the result to
     * showRemainDays. If parsing fails, the text stays as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(TimeTickEvent event) {

        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date());
            Date today =  dateFormat.parse(date);
            Date deadlineDate = dateFormat.parse(wish.getWishTime());
            long diff = deadlineDate.getTime() - today.getTime();
            showRemainDays(Math.round(diff / 1000 / 60 / 60 / 24.0));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * The id comes from the "userid" preference and defaults to 0L. A wish with that id must
     * exist, because get(0) on an empty result throws IndexOutOfBoundsException.
     */
    public Wish getCurrentWish() {
        Long id =(Long)PreferencesUtil.get(this, "userid", new Long(0));

        List<Wish> list = MyApplication.daoSession.getWishDao().queryBuilder().where
                (WishDao.Properties.Id.eq(id)).build().list();
        return list.get(0);
    }


    /**
     * Exactly zero means the deadline day itself. A positive value counts the days left, so 5
     * shows 还剩下5天.
     */
    public void showRemainDays(long remain) {
        if (remain == 0) {
            remainTimeText.setText("已到达心愿截止期限");
        }else if (remain < 0) {
            // Shown as a positive number of overdue days, so -3 shows 3.
            remainTimeText.setText("已过期" + (-remain) + "天");
        }else {
            remainTimeText.setText("还剩下" + remain + "天");
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fanhui:
                finish();
                break;

            case R.id.bianji:
                // The editor gets the wish as a JSON string in the "Wish" extra, not as a parcel.
                Intent intent = new Intent(this, AddXinYuanActivity.class);
                Gson gson = new Gson();
                intent.putExtra("Wish", gson.toJson(wish));
                startActivity(intent);
                break;
            // Toggles the done state. Re-wishing clears the finish time and sets createTime to
            // today, so the remaining-days count starts over from the full period. Fulfilling
            // stamps today's date as the finish time. Both branches save the wish and close the
            // screen.
            case R.id.add:
                if (wish.getIsWish()) {
                    wish.setIsWish(false);
                    wish.setWish_finish_time(null);
                    wish.setCreateTime(dateFormat.format(new Date()));
                    Toast.makeText(WishDetailType4ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
                }else {
                    wish.setIsWish(true);
                    wish.setWish_finish_time(dateFormat.format(new Date()));
                    Toast.makeText(WishDetailType4ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
                }

                // Writes the changed wish back by primary key and then finishes, so this screen
                // never shows the new state.
                MyApplication.daoSession.getWishDao().update(wish);
                finish();
                break;
            // Works like the add case, and also switches wishIcon to its selected image when the
            // wish is marked fulfilled.
            case R.id.rl_wish:
                if (wish.getIsWish()) {
                    wish.setIsWish(false);
                    wish.setWish_finish_time(null);
                    wish.setCreateTime(dateFormat.format(new Date()));
                    Toast.makeText(WishDetailType4ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
                }else {
                    wishIcon.setImageResource(R.drawable.icon_kuang_selected);
                    wish.setIsWish(true);
                    wish.setWish_finish_time(dateFormat.format(new Date()));
                    Toast.makeText(WishDetailType4ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
                }

                MyApplication.daoSession.getWishDao().update(wish);
                finish();
                break;

            default: break;
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow(getWindow());
        // The layout is inflated after configureWindow, as requestFeature requires, and before
        // initViews looks up the views.
        setContentView(R.layout.activity_wish_detail_new_type4);
        initViews();
        // Must come before initKrList, which reads the wish field that is set here.
        bindWishData();
        initKrList();
        // The second ImmersionBar call reapplies the bar settings with dark status bar icons.
        ImmersionBar.with(this).init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        setClickListeners();
        // Any broadcast with this action string reaches FinishReceiver and closes the screen.
        // onDestroy unregisters it.
        registerReceiver(receiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        unregisterReceiver(receiver);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passed to WishMenuDialog from the rightImage click. Each callback first dismisses the
     * dialog.
     */
    WishMenuDialog.WishMenuListener menuListener = new WishMenuDialog.WishMenuListener() {
        @Override
        public void onEdit() {
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType4ActivitySreen.this, AddXinYuanActivity.class);
            Gson gson = new Gson();
            intent.putExtra("Wish", gson.toJson(getCurrentWish()));
            startActivity(intent);
        }

        @Override
        public void onShare() {
            WishMenuDialog.DialogHelper.dismiss();
            // Captures the whole scroll view as one bitmap, compresses it and saves it. The true
            // flag is the only difference from the save in onSetLockScreen.
            ImageUtil.saveImage(WishDetailType4ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), true);
        }

        @Override
        public void onDelete() {
            WishMenuDialog.DialogHelper.dismiss();
            // The KR rows linked to this wish id are deleted first, and then the wish is deleted.
            List<KRBean> krBeans = MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(wish.getId()))
                    .build().list();
            for (KRBean bean : krBeans) {
                MyApplication.daoSession.getKRBeanDao().delete(bean);
            }
            MyApplication.daoSession.getWishDao().delete(getCurrentWish());
            finish();
        }

        @Override
        public void onToggleWish() {
            WishMenuDialog.DialogHelper.dismiss();
            // This local wish shadows the field, so the field and the bound views keep their old
            // values until the screen is reopened.
            Wish wish = getCurrentWish();
            if (wish.getIsWish()) {
                PreferencesUtil.put(WishDetailType4ActivitySreen.this, "isruyuan", false);
                wish.setIsWish(false);
                wish.setWish_finish_time(null);
                wish.setCreateTime(dateFormat.format(new Date()));
                // Every entry has its finish flag cleared. When the list is empty, nothing changes.
                List<KRBean> krBeanList = wish.getKrBeanList();
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                // Clearing the wish DAO's cached entities makes later queries read rows from the
                // database again instead of returning objects held in memory.
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType4ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            }else {
                // The "isruyuan" preference is kept in step with the toggled state: true when
                // fulfilled, false after re-wishing.
                PreferencesUtil.put(WishDetailType4ActivitySreen.this, "isruyuan", true);
                wish.setIsWish(true);
                wish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> krBeanList = wish.getKrBeanList();
                // This mirrors the branch above: all entries are marked finished.
                for (int i = 0; i < krBeanList.size(); i ++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                Toast.makeText(WishDetailType4ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
            }

            MyApplication.daoSession.getWishDao().update(wish);
            finish();
        }

        @Override
        public void onSetLockScreen() {
            WishMenuDialog.DialogHelper.dismiss();
            ToastUtils.showShort("设置锁屏成功");
            topLayout.setVisibility(View.GONE);
            // The list is rebound with both flags false before the capture, so the saved image
            // reflects that state.
            krAdapter.setData(wish.getKrBeanList(), false, false);
            String selectedPath = ImageUtil.saveImage(WishDetailType4ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)), false);
            // The saved path is stored under "imagepath", and the "switch" preferences get type 8
            // through apply(), which writes in the background.
            PreferencesUtil.put(WishDetailType4ActivitySreen.this, "imagepath", selectedPath);
            SharedPreferences sp = getSharedPreferences("switch", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("type", 8);
            editor.apply();
            disableKeyguard();
            // About one second later, the list is rebound with the last flag true. The Handler is
            // created on the main thread, so runOnUiThread here runs its block at once.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the clock loop. onStop removes it, so the loop does not run while the screen is
        // hidden.
        handler.post(clockRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(clockRunnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus.
        super.onWindowFocusChanged(hasFocus);
        // 将ScrollView滚动到顶部
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }


    /**
     * Ignores the intent's contents. Receiving the broadcast is enough to finish the activity.
     */
    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    FinishReceiver receiver = new FinishReceiver();

    /** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
    public void initKrList() {
        // wish must already be set by bindWishData, or this throws NullPointerException. The
        // returned adapter is kept so onSetLockScreen can rebind it.
        krAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
    }
}
