/*
 * Shows one wish passed as JSON in the "Wish" intent extra: loadWish parses it, fills the text
 * views, picks a background image, counts the days left and lists the wish's KRBean entries. The
 * top-right image opens WishMenuDialog, whose listener can edit, share a capture of the scroll
 * view, delete the wish with its KRBean rows, toggle the finished state, or, for VIP state 1, make
 * it the lock-screen wish. onCreate must call initViews before loadWish, because loadWish writes
 * into those views. A receiver registered in onCreate and unregistered in onDestroy closes the
 * page when its broadcast arrives.
 */
package com.daldetix.birthday.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

public class WishDetailType7Activity extends BaseAdActivity implements View.OnClickListener {

    private TextView contentText, wishTimeText, createTimeText, remainTimeText, nameText, addText;

    private ImageView finishedIcon, wishIcon, backgroundImage, backButton, shareButton, editButton, shareIcon;

    private RelativeLayout backgroundLayout, wishLayout, topLayout;

    RelativeLayout unlockLayout;

    /**
     * Set only by loadWish and null when the intent has no "Wish" extra; the menu callbacks and
     * loadWishFromDatabase read its id and lists, so they rely on loadWish having found a wish.
     */
    private Wish wish;

    private RecyclerView recyclerView;

    DateFormat dateFormat;

    /**
     * Looked up lazily by getBannerContainer; onResume can only hide it after that lookup has
     * happened.
     */
    ViewGroup bannerContainer;

    KrBeanAdapter adapter;

    ScrollView scrollView;

    ImageView rightImage;


    private void setClickListeners() {
        wishLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Looks up views in activity_wish_detail_new_type7, so it must run after setContentView. It
     * also wires the menu and back buttons and hides the unlock and lock-root layouts.
     */
    private void initViews() {
        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextView) findViewById(R.id.createTime);
        remainTimeText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView) findViewById(R.id.add);

        finishedIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon = (ImageView) findViewById(R.id.iv_wish);
        backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        backButton = (ImageView) findViewById(R.id.fanhui);
        shareButton = (ImageView) findViewById(R.id.iv_fenxiang);
        editButton = (ImageView) findViewById(R.id.bianji);
        shareIcon = (ImageView) findViewById(R.id.fenxiang);

        backgroundLayout = (RelativeLayout) findViewById(R.id.fl_bg);
        wishLayout = (RelativeLayout) findViewById(R.id.rl_wish);
        scrollView = (ScrollView) findViewById(R.id.scrollow);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set before show so the dialog's buttons call back into
                // dialogListener; the wish's current finished state is passed along.
                WishMenuDialog.DialogHelper.setListener(dialogListener);
                WishMenuDialog.DialogHelper.show(WishDetailType7Activity.this, getSupportFragmentManager(), wish.getIsWish());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topLayout = (RelativeLayout) findViewById(R.id.topRelat);

        unlockLayout = (RelativeLayout) findViewById(R.id.jiesuorelat);

        unlockLayout.setVisibility(View.GONE);
        RelativeLayout suopingrootLayout = (RelativeLayout) findViewById(R.id.suopingroot);
        suopingrootLayout.setVisibility(View.GONE);

    }


    // Turns off the system keyguard so the app's own lock screen can take over.
    private void disableKeyguard() {
        KeyguardManager kgMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        kgMgr.newKeyguardLock("").disableKeyguard();
    }

    /**
     * Each callback dismisses the dialog first; those that change stored data finish the activity
     * afterwards, so the page never shows stale values.
     */
    WishMenuDialog.WishMenuListener dialogListener = new WishMenuDialog.WishMenuListener() {
        @Override
        public void onEdit() {
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType7Activity.this, AddXinYuanActivity.class);
            // Reloads the row by id instead of reusing the intent copy, so the editor gets the
            // stored state, sent as JSON under the same "Wish" key this page reads.
            intent.putExtra("Wish", new Gson().toJson(loadWishFromDatabase()));
            startActivity(intent);
        }

        @Override
        public void onShare() {
            WishMenuDialog.DialogHelper.dismiss();
            // The whole scroll view is captured to a bitmap, saved, and the saved image is shared.
            ImageUtil.shareImage(WishDetailType7Activity.this, ImageUtil.saveBitmap(ImageUtil.captureScrollView(scrollView)));
        }

        @Override
        public void onDelete() {
            // "userid" holds the id of the wish set as the lock screen, and 0 when none is set. If
            // this wish is that one, the lock screen switch is cleared and LockService is
            // stopped before the wish disappears.
            Long id = (Long) PreferencesUtil.get(WishDetailType7Activity.this, "userid", new Long(0L));
            // Comparing longValue() avoids comparing two Long objects by reference, which could
            // fail for equal ids.
            if (id.longValue() == wish.getId().longValue()) {
                SharedPreferences sharedPreferences = getSharedPreferences("switch", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Turns the "switch" lock flag off and sets type to -1, undoing the type 11 that
                // onSetLockScreen writes.
                editor.putBoolean("flag", false);
                editor.putInt("type", -1);
                editor.apply();

                ToastUtils.showShort("对应锁屏已关闭");

                TraceService.shouldStop = true;
                stopService(new Intent(WishDetailType7Activity.this, LockService.class));
                TraceService.shouldStop = true;
                PreferencesUtil.put(WishDetailType7Activity.this, "userid", new Long(0L));
            }

            WishMenuDialog.DialogHelper.dismiss();
            // KRBean rows are linked by Wishid; they are deleted one by one before the wish row
            // itself.
            List<KRBean> list = MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(wish.getId())).build().list();

            for (KRBean krBean : list) {
                MyApplication.daoSession.getKRBeanDao().delete(krBean);
            }
            MyApplication.daoSession.getWishDao().delete(wish);
            finish();
        }

        @Override
        public void onToggleWish() {
            String msg;
            WishMenuDialog.DialogHelper.dismiss();

            // A finished wish is reopened. Its creation time becomes today, so the countdown
            // restarts: with wishTime 30, the page shows 30 days left the next time it is opened.
            if (wish.getIsWish()) {
                msg = "您已重新许愿";

                PreferencesUtil.put(WishDetailType7Activity.this, "isruyuan", false);
                wish.setIsWish(false);
                wish.setWish_finish_time(null);
                wish.setCreateTime(dateFormat.format(new Date()));
                List<KRBean> krBeanList = wish.getKrBeanList();
                // Every entry of the list is reset.
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                // greenDAO's detachAll clears the entities this DAO has cached in its identity
                // scope, so later queries build wish objects from the database.
                MyApplication.daoSession.getWishDao().detachAll();

            } else {
                msg = "恭喜您已如愿";

                // "isruyuan" mirrors the wish's finished state; loadWish writes the same key when
                // the page opens.
                PreferencesUtil.put(WishDetailType7Activity.this, "isruyuan", true);
                wish.setIsWish(true);
                wish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> krBeanList = wish.getKrBeanList();
                // Same rule as the reopening branch: every entry is changed.
                for (int i = 0; i < krBeanList.size(); i++) {
                    KRBean krBean = krBeanList.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
            }
            Toast.makeText(WishDetailType7Activity.this, msg, Toast.LENGTH_LONG).show();
            // The wish row is updated after its KRBean entries, then the page closes; the updated
            // state is shown the next time a detail page is opened.
            MyApplication.daoSession.getWishDao().update(wish);
            finish();
        }

        @Override
        public void onSetLockScreen() {

            WishMenuDialog.DialogHelper.dismiss();

            // Only VIP state 1 may set a lock-screen wish; any other state opens ThisVipActivity
            // instead.
            if (VipUtilsNew.getVipState() == 1) {
                // Stores this wish's id as "userid", the value onDelete compares against, and sets
                // the switch type to 11.
                PreferencesUtil.put(WishDetailType7Activity.this, "userid", wish.getId());

                ToastUtils.showShort("设置锁屏成功");

                SharedPreferences sharedPreferences = WishDetailType7Activity.this.getSharedPreferences("switch", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("type", 11);
                edit.apply();

                disableKeyguard();

            } else {
                startActivity(new Intent(WishDetailType7Activity.this, ThisVipActivity.class));
            }
        }
    };

    /**
     * Reads the wish from the intent and fills every view from it; when the extra is missing
     * nothing is filled and dateFormat stays null.
     */
    private void loadWish() {
        Intent intent = getIntent();
        String wishJson = intent.getStringExtra("Wish");
        Gson gson = new Gson();
        wish = gson.fromJson(wishJson, Wish.class);

        if (wish != null) {

            contentText.setText(wish.getContent().toString());
            createTimeText.setText(wish.getCreateTime().toString());

            String wishTime = wish.getWishTime().toString();
            // The deadline is the creation date moved forward by wishTime days; wishTime must
            // parse as an int or Integer.parseInt throws.
            String endDate = DateUtils.getNewDate(wish.getCreateTime().toString(), Integer.parseInt(wishTime));

            wishTimeText.setText(getResources().getString(R.string.wish_period)+ ":" + endDate);

            if (wish.getWriter_name() == null) {
                nameText.setText("");
            } else {
                nameText.setText(wish.getWriter_name().toString());
            }

            String bgIndex = wish.getBg_index();
            // A null or empty index falls back to the first background. Any other value must parse
            // as an int and be a valid index into letters_big.
            if (bgIndex != null && !"".equals(bgIndex)) {
                Glide.with(this)
                        .load(MyApplication.letters_big.get(Integer.parseInt(bgIndex)))
                        .into(backgroundImage);
            } else {
                Glide.with(this)
                        .load(MyApplication.letters_big.get(0))
                        .into(backgroundImage);
            }

            // Days left until the deadline, counted from the creation date.
            long remainDays = 0;
            // Both dates go through format then parse with "yyyy-MM-dd", so the time of day is
            // dropped and the rounded difference is a whole number of days. For example, wishTime 30 and a
            // creation date 10 days ago give 20. If parsing fails, remainDays stays 0 and the page
            // shows the deadline-reached text.
            try {
                // This is the only place dateFormat is set, and it runs only when the intent
                // carries a wish. onToggleWish formats with it, so it depends on this having
                // run.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                Date nowDate = dateFormat.parse(dateFormat.format(date));
                Date createDate = dateFormat.parse(wish.getCreateTime().toString());
                long diff = nowDate.getTime() - createDate.getTime();
                // diff / 1000 / 60 / 60 uses long division and gives whole hours; only the final /
                // 24.0 is a double. Rounding absorbs a one-hour clock shift: 239 hours / 24.0 is
                // 9.958, which rounds to 10 days.
                remainDays = Long.parseLong(wish.getWishTime().toString()) - Math.round(diff / 1000 / 60 / 60 / 24.0);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A finished wish hides wishLayout and shows its finish date instead of a countdown.
            if (wish.getIsWish()) {
                wishLayout.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                remainTimeText.setText("于" + wish.getWish_finish_time() + "如愿");
                finishedIcon.setVisibility(View.VISIBLE);

            } else {
                addText.setText("点击已如愿");


                // Zero means the deadline is today. Negative values show the days past it as a
                // positive count: -3 shows 3 days overdue.
                if (remainDays == 0) {
                    remainTimeText.setText("已到达心愿截止期限");
                } else if (remainDays < 0) {
                    remainTimeText.setText("已过期" + (-remainDays) + "天");
                } else {
                    remainTimeText.setText("还剩下" + remainDays + "天");
                }

                finishedIcon.setVisibility(View.GONE);

            }

            // Needs wish to be non-null, which the enclosing check ensures.
            initRecyclerView();

            PreferencesUtil.put(WishDetailType7Activity.this, "isruyuan", wish.getIsWish());

        }
    }

    /**
     * Finds the banner view on the first call and hides it whenever the VIP state is 1.
     */
    @Override
    public ViewGroup getBannerContainer() {
        if (bannerContainer == null) {
            bannerContainer = (ViewGroup) findViewById(R.id.bainner);
        }

        if (VipUtilsNew.getVipState() == 1) {
            bannerContainer.setVisibility(View.GONE);
        }
        return bannerContainer;
    }

    @Override
    public View getFinishedIconView() {
        return finishedIcon;
    }

    /**
     * Queries the wish row by the current id and returns the first match; if the row is gone,
     * get(0) on the empty list throws IndexOutOfBoundsException.
     */
    public Wish loadWishFromDatabase() {
        return MyApplication.daoSession.getWishDao().queryBuilder()
                .where(WishDao.Properties.Id.eq(wish.getId()))
                .build()
                .list()
                .get(0);
    }

    /**
     * Shows the wish's KRBean entries in a vertical list on a light grey background; the view is
     * looked up again on each call.
     */
    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new KrBeanAdapter(this);
        adapter.setData(wish.getKrBeanList(), false, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.parseColor("#fafafa"));
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The order matters: views first, then the status bar, then loadWish, which fills those views,
     * then listeners and the receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail_new_type7);

        initViews();
        ImmersionBar.with(this).init();
        // The second ImmersionBar call asks for a dark status-bar font on top of the default setup
        // made by the first.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        loadWish();
        setClickListeners();
        // The action names WishDetailActivity, so any broadcast with that action closes this page
        // as well.
        registerReceiver(finishReceiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        // Unregisters the receiver that onCreate registered; without this the activity would leak
        // it.
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a VIP state that changed while the page was hidden; a banner that was never
        // looked up is skipped.
        if (VipUtilsNew.getVipState() == 1) {
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Posting runs the scroll after layout. It scrolls to the bottom each time window focus
        // changes, whether gained or lost.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    /**
     * Any broadcast matching the filter closes the page, whatever the intent carries.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Created with the activity, so it already exists when onCreate registers it.
     */
    FinishReceiver finishReceiver = new FinishReceiver();

}
