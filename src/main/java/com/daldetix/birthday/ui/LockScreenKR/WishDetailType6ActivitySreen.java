/*
 * Displays one stored wish as a full-screen page shown over the lock screen, with a clock, the
 * date, the wish text, its deadline, the days remaining and its list of KRBean items. The wish is
 * chosen by the id kept under the "userid" preference and loaded through the greenDAO session in
 * MyApplication. refreshWishViews caches it in the wish field, which initKrList and several menu
 * actions then read. A menu dialog opened from the right image edits, shares, deletes or toggles
 * the wish as fulfilled, or captures the page as a lock-screen image. The page closes on a
 * completed right swipe, on the back image or when the finish broadcast arrives, and a handler
 * keeps the clock current while it is visible.
 */
package com.daldetix.birthday.ui.LockScreenKR;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.daldetix.birthday.bean.KRBean;
import com.daldetix.birthday.bean.KRBeanDao;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.util.DateUtils;
import com.daldetix.birthday.util.ImageUtil;
import com.daldetix.birthday.util.WeekUtil;
import com.daldetix.birthday.event.TimeTickEvent;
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

public class WishDetailType6ActivitySreen extends AppCompatActivity implements View.OnClickListener{

    TextView hourMinuteText;
    TextView dateText;
    TextView weekText;
    RelativeLayout unlockLayout;

    private  ImageView wishedIcon;
    private RelativeLayout wishLayout;
    private SwipeRightView swipeRightView;
    private ImageView backImage;
    private  ImageView wishIcon;
    private ImageView shareImage;
    private ImageView editImage;
    private ImageView bgImage;
    private ImageView shareIcon;
    private RelativeLayout topLayout;
    /**
     * Reassigned to a yyyy-MM-dd format each time refreshWishViews or UpdateTimeEvent runs.
     * onToggleWish uses it to stamp finish and create times, so new times stay in the format that
     * refreshWishViews later parses.
     */
    DateFormat dateFormat;
    /**
     * Cached by refreshWishViews on its first call. The edit and toggle menu actions query a fresh
     * copy through getCurrentWish instead, while delete and set-lock-screen read this cached one.
     */
    private Wish wish;
    private TextView contentText;
    private TextView wishTimeText;
    private TextView createTimeText;
    private TextView remainTimeText;
    private RelativeLayout bgLayout;
    private TextView nameText;
    ScrollView scrollView;
    KrBeanAdapter krAdapter;
    ImageView rightImage;
    /**
     * Each callback dismisses the dialog first. Delete and toggle end with finish(), while edit
     * leaves this page open beneath the editor.
     */
    WishMenuDialog.WishMenuListener dialogListener = new WishMenuDialog.WishMenuListener() {
        @Override
        public void onEdit() {
            //编辑
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType6ActivitySreen.this, AddXinYuanActivity.class);
            // The wish is passed as JSON under the "Wish" extra, read fresh from the database
            // rather than taken from the cached field.
            intent.putExtra("Wish", new Gson().toJson(getCurrentWish()));
            startActivity(intent);
        }

        @Override
        public void onShare() {
            //分享
            WishMenuDialog.DialogHelper.dismiss();
            // Captures the scroll view as a bitmap, compresses it and saves it with the flag true;
            // set-lock-screen uses the same chain with false.
            ImageUtil.saveImage(WishDetailType6ActivitySreen.this, ImageUtil.compressImage(ImageUtil.captureScrollView(scrollView)),true);
        }

        @Override
        public void onDelete() {
            //删除
            WishMenuDialog.DialogHelper.dismiss();
            // KRBeans linked to this wish by Wishid are deleted one by one before the wish row
            // itself.
            for (KRBean bean : MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(wish.getId())).build().list()) {
                MyApplication.daoSession.getKRBeanDao().delete(bean);
            }
            MyApplication.daoSession.getWishDao().delete(getCurrentWish());
            finish();
        }

        @Override
        public void onToggleWish() {
            //如愿
            WishMenuDialog.DialogHelper.dismiss();
            // The "isruyuan" preference is set to the wish's new state in both branches.
            Wish currentWish = getCurrentWish();
            if (currentWish.getIsWish()) {
                PreferencesUtil.put(WishDetailType6ActivitySreen.this, "isruyuan", false);
                currentWish.setIsWish(false);
                currentWish.setWish_finish_time(null);
                // Re-wishing restarts the period: createTime becomes today, so refreshWishViews
                // counts elapsed days from now again. A 30-day wish therefore shows 30 days left
                // on the next load.
                currentWish.setCreateTime(dateFormat.format(new Date()));
                List<KRBean> krBeanList=currentWish.getKrBeanList();
                // Same rule as the fulfil branch: every KRBean is reset to unfinished.
                for(int i=0;i<krBeanList.size();i++){
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                // Detaches all Wish entities cached in the DAO session; only the re-wish branch
                // does this.
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType6ActivitySreen.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            } else {
                PreferencesUtil.put(WishDetailType6ActivitySreen.this, "isruyuan", true);
                currentWish.setIsWish(true);
                currentWish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> krBeanList=currentWish.getKrBeanList();
                // Every KRBean in the list is marked finished.
                for(int i=0;i<krBeanList.size();i++){
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                Toast.makeText(WishDetailType6ActivitySreen.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
            }
            // Both branches write the changed wish back before the page closes.
            MyApplication.daoSession.getWishDao().update(currentWish);
            finish();
        }

        @Override
        public void onSetLockScreen() {
            //设置锁屏壁纸
            WishMenuDialog.DialogHelper.dismiss();
            ToastUtils.showShort("设置锁屏成功");
            // The top bar is hidden and the KR list is rebound with both flags false before the
            // capture below, so the capture records the page in that state.
            topLayout.setVisibility(View.GONE);
            krAdapter.setData(wish.getKrBeanList(),false, false);
            Bitmap bitmap=ImageUtil.captureScrollView(scrollView);
            String imgPath= ImageUtil.saveImage(WishDetailType6ActivitySreen.this,ImageUtil.compressImage(bitmap),false);
            // The saved file path is stored under "imagepath", and the value 10 under "type" in
            // the "switch" preferences; apply() writes to disk asynchronously.
            PreferencesUtil.put(WishDetailType6ActivitySreen.this,"imagepath", imgPath);
            SharedPreferences settings = getSharedPreferences("switch", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("type", 10);
            editor.apply();
            disableKeyguard();
            // One second later, after the capture and save have run, the list is rebound with the
            // last flag true.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            topLayout.setVisibility(View.GONE);
                            krAdapter.setData(wish.getKrBeanList(),false, true);

                        }
                    });

                }
            }, 1000);

        }
    };
    FinishReceiver finishReceiver = new FinishReceiver();

    /**
     * Entry point for callers that only have a Context.
     */
    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * Must run before setContentView, because requestFeature throws once content has been added;
     * onCreate calls it first. On API 21 and above it also enables content transitions with a fade
     * enter transition.
     */
    private void configureWindow(Window window) {
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            window.setEnterTransition(
                    TransitionInflater.from(this).inflateTransition(android.R.transition.fade)
            );
        }
        window.setAttributes(window.getAttributes());
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE
        );

        // Show over the lock screen and dismiss the keyguard
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * NEW_TASK lets a non-Activity Context, such as a receiver or service, start the page.
     * EXCLUDE_FROM_RECENTS keeps the page out of the recent-tasks list.
     */
    private static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WishDetailType6ActivitySreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        return intent;
    }
    private void bindClicks() {
        wishLayout.setOnClickListener(this);
        shareImage.setOnClickListener(this);
    }
    private void initViews() {

        hourMinuteText = (TextView) findViewById(R.id.time_shifen);
        dateText = (TextView) findViewById(R.id.time_riqi);
        // The date line is set only here. timeRunnable refreshes just the hour and minute, so this
        // line does not change if the page stays open past midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());
        String str = sdf.format(curDate);
        dateText.setText(str);
        weekText = (TextView) findViewById(R.id.time_xingqi);
        weekText.setText(WeekUtil.getWeekday());
        RelativeLayout root = (RelativeLayout) findViewById(R.id.suopingroot);
        root.setVisibility(View.VISIBLE);

        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextView) findViewById(R.id.createTime);
        remainTimeText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView)findViewById(R.id.add);
        wishedIcon=(ImageView)findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon=(ImageView)findViewById(R.id.iv_wish);
        bgImage=(ImageView)findViewById(R.id.iv_bg);
        backImage=(ImageView)findViewById(R.id.fanhui);
        shareImage=(ImageView)findViewById(R.id.iv_fenxiang);
        editImage=(ImageView)findViewById(R.id.bianji);
        shareIcon=(ImageView)findViewById(R.id.fenxiang);
        bgLayout=(RelativeLayout)findViewById(R.id.fl_bg);
        wishLayout=(RelativeLayout)findViewById(R.id.rl_wish);
        scrollView=(ScrollView)findViewById(R.id.scrollow);
        rightImage=(ImageView)findViewById(R.id.rightImage);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is told whether the wish is fulfilled, using a copy read fresh from
                // the database.
                WishMenuDialog.DialogHelper.setListener(dialogListener);
                WishMenuDialog.DialogHelper.show(WishDetailType6ActivitySreen.this, WishDetailType6ActivitySreen.this.getSupportFragmentManager(), WishDetailType6ActivitySreen.this.getCurrentWish().getIsWish());
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The top bar starts hidden, scrolling is disabled and the unlock area is shown, so the
        // page first appears in its lock-screen form.
        topLayout = (RelativeLayout) findViewById(R.id.topRelat);
        topLayout.setVisibility(View.GONE);
        scrollView.setEnabled(false);
        unlockLayout = (RelativeLayout) findViewById(R.id.jiesuorelat);
        unlockLayout.setVisibility(View.VISIBLE);
        swipeRightView = (SwipeRightView) findViewById(R.id.srv_right_swipe_ls);
        swipeRightView.setOnSwipeRightListener(new SwipeRightView.OnSwipeRightListener() {
            @Override
            public void onSwipeProgress(float value, boolean reverse, boolean finish) {
                // Progress callbacks with finish false are ignored. On completion the arrow is
                // hidden and the page closes with a fade.
                if (finish) {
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

    /**
     * Disables the system keyguard through a KeyguardLock created with an empty tag.
     */
    private void disableKeyguard() {

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
        kl.disableKeyguard();
    }
    /**
     * Loads the wish on the first call and fills the detail views from it. wishTime holds a whole
     * number of days, and DateUtils turns createTime plus that period into the deadline text. A
     * wishTime or non-empty bg_index that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    private void refreshWishViews(){
        if (wish == null)wish = getCurrentWish();
        if (wish == null)return;

        //更新内容
        contentText.setText(wish.getContent().toString());
        createTimeText.setText(wish.getCreateTime().toString());
        String wish_period = wish.getWishTime().toString();
        int period=Integer.parseInt(wish_period);
        String time = DateUtils.getNewDate(wish.getCreateTime().toString(),period);
        wishTimeText.setText(getResources().getString(R.string.wish_period)+":"+time);
        if(wish.getWriter_name()==null){
            nameText.setText("");
        }else {
            nameText.setText(wish.getWriter_name().toString());
        }
        int defaultIndex = 0;
        String bgIndex = wish.getBg_index();
        // bg_index is an index into letters_big. Null or empty falls back to index 0.
        if(bgIndex!=null&&!"".equals(bgIndex)){
            Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bgIndex))).into(bgImage);
        }else {
            Glide.with(this).load(MyApplication.letters_big.get(defaultIndex)).into(bgImage);
        }
        long remain_days = 0;


        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting and then parsing today drops the time of day, so both dates are midnights
            // and their difference is a whole number of days, apart from daylight-saving shifts.
            Date date1=dateFormat.parse(dateFormat.format(new Date()));
            Date date2 = dateFormat.parse(wish.getCreateTime().toString());
            // diff/1000/60/60 uses long division and truncates to whole hours before the division
            // by 24.0. Example: a wish created 12 days ago with wishTime 30 gives 288 hours,
            // elapsedDays 12 and remain_days 18. If parsing fails, remain_days stays 0 and the
            // page shows the deadline-reached text.
            long diff=date1.getTime()-date2.getTime();
            long wishDays=Long.parseLong(wish.getWishTime().toString());
            // Rounding absorbs a daylight-saving hour.
            long elapsedDays = Math.round(diff/1000/60/60/24.0);
            //计算剩余天数
            remain_days=wishDays-elapsedDays;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A fulfilled wish hides the wish area and shows its finish time in place of a day count.
        if (wish.getIsWish()) {
            //已如愿时
            wishLayout.setVisibility(View.GONE);
            addText.setText("点击重新许愿");
            remainTimeText.setText("于" + wish.getWish_finish_time() +"如愿");
            wishedIcon.setVisibility(View.VISIBLE);
        } else {
            addText.setText("点击已如愿");
            showRemainDays(remain_days);
            wishedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * On each TimeTickEvent, delivered on the main thread, parses wishTime from the cached wish as
     * a yyyy-MM-dd date and shows the days from today to it. A later date gives a positive count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(TimeTickEvent event) {
            try {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date1=dateFormat.parse(dateFormat.format(new Date()));
                Date date2 = dateFormat.parse(wish.getWishTime());
                long diff=date2.getTime()-date1.getTime();
                long left = Math.round(diff/1000/60/60/24.0);
                showRemainDays(left);
            } catch (ParseException e) {
                e.printStackTrace();
            }
    }

    /**
     * Looks up the wish whose id is stored under "userid", defaulting to 0L. When no row matches,
     * list().get(0) throws IndexOutOfBoundsException, so this method never returns null.
     */
    public Wish getCurrentWish(){
        Long id=(Long) PreferencesUtil.get(this, "userid",new Long(0));
        Wish wish=MyApplication.daoSession.getWishDao().queryBuilder().where(WishDao.Properties.Id.eq(id)).build().list().get(0);
        return wish;
    }

    public void showRemainDays(long day) {
        // Zero means the deadline is today. A negative count is printed as a positive number of
        // overdue days, so -3 shows as "已过期3天".
        if (day == 0) {
            remainTimeText.setText("已到达心愿截止期限");
        } else {
            if (day < 0) {
                remainTimeText.setText("已过期" + (-day) + "天");
            } else {
                remainTimeText.setText("还剩下" + day + "天");
            }
        }
    }

    /**
     * Assigned in initViews and written by refreshWishViews, so initViews must run first.
     */
    private TextView addText;

    @Override
    public void onClick(final View v) {


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here. configureWindow precedes setContentView, initViews finds the views
        // that refreshWishViews fills, and refreshWishViews sets the wish field that initKrList
        // reads.
        configureWindow(getWindow());
        setContentView(R.layout.activity_wish_detail_new_type6);
        initViews();
            ImmersionBar.with(this).init();
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
            refreshWishViews();
            initKrList();
        bindClicks();
        // Any broadcast with this action closes the page through FinishReceiver; onDestroy
        // unregisters the receiver.
        registerReceiver(finishReceiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
    }
    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home, menu and back are consumed by returning true without calling super, so the back
        // key does not close the page. All other keys get the default handling.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                result=true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the clock loop at once; onStop removes the pending runs so the loop stops while
        // the page is hidden.
        timeHandler.post(timeRunnable );
    }

    @Override
    protected void onStop() {
        super.onStop();
        timeHandler.removeCallbacks(timeRunnable );
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Posting defers the scroll until the view has been laid out, so each focus change returns
        // the content to the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }
    private final Handler timeHandler = new Handler();
    /**
     * Writes the time as zero-padded hh:mm, so 9:05 shows as 09:05. It reschedules itself every
     * 500 ms, so a minute change appears within half a second.
     */
    private final Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            Date date = new Date();
            hourMinuteText.setText(String.format("%02d:%02d", date.getHours(), date.getMinutes()));
            timeHandler.postDelayed(this, 500);
        }
    };

    /**
     * Closes the outer activity on any broadcast that matches the filter registered in onCreate.
     */
    private class FinishReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            WishDetailType6ActivitySreen.this.finish();
        }
    }

    /** Shows the wish's KRs; the adapter is also what "set as lock screen" rebinds. */
    public void initKrList() {
        // Reads the cached wish field, so it must run after refreshWishViews has set it.
        krAdapter = KrBeanAdapter.attach((RecyclerView) findViewById(R.id.recyclerView), wish.getKrBeanList());
    }
}
