/*
 * Presents a stored wish in the type2 layout and lets the user toggle whether it came true.
 * onCreate binds the views, applies the status-bar style, fills the views from the deserialized
 * Wish, attaches listeners and registers the receiver that onDestroy unregisters. initData creates
 * the date pattern df and the Wish that onClick later mutates, saves through the application's DAO
 * session and follows by finishing. The filter action is the same one WishDetailActivity
 * registers, so a single broadcast closes either screen.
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
 * Type2 layout variant of the wish detail: reads the wish from the "Wish" JSON extra, toggles its
 * fulfilled state, and closes on the "com.daldetix.birthday.ui.WishDetailActivity" broadcast.
 */
public class WishDetailType2Activity extends NBaseActivity implements View.OnClickListener{


    private TextView add;
    /**
     * Filled by initData from the intent JSON and written back by onClick, so initData must run
     * before any click.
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
        // Unlike WishDetailActivity, the base class gets the fulfilled icon here rather than
        // rl_wish.
        return yiruyuan_icon_xiangqingye;
    }

    /**
     * Finds the R.id.bainner container on first call and keeps it; with VIP state 1 it is set
     * GONE, freeing its space.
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
        // Status-bar cleanup runs before the base teardown, then the receiver from onCreate is
        // unregistered using the same instance.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    /**
     * Created with the activity so registration in onCreate and removal in onDestroy use one
     * object.
     */
    MyReceiver receiver=new MyReceiver();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_detail_new_type2);
        // Binding comes first because initData writes into these views.
        initView();

        ImmersionBar.with(this).init();   //初始化，全部参数使用默认值
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).init();//重新指定状态栏字体为深色

        initData();
        setListener();
        // This action string is shared with WishDetailActivity; each matching broadcast finishes
        // this screen.
        IntentFilter intentFilter=new IntentFilter("com.daldetix.birthday.ui.WishDetailActivity");
        registerReceiver(receiver,intentFilter);
    }

    /**
     * Listeners are attached only to rl_wish and iv_fenxiang here, although onClick handles more
     * ids.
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
     * Created in initData with a yyyy-MM-dd pattern and reused in onClick, keeping stored dates
     * parseable by initData.
     */
    DateFormat df;

    private void initData() {
        // Requires a Wish with non-null content, createTime and wishTime, and a wishTime that
        // parses as an integer day count; none of these has a fallback.
        String wishJson = getIntent().getStringExtra("Wish");
        wish=new Gson().fromJson(wishJson, Wish.class);
        content.setText(wish.getContent().toString());
        createTime.setText(wish.getCreateTime().toString());
        String wishTimes = wish.getWishTime().toString();
        // The deadline text is the creation date advanced by wishTime days.
        String newDate = DateUtils.getNewDate(wish.getCreateTime().toString(), Integer.parseInt(wishTimes));
        wishTime.setText("心愿期限:" + newDate);
        if (wish.getWriter_name()==null){
            tv_name.setText("");
        }else{
            tv_name.setText(wish.getWriter_name().toString());
        }
        String bg_index = wish.getBg_index();
        // Null or empty falls back to letters_big entry 0; other values must parse as an int
        // within the list or parseInt or get throws.
        if(bg_index==null||"".equals(bg_index)){
            Glide.with(this).load(MyApplication.letters_big.get(0)).into(iv_bg);
        }else{
            Glide.with(this).load(MyApplication.letters_big.get(Integer.parseInt(bg_index))).into(iv_bg);
        }
        // A parse failure leaves remainDay at 0, which the unfulfilled branch then shows.
        long diff=0;
        long remainDay = 0;
        try {
            df = new SimpleDateFormat("yyyy-MM-dd");
            // Round-tripping today through the pattern strips the time, so both values are
            // midnights and the rounded difference is whole days.
            Date d1 = df.parse(df.format(new Date()));
            Date d2 = df.parse(wish.getCreateTime().toString());
             diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
            // Milliseconds become whole hours by long division, then days via /24.0, and rounding
            // absorbs a 23 or 25 hour day. Example: wishTime 30 created 12 days ago gives 288/24.0
            // = 12.0 and remainDay 18; 287 hours gives 11.958, rounded to 12. Past the deadline
            // the count goes negative.
            remainDay = Long.parseLong(wish.getWishTime().toString()) - Math.round(diff / 1000 / 60 / 60 / 24.0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Fulfilled wishes hide rl_wish and show the finish date and icon; unfulfilled ones show
        // the remaining days with the icon hidden.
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
                // Reopening a fulfilled wish clears the finish time and sets createTime to today,
                // so the same wishTime counts again from now.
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
                // Passes the current Wish as JSON under the "Wish" key this screen reads; this
                // activity remains below the new one.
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
                    // This path alone updates the checkbox image before the screen closes.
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
        // Hides the banner again on return, but only if getBannerViewContainer has cached it.
        if(VipUtilsNew.getVipState()==1){
            if(bannerViewContainer!=null) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Finishes on every broadcast matching the filter, without reading the intent.
     */
    private class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
          finish();
        }
    }
}
