/*
 * Shows one wish passed as JSON in the "Wish" intent extra: its text, creation date, deadline,
 * remaining or overdue days, background image and KRBean list. A menu opened from the top-right
 * image edits, shares a screenshot, deletes, toggles the finished state or makes the wish the lock
 * screen, working on the wish field and the database through MyApplication.daoSession. Delete and
 * toggle close the page afterwards. onCreate must find the views before bindWishData fills them,
 * and the finish receiver it registers is removed in onDestroy. The ad banner is hidden when the
 * VIP state is 1.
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

public class WishDetailType6Activity extends BaseAdActivity implements View.OnClickListener {

    /**
     * Parsed from the intent in bindWishData and read by every menu callback; those callbacks
     * assume it is non-null.
     */
    private Wish wish;
    private TextView contentText,wishTimeText,createTimeText,remainTimeText,nameText,addText;
    private RelativeLayout wishLayout;
    private ImageView finishedIcon,wishIcon,bgImage,backIcon,shareIcon,editIcon,shareButton;
    private RelativeLayout bgLayout;
    /**
     * Assigned only in bindWishData with the pattern yyyy-MM-dd; onToggleWish formats finish and
     * create times with it, so those are stored as dates without a time.
     */
    DateFormat dateFormat;
    ViewGroup bannerContainer;
    RelativeLayout unlockLayout;

    private RelativeLayout topLayout;

    private RecyclerView recyclerView;
    KrBeanAdapter adapter;
    ScrollView scrollView;
    ImageView rightImage;
    /**
     * WishMenuDialog的监听器
     */
    WishMenuDialog.WishMenuListener menuListener = new WishMenuDialog.WishMenuListener() {
        @Override
        public void onEdit() {
            //修改
            WishMenuDialog.DialogHelper.dismiss();
            // queryWish reloads the row by id, so the editor receives the stored record rather
            // than the JSON this page was opened with.
            Intent intent = new Intent(WishDetailType6Activity.this, AddXinYuanActivity.class);
            intent.putExtra("Wish", new Gson().toJson(queryWish()));
            startActivity(intent);

        }

        @Override
        public void onShare() {
            //分享
            WishMenuDialog.DialogHelper.dismiss();
            // The scroll view's content is captured as a bitmap, compressed, then saved through
            // ImageUtil.
            Bitmap screenshot = ImageUtil.captureScrollView(scrollView);
            ImageUtil.saveImage(WishDetailType6Activity.this, ImageUtil.compressImage(screenshot), true);
        }

        @Override
        public void onDelete() {
            //删除
            long userid = (long) PreferencesUtil.get(WishDetailType6Activity.this, "userid", new Long(0));
            // The "userid" preference holds the id of the wish chosen as the lock screen. Deleting
            // that wish turns the lock screen switch off, stops LockService and resets "userid"
            // to 0.
            if (userid == wish.getId()) {
                SharedPreferences sp = getSharedPreferences("switch", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("flag", false);
                editor.putInt("type", -1);
                editor.apply();
                ToastUtils.showShort("对应锁屏已关闭");

                TraceService.shouldStop = true;
                Intent intent = new Intent(WishDetailType6Activity.this, LockService.class);
                stopService(intent);

                TraceService.shouldStop = true;
                PreferencesUtil.put(WishDetailType6Activity.this, "userid", new Long(0));
            }

            WishMenuDialog.DialogHelper.dismiss();
            // Child KRBeans are found by wishid and deleted before the wish itself, so no rows are
            // left pointing at a deleted wish.
            List<KRBean> krBeanList = MyApplication.daoSession.getKRBeanDao().queryBuilder()
                    .where(KRBeanDao.Properties.Wishid.eq(wish.getId()))
                    .build()
                    .list();
            for (KRBean bean : krBeanList) {
                MyApplication.daoSession.getKRBeanDao().delete(bean);
            }
            MyApplication.daoSession.getWishDao().delete(wish);
            finish();

        }

        @Override
        public void onToggleWish() {
            //如愿
            WishMenuDialog.DialogHelper.dismiss();
            // The current finished flag decides the direction: a finished wish is reopened and an
            // open one is marked finished, and "isruyuan" is set to the new state.
            if (wish.getIsWish()) {
                //重新许愿
                PreferencesUtil.put(WishDetailType6Activity.this, "isruyuan", false);
                wish.setIsWish(false);
                wish.setWish_finish_time(null);
                // Remaining days are counted from createTime, so this restarts the countdown: with
                // wishTime 10 the page next shows 10 days left.
                wish.setCreateTime(dateFormat.format(new Date()));//创建时间更新为当前时间
                List<KRBean> krBeanList = wish.getKrBeanList();
                // Every KRBean is reset. An empty list skips the loop.
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType6Activity.this, "您已重新许愿", Toast.LENGTH_LONG).show();
            } else {
                PreferencesUtil.put(WishDetailType6Activity.this, "isruyuan", true);
                wish.setIsWish(true);
                // The finish time uses the yyyy-MM-dd pattern, so the page later shows only the
                // day the wish was finished.
                wish.setWish_finish_time(dateFormat.format(new Date()));

                List<KRBean> krBeanList = wish.getKrBeanList();
                // This uses the same rule as re-wishing: every KRBean is marked finished.
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                Toast.makeText(WishDetailType6Activity.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();

            }
            // Saved after either branch, then the page closes; reopening it reads the new state.
            MyApplication.daoSession.getWishDao().update(wish);
            finish();
        }

        @Override
        public void onSetLockScreen() {
            //设成锁屏
            WishMenuDialog.DialogHelper.dismiss();
            // Only a VIP state of exactly 1 counts; any other value opens the VIP screen and no
            // preference is written.
            boolean isVip = VipUtilsNew.getVipState() == 1;

            if (!isVip) {
                Intent intent = new Intent(WishDetailType6Activity.this, ThisVipActivity.class);
                startActivity(intent);
            } else {
                // onDelete later compares wish ids against "userid" and, on a match, sets "type"
                // back to -1.
                PreferencesUtil.put(WishDetailType6Activity.this, "userid", wish.getId());
                ToastUtils.showShort("设置锁屏成功");

                SharedPreferences sp = getSharedPreferences("switch", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("type", 10);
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
     * Must run before bindWishData and setListeners, which use the views found here.
     */
    private void initViews() {
        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextView) findViewById(R.id.createTime);
        remainTimeText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView) findViewById(R.id.add);


        finishedIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon = (ImageView) findViewById(R.id.iv_wish);   //未使用

        bgImage = (ImageView) findViewById(R.id.iv_bg);
        backIcon = (ImageView) findViewById(R.id.fanhui);
        shareIcon = (ImageView) findViewById(R.id.iv_fenxiang);
        editIcon = (ImageView) findViewById(R.id.bianji);        //未使用
        shareButton = (ImageView) findViewById(R.id.fenxiang);   //未使用


        bgLayout = (RelativeLayout) findViewById(R.id.fl_bg);    //未使用
        wishLayout = (RelativeLayout) findViewById(R.id.rl_wish);
        scrollView = (ScrollView) findViewById(R.id.scrollow);


        rightImage = (ImageView) findViewById(R.id.rightImage);
        // The dialog receives this listener and the wish's finished flag each time it is opened.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishMenuDialog.DialogHelper.setListener(menuListener);
                WishMenuDialog.DialogHelper.show(WishDetailType6Activity.this, getSupportFragmentManager(), wish.getIsWish());
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        topLayout = (RelativeLayout) findViewById(R.id.topRelat);

        // Both lock-related sections of this layout stay hidden on this page.
        unlockLayout = (RelativeLayout) findViewById(R.id.jiesuorelat);
        unlockLayout.setVisibility(View.GONE);

        RelativeLayout lockRoot = (RelativeLayout) findViewById(R.id.suopingroot);
        lockRoot.setVisibility(View.GONE);
    }

    /**
     * For clearing keyguard
     */
    private void disableKeyguard() {
        // A keyguard lock is created and the keyguard disabled at once; the lock object is not
        // kept in a field.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
        kl.disableKeyguard();
    }


    /**
     * 传递值
     */
    private void bindWishData() {
        String json = this.getIntent().getStringExtra("Wish");//传递过来的愿望

        // Gson returns null for a missing extra; then no view is filled and wish stays null.
        wish = new Gson().fromJson(json, Wish.class);
        if (wish != null) {

            contentText.setText(wish.getContent().toString());
            //设置创建日期
            createTimeText.setText(wish.getCreateTime().toString());

            //计算期限截止日期
            String wishTime = wish.getWishTime().toString();
            // wishTime must be a whole number of days; Integer.parseInt throws otherwise, and only
            // ParseException is caught below.
            String endDate = DateUtils.getNewDate(wish.getCreateTime().toString(), Integer.parseInt(wishTime));
            wishTimeText.setText(getResources().getString(R.string.wish_period) + ":" + endDate);


            if (wish.getWriter_name() == null) {
                nameText.setText("");
            } else {
                nameText.setText(wish.getWriter_name().toString());
            }
            //设置背景图片
            String bg_index = wish.getBg_index();
            // A non-empty bg_index is parsed as an index into letters_big. A null or empty value
            // falls back to index 0.
            if (bg_index != null && !"".equals(bg_index)) {
                Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bg_index))).into(bgImage);
            }else {
                Glide.with(this).load(MyApplication.letters_big.get(0)).into(bgImage);
            }

            //设置过期时间
            long days = 0;
            try {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Today is formatted and parsed back so both dates fall at midnight and the
                // rounded difference counts whole days. For example, if the wish was created 3 days ago
                // with a wishTime of 10, days is 7.
                Date today = dateFormat.parse(dateFormat.format(new Date()));
                Date createDay = dateFormat.parse(wish.getCreateTime().toString());
                // Dividing by 24.0 and rounding absorbs days of 23 or 25 hours around clock
                // changes: 23 hours gives 0.96, which rounds to 1.
                long betweenDays = Math.round((today.getTime() - createDay.getTime()) / 1000 / 60 / 60 / 24.0);
                days = Long.parseLong(wish.getWishTime().toString()) - betweenDays;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //显示对应状态
            if (wish.getIsWish()) {
                wishLayout.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                remainTimeText.setText("于" + wish.getWish_finish_time() + "如愿");
                finishedIcon.setVisibility(View.VISIBLE);
            } else {
                addText.setText("点击已如愿");
                // days 0 means the deadline is today; negative days are shown without the sign, so
                // -3 reads as 3 days overdue.
                if (days == 0) {
                    remainTimeText.setText("已到达心愿截止期限");
                } else if (days < 0) {
                    remainTimeText.setText("已过期" + (-days) + "天");
                } else {
                    remainTimeText.setText("还剩下" + days + "天");
                }
                finishedIcon.setVisibility(View.GONE);
            }


            initRecyclerView();

            // Keeps "isruyuan" in step with the wish now displayed.
            PreferencesUtil.put(this, "isruyuan", wish.getIsWish());

        }
    }


    @Override
    public ViewGroup getBannerContainer() {
        // The banner view is looked up once and cached; for VIP users it is hidden on every call.
        if (bannerContainer == null) {
            bannerContainer = (ViewGroup)findViewById(R.id.bainner);
        }
        boolean isVip = VipUtilsNew.getVipState() == 1;
        if(isVip){
            bannerContainer.setVisibility(View.GONE);
        }
        return bannerContainer;
    }

    @Override
    public View getFinishedIconView() {
        return finishedIcon;
    }

    /**
     * Returns the first row with this wish's id; the wish must still be stored, since get(0) on an
     * empty result throws.
     */
    public Wish queryWish() {
        List<Wish> wishes = MyApplication.daoSession.getWishDao().queryBuilder()
                .where(WishDao.Properties.Id.eq(wish.getId()))
                .build()
                .list();
        return wishes.get(0);
    }

    /**
     * 初始化recyclerview
     */
    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // 创建一个线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //创建并设置适配器
        adapter = new KrBeanAdapter(this);
        adapter.setData(wish.getKrBeanList(), false, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.parseColor("#fafafa"));

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Layout first, then views, status bar styling, data and listeners; bindWishData writes
        // into the views initViews finds.
        setContentView(R.layout.activity_wish_detail_new_type6);

        initViews();
        ImmersionBar.with(this).init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        bindWishData();
        setListeners();
        // Any broadcast with this action closes the page; the receiver is removed again in
        // onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
    }

    @Override
    protected void onDestroy() {

        ImmersionBar.with(this).destroy();
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    /**
     * 收到广播时关闭当前页面
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WishDetailType6Activity.this.finish();
        }
    }

    /**
     * Created with the activity and registered from onCreate until onDestroy.
     */
    FinishReceiver closeReceiver = new FinishReceiver();


    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the VIP state on return, such as from the VIP screen opened by
        // onSetLockScreen, and hides a banner that was already looked up.
        boolean isVip = VipUtilsNew.getVipState() == 1;
        if (isVip && bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Posting defers the scroll until after layout, so the page lands at its bottom on each
        // focus change.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
