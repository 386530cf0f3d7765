/*
 * Shows one wish, passed in as JSON under the "Wish" intent extra: its text, creation date,
 * deadline, writer name and background picture, plus either the days left or the day it came true.
 * onCreate finds the views, styles the status bar, fills the views from the parsed wish, sets
 * click listeners and registers a receiver that closes the screen; onDestroy unregisters that
 * receiver. Clicks can toggle the wish between open and fulfilled, save it through
 * MyApplication.daoSession and close the screen. Other clicks open the editor with the wish or
 * call ScreenShot.screenshot. The banner container is looked up lazily and hidden when
 * VipUtilsNew.getVipState() returns 1.
 */
package com.daldetix.birthday.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.util.DateUtils;
import com.daldetix.birthday.util.ScreenShot;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WishDetailType3Activity extends NBaseActivity implements View.OnClickListener {
    private ImageView bianji;
    private TextView content, wishTime, createTime, remainTime, tv_name, add;
    private Wish wish;
    private ImageView fanhui;
    private ImageView iv_wish, iv_bg, iv_fenxiang, yiruyuan_icon_xiangqingye;
    private ImageView fenxiang;
    /**
     * Created inside initData's try block and reused by onClick to stamp today as yyyy-MM-dd, so
     * onClick depends on initData having reached that assignment.
     */
    DateFormat df;
    private FrameLayout fl_bg;
    ViewGroup bannerViewContainer;
    /**
     * Supplies the fulfilled badge image to NBaseActivity through its getPopView hook.
     */
    @Override
    View getPopView() {
        return yiruyuan_icon_xiangqingye;
    }

    /**
     * Finds R.id.bainner only on the first call and keeps it in the field that onResume also
     * reads. The VIP check runs on every call, so a state of 1 hides the container each time it is
     * requested.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        if (VipUtilsNew.getVipState()==1){
            bannerViewContainer.setVisibility(View.GONE);
        }
        return bannerViewContainer;
    }
    private RelativeLayout rl_wish;

    /**
     * Removes the receiver registered at the end of onCreate. Android throws
     * IllegalArgumentException for a receiver that was never registered, so onCreate must reach
     * its registerReceiver call.
     */
    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    /**
     * One instance is kept in a field so that the same object given to registerReceiver can be
     * passed to unregisterReceiver.
     */
    MyReceiver receiver =  new MyReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail_new_type3);
        initView();
        ImmersionBar.with(this).init();
        // The second call switches the status bar to dark icons and text; init() applies the
        // settings made on the builder.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();

        // Must follow initView, because it writes into the views found there.
        initData();
        setListener();
        // Any broadcast carrying this action string reaches MyReceiver, which closes this screen.
        registerReceiver(receiver, new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity"));

    }

    /**
     * Makes this activity the click listener for the wish row and the share icon, so their taps go
     * to onClick.
     */
    private void setListener() {
        rl_wish.setOnClickListener(this);
        iv_fenxiang.setOnClickListener(this);
    }

    private void initView() {
        content = (TextView) findViewById(R.id.content);
        wishTime = (TextView) findViewById(R.id.wish_time);
        createTime = (TextView) findViewById(R.id.createTime);
        remainTime = (TextView) findViewById(R.id.remain_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        add = (TextView) findViewById(R.id.add);
        yiruyuan_icon_xiangqingye = (ImageView) findViewById(R.id.yiruyuan_icon_xiangqingye);
        iv_wish = (ImageView) findViewById(R.id.iv_wish);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        fanhui = (ImageView) findViewById(R.id.fanhui);
        iv_fenxiang = (ImageView) findViewById(R.id.iv_fenxiang);
        bianji = (ImageView) findViewById(R.id.bianji);
        fenxiang = (ImageView) findViewById(R.id.fenxiang);
        fl_bg = (FrameLayout) findViewById(R.id.fl_bg);
        rl_wish = findViewById(R.id.rl_wish);


    }

    /**
     * Expects the "Wish" extra to hold Wish JSON with non-null content, createTime and wishTime,
     * because all three are dereferenced without checks.
     */
    private void initData() {
        String wishJson = getIntent().getStringExtra("Wish");
        wish = new Gson().fromJson(wishJson, Wish.class);

        content.setText(wish.getContent().toString());
        String createDate = wish.getCreateTime().toString();
        createTime.setText(createDate);
        String wishDay = wish.getWishTime().toString();
        // wishTime is read as a whole number of days and passed to DateUtils.getNewDate with the
        // creation date to produce the deadline text. A non-numeric wishTime throws
        // NumberFormatException.
        String limitDate = DateUtils.getNewDate(wish.getCreateTime().toString(), Integer.parseInt(wishDay));
        wishTime.setText("心愿期限:" + limitDate);

        if (wish.getWriter_name() == null) {
            tv_name.setText("");
        } else {
            tv_name.setText(wish.getWriter_name().toString());
        }

        // A null or empty bg_index falls back to the first entry of MyApplication.letters_big. Any
        // other value must parse to an index inside that list.
        String bgIndex = wish.getBg_index();
        if (bgIndex == null || "".equals(bgIndex)) {
            Glide.with(this)
                    .load(MyApplication.letters_big.get(0)).into(iv_bg);
        } else {
            Glide.with(this)
                    .load(MyApplication.letters_big.get(Integer.parseInt(bgIndex))).into(iv_bg);
        }

        // Stays 0 if either date fails to parse, so the screen then shows zero days left.
        long remainDays = 0;
        try {
            df = new SimpleDateFormat("yyyy-MM-dd");
            String nowDateStr = df.format(new Date());
            // Formatting and reparsing drops the time of day. Both dates then sit at midnight, and
            // the difference counts whole days once rounded past a daylight-saving hour.
            Date today = df.parse(nowDateStr);
            Date createDay = df.parse(wish.getCreateTime().toString());
            // Worked example: a wish created 3 days ago with wishTime 10 gives diff 259,200,000 ms
            // and time 259,200 s. Then 259200/60/60 is 72 hours in long division, 72/24.0 gives
            // 3.0, and remainDays is 10 − 3 = 7. After the deadline the result goes negative.
            long diff = today.getTime() - createDay.getTime();
            long time = diff / 1000;
            remainDays = Long.parseLong(wish.getWishTime().toString())
                    - Math.round(time / 60 / 60 / 24.0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A fulfilled wish hides the wish row and shows the badge and finish date. An open wish
        // shows the day count computed above.
        if (wish.getIsWish()) {
            rl_wish.setVisibility(View.GONE);
            add.setText("点击重新许愿");
            remainTime.setText("于" + wish.getWish_finish_time()+"如愿");
            yiruyuan_icon_xiangqingye.setVisibility(View.VISIBLE);
        } else {
            add.setText("点击已如愿");
            remainTime.setText("还剩下" + remainDays + "天");
            yiruyuan_icon_xiangqingye.setVisibility(View.GONE);

        }

    }

    /**
     * The add and rl_wish cases toggle isWish in the same way. Each saves the changed wish through
     * the DAO and then finishes, so this screen never shows the new state.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add:

                if (wish.getIsWish()) {
                    wish.setIsWish(false);
                    wish.setWish_finish_time(null);
                    // Resetting createTime to today restarts the countdown, because both the
                    // deadline and remainDays are measured from createTime.
                    wish.setCreateTime(df.format(new Date()));
                    Toast toast = Toast.makeText(this, "您已重新许愿", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    wish.setIsWish(true);
                    wish.setWish_finish_time(df.format(new Date()));
                    Toast.makeText(this, "恭喜您已如愿", Toast.LENGTH_LONG).show();

                }
                MyApplication.daoSession.getWishDao().update(wish);
                finish();
                break;
            case R.id.fanhui:
                finish();
                break;
            case R.id.iv_fenxiang:
            case R.id.fenxiang:
                // Passes the banner container together with the back, edit, share and wish-row
                // views to ScreenShot.screenshot.
                ScreenShot.screenshot(this, (ViewGroup) findViewById(R.id.bainner), fanhui,bianji,fenxiang,rl_wish);
                break;
            case R.id.bianji:
                // Sends the current wish as JSON under the same "Wish" key this screen reads, so
                // the editor receives the same format.
                Intent intent = new Intent(this, AddXinYuanActivity.class);
                intent.putExtra("Wish", new Gson().toJson(wish));
                startActivity(intent);
                break;
            case R.id.rl_wish:
                if (wish.getIsWish()) {
                    wish.setIsWish(false);
                    wish.setWish_finish_time(null);
                    wish.setCreateTime(df.format(new Date()));
                    Toast toast = Toast.makeText(this, "您已重新许愿", Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    // Only this branch also changes the checkbox image before the screen closes.
                    iv_wish.setImageResource(R.drawable.icon_kuang_selected);
                    wish.setIsWish(true);
                    wish.setWish_finish_time(df.format(new Date()));
                    Toast.makeText(this, "恭喜您已如愿", Toast.LENGTH_LONG).show();

                }
                MyApplication.daoSession.getWishDao().update(wish);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Hides the banner on return when VIP state is 1, but only if getBannerViewContainer has
     * already looked it up; while the field is null nothing is hidden here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (VipUtilsNew.getVipState()==1){
            if (bannerViewContainer!=null){
                bannerViewContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * An inner, non-static class, so onReceive can call the enclosing activity's finish().
     */
    private class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
