/*
 * Shows one wish, received as Gson JSON in the "Wish" intent extra, with its content, deadline,
 * remaining days, background and KR list, and offers edit, share, delete, fulfil-or-rewish and
 * lock-screen actions through WishMenuDialog. onCreate binds views in initViews, then loadWishData
 * parses the wish and fills the views and the KR RecyclerView, so when the extra holds a wish both
 * the wish field and dateFormat are set before any menu action runs. Delete and toggle write
 * through MyApplication.daoSession and then finish the screen. Lock-screen state is shared through
 * the "userid" preference and the "switch" SharedPreferences file, which LockService and
 * TraceService also touch.
 */
package com.daldetix.birthday.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.adapter.KrBeanAdapter;
import com.daldetix.birthday.bean.KRBean;
import com.daldetix.birthday.bean.KRBeanDao;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.util.DateUtils;
import com.daldetix.birthday.util.ImageUtil;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.daldetix.birthday.service.LockService;
import com.daldetix.birthday.service.TraceService;
import com.daldetix.birthday.view.WishMenuDialog;
import com.gyf.barlibrary.ImmersionBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * As a BaseAdActivity it hands its banner slot and its fulfilled icon to the base class through
 * getBannerContainer and getFinishedIconView.
 */
public class WishDetailType8Activity extends BaseAdActivity implements View.OnClickListener {
    RelativeLayout unlockLayout;
    ImageView rightImage;
    ScrollView scrollView;
    KrBeanAdapter adapter;
    /**
     * Created in loadWishData as yyyy-MM-dd; onToggleWish reuses it to stamp the new create time
     * or finish time, so it stays null if the intent carried no wish.
     */
    DateFormat dateFormat;
    ViewGroup bannerContainer;
    private TextView contentText;
    private TextView wishTimeText;
    private TextView createTimeText;
    private TextView remainTimeText;
    private TextView addText;
    private ImageView yiruyuanIcon;
    private ImageView wishIcon;
    private ImageView bgImage;
    private ImageView backIcon;
    private ImageView shareIcon;
    private ImageView editIcon;
    private ImageView shareButton;
    private RelativeLayout bgLayout;
    private RelativeLayout wishLayout;
    /**
     * Built by Gson from the intent, not loaded by the DAO; queryWish reloads the stored row by
     * this copy's id.
     */
    private Wish wish;
    private RelativeLayout topLayout;
    private TextView nameText;
    private RecyclerView recyclerView;

    /**
     * Installed on WishMenuDialog's helper each time rightImage is tapped; each callback dismisses
     * the dialog before acting.
     */
    WishMenuDialog.WishMenuListener actionListener = new WishMenuDialog.WishMenuListener() {
        @Override
        public void onEdit() {//修改
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType8Activity.this, AddXinYuanActivity.class);
            Gson gson = new Gson();
            // Sends the row as queried now rather than the intent copy, so the editor starts from
            // what the database holds.
            intent.putExtra("Wish", gson.toJson(queryWish()));
            startActivity(intent);
        }

        @Override
        public void onShare() {//分享
            WishMenuDialog.DialogHelper.dismiss();
            Bitmap screenshot = ImageUtil.captureScrollView(scrollView);
            screenshot = ImageUtil.compressImage(screenshot);
            ImageUtil.saveImage(WishDetailType8Activity.this, screenshot, true);
        }

        @Override
        public void onDelete() {
            // "userid" holds the id of the wish chosen for the lock screen. Deleting that wish
            // turns the lock-screen switch off, stops LockService and resets "userid" to 0, so
            // nothing is left pointing at a deleted wish.
            if ((long) PreferencesUtil.get(WishDetailType8Activity.this, "userid", new Long(0))== wish.getId()){
                // Writes flag false and type -1 into the "switch" file, the same file
                // onSetLockScreen writes type 12 into.
                SharedPreferences sharedPreferences = getSharedPreferences("switch", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("flag",false);
                editor.putInt("type",-1);
                editor.apply();
                ToastUtils.showShort("对应锁屏已关闭");

                TraceService.shouldStop=true;
                stopService(new Intent(WishDetailType8Activity.this,LockService.class));
                TraceService.shouldStop = true;
                PreferencesUtil.put(WishDetailType8Activity.this, "userid", new Long(0));
            }

            WishMenuDialog.DialogHelper.dismiss();
            //删除KR
            List<KRBean> krBeanList = MyApplication.daoSession.getKRBeanDao().queryBuilder()
                    .where(KRBeanDao.Properties.Wishid.eq(wish.getId())).build().list();
            for (KRBean kr : krBeanList) {
                MyApplication.daoSession.getKRBeanDao().delete(kr);
            }
            //删除愿景
            MyApplication.daoSession.getWishDao().delete(wish);
            finish();
        }

        @Override
        public void onToggleWish() {//如愿/重新许愿
            WishMenuDialog.DialogHelper.dismiss();
            // Both branches flip every KR in the list.
            if (wish.getIsWish()) {//已如愿重新许愿
                PreferencesUtil.put(WishDetailType8Activity.this,"isruyuan",false);
                wish.setIsWish(false);
                wish.setWish_finish_time(null);
                wish.setCreateTime(dateFormat.format(new Date()));
                //把下面的KR重新置为未完成
                List<KRBean> krBeanList = wish.getKrBeanList();
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                // detachAll empties WishDao's identity scope so later queries read the row afresh
                // instead of a cached entity.
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType8Activity.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            } else {
                //未如愿，设为已如愿
                PreferencesUtil.put(WishDetailType8Activity.this,"isruyuan",true);
                wish.setIsWish(true);
                wish.setWish_finish_time(dateFormat.format(new Date()));
                //把下面的KR全部置为已完成
                List<KRBean> krBeanList = wish.getKrBeanList();
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                Toast.makeText(WishDetailType8Activity.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
            }
            // One update stores whichever state the branch set; finish then closes the screen, so
            // the new state is seen when the wish is opened again.
            MyApplication.daoSession.getWishDao().update(wish);
            finish();
        }

        @Override
        public void onSetLockScreen() {//设置锁屏
            WishMenuDialog.DialogHelper.dismiss();
            // A VIP state other than 1 opens ThisVipActivity and leaves the lock-screen settings
            // untouched.
            if (VipUtilsNew.getVipState() != 1) {
                startActivity(new Intent(WishDetailType8Activity.this, ThisVipActivity.class));
            } else {
                // Stores this wish's id under "userid", the key onDelete compares against when a
                // wish is deleted.
                PreferencesUtil.put(WishDetailType8Activity.this, "userid", wish.getId());
                ToastUtils.showShort("设置锁屏成功");

                SharedPreferences sharedPreferences = getSharedPreferences("switch", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("type",12);
                editor.apply();

                disableKeyguard();
            }
        }
    };

    private void setListeners() {
        wishLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; any matching broadcast simply closes
     * this screen.
     */
    FinishReceiver receiver = new FinishReceiver();

    /**
     * Must run before loadWishData, which writes into these views. The menu button passes
     * wish.getIsWish to the dialog so it knows whether the wish is already fulfilled.
     */
    private void initViews() {
        contentText = findViewById(R.id.content);
        wishTimeText = findViewById(R.id.wish_time);
        createTimeText = findViewById(R.id.createTime);
        remainTimeText = findViewById(R.id.remain_time);
        nameText = findViewById(R.id.tv_name);
        addText = findViewById(R.id.add);
        yiruyuanIcon = findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon = findViewById(R.id.iv_wish);
        bgImage = findViewById(R.id.iv_bg);
        backIcon = findViewById(R.id.fanhui);
        shareIcon = findViewById(R.id.iv_fenxiang);
        editIcon = findViewById(R.id.bianji);
        shareButton = findViewById(R.id.fenxiang);
        bgLayout = findViewById(R.id.fl_bg);
        wishLayout = findViewById(R.id.rl_wish);
        scrollView = findViewById(R.id.scrollow);
        rightImage=findViewById(R.id.rightImage);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishMenuDialog.DialogHelper.setListener(actionListener);
                WishMenuDialog.DialogHelper.show(
                        WishDetailType8Activity.this,
                        getSupportFragmentManager(),
                        wish.getIsWish());
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topLayout = (RelativeLayout) findViewById(R.id.topRelat);
        unlockLayout = (RelativeLayout) findViewById(R.id.jiesuorelat);
        // The unlock bar and the lock-screen root are hidden on this detail screen.
        unlockLayout.setVisibility(View.GONE);
        RelativeLayout lockRoot = (RelativeLayout) findViewById(R.id.suopingroot);
        lockRoot.setVisibility(View.GONE);
    }

    /**
     * Uses KeyguardManager's KeyguardLock with an empty tag; the lock object is not kept after
     * disableKeyguard is called.
     */
    private void disableKeyguard(){
        KeyguardManager keyguardManager=(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock=keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();
    }

    /**
     * If the extra is missing, Gson returns null and every view keeps its layout default.
     */
    private void loadWishData() {
        Intent intent = getIntent();
        String json = intent.getStringExtra("Wish");
        Gson gson = new Gson();
        wish = gson.fromJson(json, Wish.class);
        if (wish != null) {
            contentText.setText(wish.getContent().toString());
            createTimeText.setText(wish.getCreateTime().toString());
            String time = wish.getWishTime().toString();
            String createTime = wish.getCreateTime().toString();
            // wishTime is a day count stored as text; Integer.parseInt throws if it is not a plain
            // integer. The deadline is createTime plus that many days, shown after the wish_period
            // label.
            int wishDays = Integer.parseInt(time);
            String deadLine = DateUtils.getNewDate(createTime, wishDays);
            wishTimeText.setText(getResources().getString(R.string.wish_period) + ":" + deadLine);
            if (wish.getWriter_name() == null) {
                nameText.setText("");
            } else {
                nameText.setText(wish.getWriter_name().toString());
            }
            String bgIndex = wish.getBg_index();
            // A null or empty index falls back to the first background. Otherwise the index must
            // be within letters_big.
            if (bgIndex == null || "".equals(bgIndex)) {
                Glide.with(this).load(MyApplication.letters_big.get(0)).into(bgImage);
            } else {
                Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bgIndex))).into(bgImage);
            }
            long remainDays;
            try {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting and then parsing today drops the time of day, so both dates are
                // midnight and the rounded difference is whole days. Example: created 10 days ago with
                // wishTime 30 gives 30 - 10 = 20 days left.
                Date curDate = dateFormat.parse(dateFormat.format(new Date()));//获取当前日期
                Date createDate = dateFormat.parse(wish.getCreateTime().toString());
                long diff = curDate.getTime() - createDate.getTime();
                // Dividing by 24.0 and rounding absorbs a one-hour daylight-saving shift: a
                // 23-hour gap still counts as 1 day.
                long days = Math.round(diff / 1000 / 60 / 60 / 24.0);
                remainDays = Long.parseLong(wish.getWishTime().toString()) - days;
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable create time yields 0, which shows the deadline-reached text below
                // for an unfulfilled wish.
                remainDays = 0;
            }

            // A fulfilled wish hides wishLayout, shows the fulfilled icon and the finish date
            // instead of a countdown.
            if (wish.getIsWish()) {
                wishLayout.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                remainTimeText.setText("于" + wish.getWish_finish_time() + "如愿");
                yiruyuanIcon.setVisibility(View.VISIBLE);
            } else {
                addText.setText("点击已如愿");
                // Zero means today is the deadline; a negative value is shown as days overdue, so
                // -3 prints 3.
                if (remainDays == 0) {
                    remainTimeText.setText("已到达心愿截止期限");
                } else if (remainDays < 0) {
                    remainTimeText.setText("已过期" + (-remainDays) + "天");
                } else {
                    remainTimeText.setText("还剩下" + remainDays + "天");
                }
                yiruyuanIcon.setVisibility(View.GONE);
            }

            //设置recyclerView列表
            initRecyclerView();
            // Keeps the "isruyuan" preference in step with the wish being shown. onToggleWish
            // updates it the same way.
            PreferencesUtil.put(WishDetailType8Activity.this,"isruyuan",wish.getIsWish());
        }
    }

    /**
     * Looks the banner view up once and caches it; on every call it is hidden when the VIP state
     * is 1.
     */
    @Override
    public ViewGroup getBannerContainer() {
        if (bannerContainer == null) {
            bannerContainer = findViewById(R.id.bainner);
        }
        if (VipUtilsNew.getVipState() == 1) {
            bannerContainer.setVisibility(View.GONE);
        }
        return bannerContainer;
    }

    @Override
    public View getFinishedIconView() {
        return yiruyuanIcon;
    }

    /**
     * Reads the stored row by the intent copy's id; get(0) throws IndexOutOfBoundsException if
     * that row no longer exists.
     */
    public Wish queryWish() {
        List<Wish> wishList = MyApplication.daoSession.getWishDao().queryBuilder()
                .where(WishDao.Properties.Id.eq(wish.getId())).build().list();
        return wishList.get(0);

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 初始化recyclerView
     */
    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new KrBeanAdapter(this);
        //加载内容
        adapter.setData(wish.getKrBeanList(),false,true);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.parseColor("#fafafa"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail_new_type8);
        initViews();
        // The second call sets dark status-bar text, with 0.2f passed as the fallback alpha.
        ImmersionBar.with(this).init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        loadWishData();
        setListeners();
        // Listens on the WishDetailActivity action string, so one broadcast closes any detail
        // screen registered for it.
        IntentFilter intentFilter = new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        // Unregistering here matches the registration in onCreate; skipping it would leak the
        // receiver.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only hides the banner if getBannerContainer has already looked it up, covering a VIP
        // purchase made while this screen was paused.
        if (VipUtilsNew.getVipState() == 1 && bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posting defers the scroll until layout has settled, so each focus gain scrolls the
        // detail to its bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

}
