/*
 * Displays a stored wish and lets the user flip its fulfilled flag. onCreate binds the views,
 * styles the status bar, fills the views in initData from the deserialized Wish, wires click
 * listeners and registers the closing receiver, which onDestroy unregisters. The Wish parsed in
 * initData and the df pattern are shared with onClick. There each toggle writes that same Wish
 * back through the application's DAO session and closes the screen, while the edit action forwards
 * it as JSON to AddXinYuanActivity. WishDetailType2Activity registers for the same broadcast
 * action, so one broadcast closes both.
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

/**
 * Shows one wish received as JSON under the "Wish" extra, lets the user mark it fulfilled or wish
 * again, and closes when the "com.daldetix.birthday.ui.WishDetailActivity" broadcast arrives.
 */
public class WishDetailActivity extends NBaseActivity implements View.OnClickListener{


    private TextView add;
    /**
     * Decoded from the intent extra in initData; onClick mutates and persists this same instance,
     * so it must be set before any click arrives.
     */
    private Wish wish;
    private TextView content;
    private TextView wishTime;
    private TextView createTime;
    private TextView remainTime;
    private ImageView iv_wish;
    private ImageView yiruyuan_icon_xiangqingye;
    private ImageView iv_bg;
    private ImageView fanhui;
    private ImageView iv_fenxiang;
    private FrameLayout fl_bg;
    private RelativeLayout rl_wish;
    private TextView tv_name;
    private ImageView bianji;
    private ImageView fenxiang;
    ViewGroup bannerViewContainer;

    @Override
    View getPopView() {
        return rl_wish;
    }

    /**
     * Looks up the R.id.bainner container once and caches it. For VIP state 1 it is set GONE so it
     * takes no layout space; onResume relies on this cache.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        if(bannerViewContainer==null){
            bannerViewContainer=(ViewGroup)findViewById(R.id.bainner);
        }
        if(VipUtilsNew.getVipState()==1){
            bannerViewContainer.setVisibility(View.GONE);
        }
        return bannerViewContainer;
    }


    @Override
    protected void onDestroy() {
        // The status-bar helper is released before the base teardown, and the receiver registered
        // in onCreate is unregistered last using the same instance.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    /**
     * One receiver per activity, created with it, so registerReceiver and unregisterReceiver
     * always see the same object.
     */
    MyReceiver receiver=new MyReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail_new);
        // Views must be bound before initData, which writes into them.
        initView();

        ImmersionBar.with(this).init();   //初始化，全部参数使用默认值
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).init();//重新指定状态栏字体为深色

        initData();
        setListener();
        // The action string is shared with WishDetailType2Activity; any matching broadcast
        // finishes this screen.
        IntentFilter intentFilter=new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity");
        registerReceiver(receiver,intentFilter);
    }

    /**
     * Only rl_wish and iv_fenxiang get this activity as listener here, though onClick switches on
     * more ids.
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
        yiruyuan_icon_xiangqingye=(ImageView)findViewById(R.id.yiruyuan_icon_xiangqingye);
        iv_wish = (ImageView) findViewById(R.id.iv_wish);
        iv_bg=(ImageView)findViewById(R.id.iv_bg);
        fanhui=(ImageView)findViewById(R.id.fanhui);
        iv_fenxiang=(ImageView)findViewById(R.id.iv_fenxiang);
        bianji=(ImageView)findViewById(R.id.bianji);
        fenxiang=(ImageView)findViewById(R.id.fenxiang);
        fl_bg=(FrameLayout)findViewById(R.id.fl_bg);
        rl_wish=(RelativeLayout)findViewById(R.id.rl_wish);
    }

    /**
     * Set to a yyyy-MM-dd pattern in initData and reused by onClick, so the dates onClick stores
     * match the pattern initData later parses.
     */
    DateFormat df;

    private void initData() {
        // The extra must hold a Wish whose content, createTime and wishTime are non-null, and
        // wishTime must be an integer day count, since each is dereferenced and parsed with no
        // fallback.
        String wishJson = getIntent().getStringExtra("Wish");
        wish=new Gson().fromJson(wishJson, Wish.class);
        content.setText(wish.getContent().toString());
        createTime.setText(wish.getCreateTime().toString());
        String wishTimes = wish.getWishTime().toString();
        // The deadline label is derived from the creation date plus wishTime days.
        String newDate = DateUtils.getNewDate(wish.getCreateTime().toString(), Integer.parseInt(wishTimes));
        wishTime.setText("心愿期限:" + newDate);
        if (wish.getWriter_name()==null){
            tv_name.setText("");
        }else{
            tv_name.setText(wish.getWriter_name().toString());
        }
        String bg_index = wish.getBg_index();
        // A null or empty background index falls back to the first letters_big entry; any other
        // value must parse as an int inside the list, else parseInt or get throws.
        if(bg_index==null||"".equals(bg_index)){
            Glide.with(this).load(MyApplication.letters_big.get(0)).into(iv_bg);
        }else{
            Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bg_index))).into(iv_bg);
        }
        // If either date fails to parse, remainDay stays 0 and the unfulfilled branch shows zero
        // days left.
        long diff=0;
        long remainDay = 0;
        try {
            df = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting and reparsing today drops the time of day, so both dates are midnights
            // and the rounded difference counts whole days.
            Date d1 = df.parse(df.format(new Date()));
            Date d2 = df.parse(wish.getCreateTime().toString());
             diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
            // diff/1000/60/60 gives whole hours by long division, then /24.0 gives days as a
            // double, and rounding absorbs a 23 or 25 hour day. Example: created 10 days ago with
            // wishTime 30 gives 240/24.0 = 10.0 and remainDay 20; 239 hours gives 9.958, still
            // rounded to 10. An overdue wish yields a negative count.
            remainDay = Long.parseLong(wish.getWishTime().toString()) - Math.round(diff / 1000 / 60 / 60 / 24.0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A fulfilled wish hides rl_wish and shows its finish date and the fulfilled icon;
        // otherwise the remaining-day count shows and the icon is hidden.
        if (wish.getIsWish()){
            rl_wish.setVisibility(View.GONE);
            add.setText("点击重新许愿");
            remainTime.setText("于"+wish.getWish_finish_time()+"如愿");
            yiruyuan_icon_xiangqingye.setVisibility(View.VISIBLE);
        }else{
            add.setText("点击已如愿");
            remainTime.setText("还剩下"+remainDay+"天");
            yiruyuan_icon_xiangqingye.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // Undoing a fulfilled wish clears its finish time and resets createTime to today,
                // restarting the countdown with the same wishTime.
                if (wish.getIsWish()) {
                    wish.setIsWish(false);
                    wish.setWish_finish_time(null);
                    wish.setCreateTime(df.format(new Date()));
                    Toast toast = Toast.makeText(this, "您已重新许愿", Toast.LENGTH_LONG);
                    //显示toast信息
                    toast.show();
                } else {
                    wish.setIsWish(true);
                    wish.setWish_finish_time(df.format(new Date()));
                    Toast.makeText(this, "恭喜您已如愿", Toast.LENGTH_LONG).show();
                }
                MyApplication.daoSession.getWishDao().update(wish);
                finish();
                break;
            case R.id.fanhui://返回
                finish();
                break;
            case R.id.iv_fenxiang://分享
            case R.id.fenxiang:
                ScreenShot.screenshot(this, (ViewGroup) findViewById(R.id.bainner),fanhui,bianji,fenxiang,rl_wish);
                break;
            case R.id.bianji:
                // Sends the current Wish as JSON under the same "Wish" key this screen reads; this
                // activity stays open underneath.
                Intent intent=new Intent(this,AddXinYuanActivity.class);
                intent.putExtra("Wish",new Gson().toJson(wish));
                startActivity(intent);
                break;
            case R.id.rl_wish:
                if(wish.getIsWish()){
                    wish.setIsWish(false);
                    wish.setWish_finish_time(null);
                    wish.setCreateTime(df.format(new Date()));
                    Toast toast = Toast.makeText(this, "您已重新许愿", Toast.LENGTH_LONG);
                    //显示toast信息
                    toast.show();
                }else{
                    // Only this path swaps the checkbox image, just before finish closes the
                    // screen.
                    iv_wish.setImageResource(R.drawable.icon_kuang_selected);
                    wish.setIsWish(true);
                    wish.setWish_finish_time(df.format(new Date()));
                    Toast.makeText(this, "恭喜您已如愿", Toast.LENGTH_LONG).show();

                }
                MyApplication.daoSession.getWishDao().update(wish);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the VIP hiding on return, but only once getBannerViewContainer has cached the
        // container.
        if(VipUtilsNew.getVipState()==1){
            if(bannerViewContainer!=null) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Closes the activity on any broadcast matching the registered filter; the intent's contents
     * are not inspected.
     */
    private class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
          finish();
        }
    }
}
