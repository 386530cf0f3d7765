/*
 * Shows one wish, passed in as JSON, on a detail screen: its text, dates, background image, the
 * days left or overdue, and its list of KRBean entries. onCreate finds the views, and then
 * loadWish decodes the intent extra into the wish field and fills them, so the views must exist
 * before the wish is loaded. A menu dialog handles editing, sharing a screenshot of the scroll
 * view, deleting, toggling the fulfilled state and picking the wish for the lock screen. Each of
 * these actions works on the same wish field, and most write through the application's DAO session
 * before closing the screen. A broadcast receiver lets other code close the screen, and the VIP
 * state decides whether the banner is hidden.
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

import com.gyf.barlibrary.ImmersionBar;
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
import com.tenny.mystory.TextViewVertical;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WishDetailType9Activity extends BaseAdActivity implements View.OnClickListener{
    private TextView contentText;
    private TextView wishTimeText;
    TextViewVertical createTimeText;
    private TextView remainTimeText;
    private TextView nameText;
    private TextView addText;
    private ImageView yiruyuanIcon;
    private ImageView wishImage;
    private ImageView bgImage;
    private ImageView backIcon;
    private ImageView shareIcon;
    private ImageView editIcon;
    private ImageView shareButton;
    private RelativeLayout flBg;
    private RelativeLayout rlWish;
    /**
     * Decoded from the "Wish" intent extra in loadWish and shared by every menu action; it stays
     * null if that extra is missing, and then loadWish fills nothing.
     */
    private Wish wish;
    ImageView rightImage;
    private RecyclerView recyclerView;
    ScrollView scrollView;
    /**
     * Looked up lazily in getBannerContainer, so onResume can only hide it after that method has
     * run.
     */
    ViewGroup bannerContainer;
    @Override
    public ViewGroup getBannerContainer() {
        // The banner view is found once and cached; when getVipState returns 1 it is hidden on
        // every call.
        if (bannerContainer == null) {
            bannerContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        if(VipUtilsNew.getVipState() == 1){
            bannerContainer.setVisibility(View.GONE);
        }
        return bannerContainer;
    }

    private RelativeLayout topLayout;
    RelativeLayout unlockLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail_new_type9);
        // initViews must run before loadWish, which writes into the views it finds, and before
        // bindClicks, which attaches listeners to them.
        initViews();
        ImmersionBar.with(this).init();
        //沉浸式
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        loadWish();
        bindClicks();
        // A broadcast with this action closes the screen; the receiver stays registered until
        // onDestroy.
        registerReceiver(finishReceiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
    }

    private void bindClicks() {
        rlWish.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.content);
        wishTimeText = (TextView) findViewById(R.id.wish_time);
        createTimeText = (TextViewVertical) findViewById(R.id.createTime);
        remainTimeText = (TextView) findViewById(R.id.remain_time);
        nameText = (TextView) findViewById(R.id.tv_name);
        addText = (TextView) findViewById(R.id.add);
        yiruyuanIcon = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishImage = (ImageView) findViewById(R.id.iv_wish);
        bgImage = (ImageView) findViewById(R.id.iv_bg);
        backIcon = (ImageView) findViewById(R.id.fanhui);
        shareIcon = (ImageView) findViewById(R.id.iv_fenxiang);
        editIcon = (ImageView) findViewById(R.id.bianji);
        shareButton = (ImageView) findViewById(R.id.fenxiang);
        flBg = (RelativeLayout) findViewById(R.id.fl_bg);
        rlWish = (RelativeLayout) findViewById(R.id.rl_wish);
        scrollView = (ScrollView) findViewById(R.id.scrollow);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is opened with the wish's current fulfilled state, and every choice
                // made in it reaches the listener field.
                WishMenuDialog.DialogHelper.setListener(listener);
                WishMenuDialog.DialogHelper.show(WishDetailType9Activity.this, getSupportFragmentManager(), WishDetailType9Activity.this.wish.getIsWish());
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
        // The unlock bar and the lock-screen root in this layout are hidden, so only the wish
        // content shows.
        unlockLayout.setVisibility(View.GONE);
        RelativeLayout suopingroot = (RelativeLayout) findViewById(R.id.suopingroot);
        suopingroot.setVisibility(View.GONE);

    }
    /**
     * Asks the keyguard service for a lock with an empty tag and disables it; called only after a
     * VIP user picks this wish for the lock screen.
     */
    private void disableKeyguard(){
        KeyguardManager manager=(KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = manager.newKeyguardLock("");
        lock.disableKeyguard();
    }

    private void loadWish() {
        String wishJsonData = getIntent().getStringExtra("Wish");
        wish = new Gson().fromJson(wishJsonData, Wish.class);
        // Gson returns null for a null JSON string, so with no extra the whole fill step is
        // skipped.
        if (wish != null) {
            contentText.setText(wish.getContent().toString());
            createTimeText.setText(wish.getCreateTime().toString());
            String wishTime=wish.getWishTime().toString();
            // wishTime is a day count kept as text; the creation date and that count give the
            // deadline shown, and a non-numeric value makes parseInt throw.
            String endDate= DateUtils.getNewDate(wish.getCreateTime().toString(),Integer.parseInt(wishTime));
            wishTimeText.setText(getResources().getString(R.string.wish_period) + ":" + endDate);
            if (wish.getWriter_name() == null) {
                nameText.setText("");
            } else {
                nameText.setText(wish.getWriter_name().toString());
            }
            String bg_index = wish.getBg_index();
            // bg_index selects an entry of MyApplication.letters_big, so a stored "3" loads the
            // fourth image; null or empty falls back to entry 0.
            if (bg_index != null && !"".equals(bg_index)) {
                Glide.with(this)
                        .load(MyApplication.letters_big
                                .get(Integer.parseInt(bg_index))).into(bgImage);
            } else {
                Glide.with(this)
                        .load(MyApplication.letters_big.get(0))
                        .into(bgImage);
            }
            // days stays 0 if either date fails to parse, which leads to the deadline-reached
            // message below.
            long days = 0;
            try {
                // dateFormat is reused by onToggleWish to stamp dates, so this assignment must
                // run before that menu action.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting today and parsing it back drops the time of day. Both dates are then
                // midnights, so diff is a whole number of days, give or take a daylight-saving
                // hour that the rounding below absorbs.
                Date d1 = dateFormat.parse(dateFormat.format(new Date()));
                Date d2 = dateFormat.parse(wish.getCreateTime().toString());
                long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
                // Remaining days are wishTime minus whole days since creation: a 30-day wish
                // created 10 days ago gives 30 - 10 = 20.
                days = Long.parseLong(wish.getWishTime().toString()) - Math.round(diff / 1000 / 60 / 60 / 24.0);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A fulfilled wish hides rlWish and shows its finish time and the fulfilled icon; an
            // open wish shows the day count instead.
            if (wish.getIsWish()) {
                rlWish.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                String finishTime = wish.getWish_finish_time();
                remainTimeText.setText("于" + finishTime + "如愿");
                yiruyuanIcon.setVisibility(View.VISIBLE);
            } else {
                addText.setText("点击已如愿");
                // The sign of days picks the message: 0 means the deadline is today, -5 is shown
                // as five days overdue, and 20 as twenty days left.
                if (days == 0) {
                    remainTimeText.setText("已到达心愿截止期限");
                } else if (days < 0) {
                    remainTimeText.setText("已过期" + (-days) + "天");
                } else {
                    remainTimeText.setText("还剩下" + days + "天");
                }
                yiruyuanIcon.setVisibility(View.GONE);
            }
            initRecycler();
            // Stores the fulfilled flag under "isruyuan"; onToggleWish rewrites the same key when
            // the state flips.
            PreferencesUtil.put(this, "isruyuan", wish.getIsWish());
        }
    }

    /**
     * bindClicks routes taps on rlWish and shareIcon to this method.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public View getFinishedIconView(){
        // Hands the fulfilled icon to the base class through this override.
        return yiruyuanIcon;
    }
    /**
     * Receives the menu dialog's choices, and each handler dismisses the dialog first.
     */
    WishMenuDialog.WishMenuListener listener=new WishMenuDialog.WishMenuListener() {
        @Override
        public void onEdit() {
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent = new Intent(WishDetailType9Activity.this, AddXinYuanActivity.class);
            // The edit screen gets the wish as read back from the database by queryWish, not the
            // copy decoded from the intent.
            intent.putExtra("Wish", new Gson().toJson(queryWish()) );
            startActivity(intent);
        }

        /*
        分享心愿
         */
        @Override
        public void onShare() {
            WishMenuDialog.DialogHelper.dismiss();
            // Captures the full content of the scroll view as a bitmap, saves it, and shares the
            // saved file path.
            Bitmap bitmap= ImageUtil.captureScrollView(scrollView);
            String path = ImageUtil.saveBitmap(bitmap);
            ImageUtil.shareImage(WishDetailType9Activity.this,path);
        }

        /*
        删除心愿
         */
        @Override
        public void onDelete() {
            Long userid = (Long) PreferencesUtil.get(WishDetailType9Activity.this, "userid", 0L);
            // The "userid" preference holds the id of the wish chosen in onSetLockScreen, 0L by
            // default; if that is this wish, the lock-screen switch is turned off with type -1,
            // LockService is stopped and the id is reset to 0.
            if (userid.longValue() == wish.getId().longValue()) {
                SharedPreferences sp = getSharedPreferences("switch", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("flag", false);
                editor.putInt("type", -1);
                editor.apply();
                ToastUtils.showShort("对应锁屏已关闭");
                TraceService.shouldStop = true;
                Intent intent = new Intent(WishDetailType9Activity.this, LockService.class);
                stopService(intent);
                TraceService.shouldStop =true;
                PreferencesUtil.put(WishDetailType9Activity.this, "userid", 0L);
            }
            WishMenuDialog.DialogHelper.dismiss();
            // Entries whose wishid matches are deleted before the wish row itself, so no entry is
            // left pointing at a deleted wish.
            List<KRBean> krBeanList = MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(wish.getId())).build().list();
            for (KRBean krBean : krBeanList) {
                MyApplication.daoSession.getKRBeanDao().delete(krBean);
            }
            MyApplication.daoSession.getWishDao().delete(wish);
            finish();
        }

        /*
        心愿如愿
         */
        @Override
        public void onToggleWish() {
            WishMenuDialog.DialogHelper.dismiss();
            // Reopening a fulfilled wish clears its finish time and stamps createTime with today,
            // so the day count starts again from the full wishTime.
            if (WishDetailType9Activity.this.wish.getIsWish()) {
                PreferencesUtil.put(WishDetailType9Activity.this, "isruyuan", false);
                Toast.makeText(WishDetailType9Activity.this, "您已重新许愿", Toast.LENGTH_LONG).show();
                wish.setIsWish(false);
                wish.setWish_finish_time(null);
                wish.setCreateTime(dateFormat.format(new Date()));
                List<KRBean> krBeanList= wish.getKrBeanList();
                // Every entry has its finished flag reset.
                for(int index=0;index<krBeanList.size();index++){
                    KRBean krBean= krBeanList.get(index);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                // Detaches every cached wish entity from the DAO before the update below writes
                // the reopened wish.
                MyApplication.daoSession.getWishDao().detachAll();

            } else {
                PreferencesUtil.put(WishDetailType9Activity.this, "isruyuan", true);
                Toast.makeText(WishDetailType9Activity.this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
                wish.setIsWish(true);
                // Marking the wish fulfilled stamps today's date, in yyyy-MM-dd form, as the
                // finish time that loadWish shows.
                wish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> krBeanList= wish.getKrBeanList();
                // Every entry is marked finished.
                for(int index=0;index<krBeanList.size();index++){
                    KRBean krBean= krBeanList.get(index);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
            }
            // Both branches persist the changed wish and then close the screen, so the new state
            // appears the next time the wish is opened.
            MyApplication.daoSession.getWishDao().update(wish);
            WishDetailType9Activity.this.finish();
        }
        @Override
        public void onSetLockScreen() {
            WishMenuDialog.DialogHelper.dismiss();
            // Users who are not VIP are sent to the VIP screen, and nothing is saved.
            if (VipUtilsNew.getVipState() != 1) {
                Intent intent = new Intent(WishDetailType9Activity.this, ThisVipActivity.class);
                startActivity(intent);
            } else {
                // Records this wish's id under "userid" and type 13 in the "switch" preferences;
                // onDelete checks the same id to undo this.
                PreferencesUtil.put(WishDetailType9Activity.this, "userid", wish.getId());
                ToastUtils.showShort("设置锁屏成功");
                SharedPreferences sp = getSharedPreferences("switch", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("type", 13);
                editor.apply();
                disableKeyguard();
            }
        }
    };

    /**
     * Closes the activity on any broadcast it receives; onCreate registers it for a single action.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WishDetailType9Activity.this.finish();
        }
    }
    FinishReceiver finishReceiver = new FinishReceiver();

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive this activity.
        unregisterReceiver(finishReceiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The VIP state is checked again on every resume, for example after returning from the VIP
        // screen, and the banner is hidden only if it has already been looked up.
        if(VipUtilsNew.getVipState() == 1 ){
            if(bannerContainer!=null){
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posting delays the scroll until the view has laid out, then jumps to the bottom; this
        // runs whenever focus is gained or lost.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    KrBeanAdapter adapter;
    public Wish queryWish(){
        // Reads the wish again by id from the database; get(0) throws if no row matches.
        return MyApplication.daoSession.getWishDao().queryBuilder().where(WishDao.Properties.Id.eq(wish.getId())).build().list().get(0);
    }

    /**
     * Called from loadWish once the wish is set; it shows the wish's entries in a vertical list on
     * a light grey background.
     */
    public void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new KrBeanAdapter(this);
        adapter.setData(wish.getKrBeanList(), false,true);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.parseColor("#fafafa"));
    }
    DateFormat dateFormat;
}
