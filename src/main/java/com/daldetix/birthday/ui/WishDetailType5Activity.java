/*
 * Shows one wish received as JSON: its dates, the days remaining, a background image and its list
 * of KRBean entries. A menu dialog lets the user edit, share, delete, mark or unmark the wish as
 * fulfilled, or set it as the lock screen. onCreate binds the views and then calls loadWish, which
 * fills the wish field that initKrList and every menu action read. Each database-changing action
 * writes through the shared daoSession and then closes the screen. A broadcast receiver registered
 * in onCreate and unregistered in onDestroy can also close it, and the VIP state decides whether
 * the banner shows and whether the lock screen may be set.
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
 * Implements getBannerContainer and getFinishedIconView as overrides of BaseAdActivity's methods;
 * its own onClick is empty, so the views routed to it react to nothing.
 */
public class WishDetailType5Activity extends BaseAdActivity implements View.OnClickListener{
    /**
     * Assigned the yyyy-MM-dd pattern in loadWish; onToggleWish reuses it, so stored create and
     * finish times use the same pattern that loadWish later parses.
     */
    DateFormat dateFormat;
    ViewGroup bannerContainer;
    RelativeLayout unlockLayout;
    /**
     * Shared by every menu open; each handler dismisses the dialog before acting.
     */
    WishMenuDialog.WishMenuListener menuListener=new WishMenuDialog.WishMenuListener() {
        @Override
        public void onEdit() {
            WishMenuDialog.DialogHelper.dismiss();
            Intent intent=new Intent(WishDetailType5Activity.this,AddXinYuanActivity.class);
            // The row is reloaded from the database instead of reusing the intent copy, so the
            // editor receives the stored state under the same "Wish" key this screen reads.
            intent.putExtra("Wish",new Gson().toJson(loadWishFromDb()));
            startActivity(intent);
        }

        @Override
        public void onShare() {
            WishMenuDialog.DialogHelper.dismiss();
            // The capture is taken from scrollView, then compressed and saved with the flag set to
            // true.
            Bitmap screenshot= ImageUtil.captureScrollView(scrollView);
            screenshot= ImageUtil.compressImage(screenshot);
            ImageUtil.saveImage(WishDetailType5Activity.this, screenshot, true);
        }

        @Override
        public void onDelete() {
            // The "userid" preference holds the id of the wish shown on the lock screen, as set in
            // onSetLockScreen. Deleting that wish also turns lock screen mode off, stops
            // LockService and resets the id to 0, so the locker is never left pointing at a row
            // that no longer exists.
            if(((Long) PreferencesUtil.get(WishDetailType5Activity.this,"userid",new Long(0))).longValue()==wish.getId().longValue()){
                SharedPreferences.Editor editor = getSharedPreferences("switch", Context.MODE_PRIVATE).edit();
                editor.putBoolean("flag", false);
                editor.putInt("type", -1);
                editor.apply();
                ToastUtils.showShort("对应锁屏已关闭");
                TraceService.shouldStop=true;
                stopService(new Intent(WishDetailType5Activity.this, LockService.class));
                TraceService.shouldStop=true;
                PreferencesUtil.put(WishDetailType5Activity.this,"userid",new Long(0));
            }
            WishMenuDialog.DialogHelper.dismiss();
            // All KRBean rows whose Wishid matches are removed one by one before the wish itself,
            // so no entries stay linked to a deleted id.
            List<KRBean> list = MyApplication.daoSession.getKRBeanDao().queryBuilder().where(KRBeanDao.Properties.Wishid.eq(WishDetailType5Activity.this.wish.getId())).build().list();
            for (KRBean kr : list) {
                MyApplication.daoSession.getKRBeanDao().delete(kr);
            }
            MyApplication.daoSession.getWishDao().delete(wish);
            finish();
        }

        @Override
        public void onToggleWish() {
            WishMenuDialog.DialogHelper.dismiss();
            // A true flag means the wish is already fulfilled. Resetting it clears the finish time
            // and sets the create time to today, so the countdown restarts: with a wish time of
            // 30, the next load shows 30 days left.
            if(wish.getIsWish()){
                PreferencesUtil.put(WishDetailType5Activity.this, "isruyuan",false);
                wish.setIsWish(false);
                wish.setWish_finish_time(null);
                wish.setCreateTime(dateFormat.format(new Date()));
                // Every entry has its finished flag cleared; the other branch sets them all.
                List<KRBean> list=wish.getKrBeanList();
                for(int i=0;i<list.size();i++){
                    KRBean krBean=list.get(i);
                    krBean.setIsFinsh(false);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                // Clears the session's cached Wish entities before the update at the end of this
                // method.
                MyApplication.daoSession.getWishDao().detachAll();
                Toast.makeText(WishDetailType5Activity.this,"您已重新许愿",Toast.LENGTH_LONG).show();
            }else{
                PreferencesUtil.put(WishDetailType5Activity.this, "isruyuan",true);
                wish.setIsWish(true);
                wish.setWish_finish_time(dateFormat.format(new Date()));
                List<KRBean> list=wish.getKrBeanList();
                for(int i=0;i<list.size();i++){
                    KRBean krBean=list.get(i);
                    krBean.setIsFinsh(true);
                    MyApplication.daoSession.getKRBeanDao().update(krBean);
                }
                Toast.makeText(WishDetailType5Activity.this,"恭喜您已如愿",Toast.LENGTH_LONG).show();
            }
            // Both branches persist the wish here and then close the screen, so the old status
            // text is never shown after a toggle.
            MyApplication.daoSession.getWishDao().update(wish);
            finish();
        }

        @Override
        public void onSetLockScreen() {
            WishMenuDialog.DialogHelper.dismiss();
            // Only VIP state 1 may set the lock screen; any other state opens ThisVipActivity and
            // changes nothing.
            if (VipUtilsNew.getVipState() != 1) {
                startActivity(new Intent(WishDetailType5Activity.this, ThisVipActivity.class));
            } else {
                // Stores this wish's id under "userid", the value onDelete compares against. The
                // "type" written here is 9, and onDelete writes -1.
                PreferencesUtil.put(WishDetailType5Activity.this, "userid", wish.getId());
                ToastUtils.showShort("设置锁屏成功");
                SharedPreferences.Editor editor = getSharedPreferences("switch", Context.MODE_PRIVATE).edit();
                editor.putInt("type", 9);
                editor.apply();
                disableKeyguard();
            }
        }
    };

    ScrollView scrollView;
    private RelativeLayout bgLayout;
    private RelativeLayout wishLayout;
    private RelativeLayout topLayout;
    private ImageView wishIcon;
    private ImageView shareIcon;
    private ImageView bgImage;
    private TextView wishTimeText;
    private TextView remainTimeText;

    private TextView createTimeText;
    private TextView nameText;
    private TextView addText;
    private TextView contentText;
    private ImageView finishIcon;
    private ImageView backIcon;
    private ImageView editIcon;
    private ImageView shareButton;
    ImageView rightImage;


    private Wish wish;

    private RecyclerView recyclerView;
    KrBeanAdapter adapter;



    /**
     * Both views go to the empty onClick, so taps on them have no effect here.
     */
    private void setListeners() {
        wishLayout.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
    }

    FinishReceiver finishReceiver = new FinishReceiver();

    /**
     * Must run before loadWish, which writes into these views.
     */
    private void initViews() {
        contentText=(TextView)findViewById(R.id.content);
        wishTimeText=(TextView)findViewById(R.id.wish_time);
        createTimeText=(TextView)findViewById(R.id.createTime);
        remainTimeText=(TextView)findViewById(R.id.remain_time);
        nameText=(TextView)findViewById(R.id.tv_name);
        addText=(TextView)findViewById(R.id.add);
        finishIcon=(ImageView)findViewById(R.id.yiruyuan_icon_xiangqingye);
        wishIcon=(ImageView)findViewById(R.id.iv_wish);
        bgImage=(ImageView)findViewById(R.id.iv_bg);

        backIcon=(ImageView)findViewById(R.id.fanhui);
        shareIcon=(ImageView)findViewById(R.id.iv_fenxiang);
        editIcon=(ImageView)findViewById(R.id.bianji);
        shareButton=(ImageView)findViewById(R.id.fenxiang);

        bgLayout=(RelativeLayout)findViewById(R.id.fl_bg);
        wishLayout=(RelativeLayout)findViewById(R.id.rl_wish);
        scrollView=(ScrollView)findViewById(R.id.scrollow);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishMenuDialog.DialogHelper.setListener(menuListener);
                // The listener is set before show, and the dialog is given the current fulfilled
                // flag.
                WishMenuDialog.DialogHelper.show(WishDetailType5Activity.this, getSupportFragmentManager(),wish.getIsWish());
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topLayout = (RelativeLayout)findViewById(R.id.topRelat);
        unlockLayout = (RelativeLayout)findViewById(R.id.jiesuorelat);
        // The unlock layout and the lock-screen root both start hidden on this screen.
        unlockLayout.setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.suopingroot)).setVisibility(View.GONE);
    }
    /**
     * Obtains a KeyguardLock with an empty tag and disables the system keyguard through it.
     */
    private void disableKeyguard() {
        KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
        //解锁
        kl.disableKeyguard();
    }


    private void loadWish() {
        Gson gson=new Gson();
        // The JSON comes under "Wish"; if it is missing or parses to null, nothing is filled in.
        String json = getIntent().getStringExtra("Wish");
        wish = gson.fromJson(json, Wish.class);
        if(wish!=null){
            contentText.setText(wish.getContent().toString());
            createTimeText.setText(wish.getCreateTime().toString());
            String time=wish.getWishTime().toString();
            // The end date is derived from the create time plus wishTime days; wishTime is parsed
            // as an int, so a non-numeric value throws NumberFormatException.
            String endDate= DateUtils.getNewDate(wish.getCreateTime().toString(),Integer.parseInt(time));
            wishTimeText.setText(getResources().getString(R.string.wish_period)+":"+endDate);
            if(wish.getWriter_name()==null){
                nameText.setText("");
            }else{
                nameText.setText(wish.getWriter_name().toString());
            }
            // A null or empty index uses the first background. Any other value is parsed as an
            // index into letters_big.
            String bgIndex=wish.getBg_index();
            if(bgIndex==null||"".equals(bgIndex)){
                Glide.with(this).load(MyApplication.letters_big.get(0)).into(bgImage);
            }else{
                Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bgIndex))).into(bgImage);
            }
            // Stays 0 if either date fails to parse, which then shows the deadline-reached text.
            long remainDays=0;
            try {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting now and parsing it back drops the time of day, so the difference
                // below, rounded past a daylight-saving hour, is a count of whole days.
                Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
                Date createDate=dateFormat.parse(wish.getCreateTime().toString());
                long subMillis=currentDate.getTime()-createDate.getTime();
                // The divisions by 1000, 60 and 60 are integer divisions, leaving whole hours, and
                // only the last one is floating point. Across a 23-hour day, 169200000 ms gives 47
                // hours, 47/24.0 = 1.958, which rounds to 2. With a wish time of 10, remainDays is
                // 10 - 2 = 8.
                long subDays=Math.round(subMillis/1000/60/60/24.0);

                remainDays=Long.parseLong(wish.getWishTime().toString())-subDays;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A fulfilled wish hides wishLayout and shows its finish time and icon. Otherwise
            // there are three cases: 0 means the deadline is today, a negative value shows that
            // many overdue days (-3 shows 3), and a positive value shows the days left.
            if(wish.getIsWish()){
                wishLayout.setVisibility(View.GONE);
                addText.setText("点击重新许愿");
                remainTimeText.setText("于"+wish.getWish_finish_time()+"如愿");
                finishIcon.setVisibility(View.VISIBLE);
            }else{
                addText.setText("点击已如愿");
                if(remainDays==0){
                    remainTimeText.setText("已到达心愿截止期限");
                }else if(remainDays<0){
                    remainTimeText.setText("已过期"+(-remainDays)+"天");
                }else{
                    remainTimeText.setText("还剩下"+remainDays+"天");
                }
                finishIcon.setVisibility(View.GONE);
            }
            initKrList();
            // "isruyuan" mirrors the displayed wish's flag; onToggleWish writes the flipped value.
            PreferencesUtil.put(this, "isruyuan",wish.getIsWish());
        }
    }

    @Override
    public ViewGroup getBannerContainer() {
        // Looked up once and then cached; for VIP state 1 it is hidden on every call.
        if(bannerContainer==null){
            bannerContainer=(ViewGroup)findViewById(R.id.bainner);
        }

        if(VipUtilsNew.getVipState() == 1){
            bannerContainer.setVisibility(View.GONE);
        }
        return bannerContainer;
    }

    /**
     * Queries by the current wish's id and takes the first match; get(0) throws if the row no
     * longer exists.
     */
    public Wish loadWishFromDb(){
        return MyApplication.daoSession.getWishDao().queryBuilder().where(WishDao.Properties.Id.eq(wish.getId())).build().list().get(0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail_new_type5);
        initViews();
        ImmersionBar.with(this).init();
        // The second init applies a dark status-bar font with a 0.2 alpha value.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        loadWish();
        setListeners();
        // 注册结束自己的广播接收器
        registerReceiver(finishReceiver,
                new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));
    }



    @Override
    public void onClick(View v) {

    }

    public void initKrList(){
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new KrBeanAdapter(this);
        // Shows the wish's own KRBean list, which onToggleWish also walks and updates.
        adapter.setData(wish.getKrBeanList(), false, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Color.parseColor("#fafafa"));
    }


    @Override
    public View getFinishedIconView() {
        return finishIcon;
    }

    /**
     * Ignores the intent's contents; receiving any matching broadcast finishes the activity.
     */
    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        // Undoes the registration made in onCreate, so each created instance unregisters exactly
        // once.
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the banner on return if VIP state is 1, but only once getBannerContainer has
        // looked the banner up.
        if (VipUtilsNew.getVipState() == 1) {
            if(bannerContainer!=null){
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posted so it runs after layout; the view scrolls to the bottom each time focus changes,
        // whether it is gained or lost.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
