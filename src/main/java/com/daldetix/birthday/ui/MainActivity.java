/*
 * Shows how long the user has lived, refreshed once a second, and links to the app's other
 * screens. onCreate first registers with EventBus, then calls initData. initData starts a Timer
 * whose task subtracts the stored birth time from now and posts the difference as an
 * UpdateSecondEvent. UpdateTimeEvent receives that event on the main thread and rewrites the age,
 * the second-to-year counters and the progress bars. If no birth date has been saved, initData
 * opens SetBirthActivity and finishes this screen. onDestroy unregisters and cancels the Timer,
 * and clicks are handled by onClick for the main buttons and onClickLeft for the drawer items.
 */
package com.daldetix.birthday.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.cysano.common.base.BaseActivity;
import com.daldetix.birthday.R;
import com.daldetix.birthday.event.UpdateSecondEvent;
import com.daldetix.birthday.util.PreferenceUtil;
import com.daldetix.birthday.util.ScreenShot;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    private ImageView shezhi,fenxiang,xinyuan;
    private TextView age,day,week,year,month,hour,minute,second;
    private TextView day_red,month_red,week_red,year_red,hour_red,minute_red,second_red;
    private RelativeLayout zu17,sheng,death,date_sum;
    private DrawerLayout drawerLayout;
    private FrameLayout frameLayout;
    /**
     * True while sheng, date_sum and death are visible; zu17 flips it, and each of those three
     * entries sets it back to false.
     */
    private Boolean isShowMenu=false;
    /**
     * Created and started in initData and cancelled in onDestroy, so it runs only while this
     * activity exists.
     */
    private Timer timer;
    ViewGroup  bannerViewContainer;

    @Override
    protected ViewGroup getBannerViewContainer() {
        // The lookup runs only on the first call, and the container is reused after that.
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
            Log.e("mhh","bannerViewContainer");
        }
        return bannerViewContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Registering before initData means the Timer's first post, which has a delay of 0,
        // already has a subscriber.
        EventBus.getDefault().register(this);
        verifyStoragePermissions(this);
        ImmersionBar.with(this).init();
        // Runs the immersion setup again, this time with dark status-bar text.
        initTt();
        initView();
        initData();
        initApp();
        setListener();
    }

    private void initTt() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true,0.2f)
                .init();
    }
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
    };

    /**
     * check whether has the permissions
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Any exception is only printed, so a permission problem never stops onCreate.
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setListener() {
        shezhi.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        xinyuan.setOnClickListener(this);
        zu17.setOnClickListener(this);
        sheng.setOnClickListener(this);
        death.setOnClickListener(this);
        date_sum.setOnClickListener(this);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateSecondEvent event) {
        // The difference arrives as a decimal string of milliseconds built by the Timer task in
        // initData.
        long millisLived=Long.parseLong(event.millis);
        // millisLived/1000 is long division, so sub-second parts drop before the *1.0. A year
        // counts as 365 days and a month as 30. For example, 31,536,000,000 ms shows "1.00000000",
        // 1年 and 12月.
        age.setText(""+new DecimalFormat("#.00000000").format(millisLived/1000*1.0/60/60/24/365));
        // Each counter is whole-number division that drops any remainder. For example, 90,000,000
        // ms shows 90000秒, 1500分钟, 25小时 and 1天.
        second.setText(millisLived/1000+"秒");
        minute.setText(millisLived/1000/60+"分钟");
        hour.setText(millisLived/1000/60/60+"小时");
        day.setText(millisLived/1000/60/60/24+"天");
        week.setText(millisLived/1000/60/60/24/7+"周");
        month.setText(millisLived/1000/60/60/24/30+"月");
        year.setText(millisLived/1000/60/60/24/365+"年");
        // Every bar gets the same width: whole years lived, times the frame width, divided by the
        // AGE preference, in long arithmetic cast to int. For example, 25 years, a 1000 px frame
        // and AGE "80" give 25*1000/80 = 312 px.
        day_red.setWidth((int) (millisLived/1000/60/60/24/365*frameLayout.getWidth()/Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT))));
        year_red.setWidth((int) (millisLived/1000/60/60/24/365*frameLayout.getWidth()/Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT))));
        month_red.setWidth((int) (millisLived/1000/60/60/24/365*frameLayout.getWidth()/Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT))));
        hour_red.setWidth((int) (millisLived/1000/60/60/24/365*frameLayout.getWidth()/Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT))));
        minute_red.setWidth((int) (millisLived/1000/60/60/24/365*frameLayout.getWidth()/Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT))));
        second_red.setWidth((int) (millisLived/1000/60/60/24/365*frameLayout.getWidth()/Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT))));
        week_red.setWidth((int) (millisLived/1000/60/60/24/365*frameLayout.getWidth()/Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE,PreferenceUtil.AGE_DEFAULT))));
}

    private void initData() {
        if(!PreferenceUtil.getBool(PreferenceUtil.SETTING_TIME,false))//根据boolean值判断是否设置过日期
        {
            startActivity(new Intent(MainActivity.this,SetBirthActivity.class));//未设置过，则跳转
            // finish ends this screen after handing control to SetBirthActivity.
            finish();
        }
        timer = new Timer();
        // The task starts at once and repeats every 1000 ms on the Timer's own background thread.
        // That is why it posts an event and leaves the views alone.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Formatting and parsing again drops the milliseconds of the current time, so
                    // 12:00:00.750 becomes 12:00:00.000 and the difference stays in whole seconds.
                    Date now= df.parse(df.format(new java.util.Date()));
                    // The stored birth time must match the yyyy-MM-dd HH:mm:ss pattern. If it
                    // doesn't, the ParseException is caught, and that tick posts nothing.
                    Date birthDate= df.parse(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME,PreferenceUtil.BIRTH_TIME_DEFAULT));
                    long diff = now.getTime() - birthDate.getTime();
                    EventBus.getDefault().post(new UpdateSecondEvent(String.valueOf(diff)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, 0, 1000);

    }
    private void initView() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        zu17= (RelativeLayout) findViewById(R.id.zu17);
        sheng= (RelativeLayout) findViewById(R.id.sheng);
        death= (RelativeLayout) findViewById(R.id.death);
        date_sum= (RelativeLayout) findViewById(R.id.date_sum);
        age= (TextView) findViewById(R.id.age);
    week=    (TextView) findViewById(R.id.week);
    day=    (TextView) findViewById(R.id.day);
    year=    (TextView) findViewById(R.id.year);
    month=    (TextView) findViewById(R.id.month);
    hour=    (TextView) findViewById(R.id.hour);
    minute=    (TextView) findViewById(R.id.minute);
    second=    (TextView) findViewById(R.id.second);
    shezhi= (ImageView) findViewById(R.id.shezhi);
    fenxiang= (ImageView) findViewById(R.id.fenxiang);
    xinyuan= (ImageView) findViewById(R.id.xinyuan);
frameLayout= (FrameLayout) findViewById(R.id.frameLayout);
       day_red= (TextView) findViewById(R.id.day_red);
        year_red= (TextView) findViewById(R.id.year_red);
        month_red= (TextView) findViewById(R.id.month_red);
        hour_red= (TextView) findViewById(R.id.hour_red);
        minute_red= (TextView) findViewById(R.id.minute_red);
        second_red= (TextView) findViewById(R.id.second_red);
        week_red= (TextView) findViewById(R.id.week_red);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override   protected void onDestroy() {
        // Unregistering and cancelling together mean that no further events reach the destroyed
        // views.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.shezhi:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.xinyuan:
                startActivity(new Intent(MainActivity.this, XinYuanActivity.class));
                break;
            case R.id.fenxiang:
                ScreenShot.screenshot(this,((ViewGroup) findViewById(R.id.bainner)));
                break;
            case R.id.zu17:
                // zu17 shows or hides the three menu entries together according to isShowMenu.
                if(isShowMenu)
                {
                    //关闭menu
                    sheng.setVisibility(View.INVISIBLE);
                    date_sum.setVisibility(View.INVISIBLE);
                    death.setVisibility(View.INVISIBLE);
                    isShowMenu=false;

                }else{//打开menu
                    sheng.setVisibility(View.VISIBLE);
                    date_sum.setVisibility(View.VISIBLE);
                    death.setVisibility(View.VISIBLE);
                    isShowMenu=true;
                }

                break;
            case R.id.sheng:
                // Each menu entry launches its screen, then hides the three entries and clears
                // isShowMenu, so the next zu17 click opens the menu again.
                startActivity(new Intent(this,MainActivity.class));
                sheng.setVisibility(View.INVISIBLE);
                date_sum.setVisibility(View.INVISIBLE);
                death.setVisibility(View.INVISIBLE);
                isShowMenu=false;
                break;
            case R.id.date_sum:
                startActivity(new Intent(this,DataSumActivity.class));
                sheng.setVisibility(View.INVISIBLE);
                date_sum.setVisibility(View.INVISIBLE);
                death.setVisibility(View.INVISIBLE);
                isShowMenu=false;
                break;
            case R.id.death:
                startActivity(new Intent(this,DeathActivity.class));
                sheng.setVisibility(View.INVISIBLE);
                date_sum.setVisibility(View.INVISIBLE);
                death.setVisibility(View.INVISIBLE);
                isShowMenu=false;
                break;
        }
    }
    /**
     * Handles the drawer items: each recognised id performs its action and then closes the left
     * drawer, and any other id is ignored.
     */
    public void onClickLeft(View view) {
        switch (view.getId()) {

            case R.id.update_birth_time://修改出生日期
                Intent intent = new Intent(this, SetBirthActivity.class);
                // SetBirthActivity receives this package name under the "activity" extra.
                intent.putExtra("activity", getPackageName());//传入包名
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.custom_death:
                startActivity(new Intent(MainActivity.this, MyDingzhiActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.share_app:
                shareApplication();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.score:
                gotoRate();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.yijian:
                gotoEmail();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.tip:
                startActivity(new Intent(MainActivity.this, TipActivity.class));

                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            default:
                break;

        }
    }
    /**
     * initApp fills and sorts this list in onCreate, and shareApplication later scans it using the
     * same pm.
     */
    private ArrayList<ResolveInfo> mApps;
    private PackageManager pm;

    private void initApp() {
        //初始化可以启动的应用程序到一个集合，方便查找
        pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The ACTION_MAIN intent with CATEGORY_LAUNCHER returns an entry for each launcher
        // activity on the device.
        mApps = (ArrayList<ResolveInfo>) pm.queryIntentActivities(intent, 0);

        //对查到的应用进行名称排序
        Collections.sort(mApps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo first, ResolveInfo second) {
                PackageManager pm = MainActivity.this.getPackageManager();
                // Labels are loaded from the PackageManager on every comparison and compared while
                // ignoring case.
                return String.CASE_INSENSITIVE_ORDER.compare(first.loadLabel(pm).toString(), second.loadLabel(pm).toString());
            }
        });
    }

    private void shareApplication() {
        //按名称查找本应用
        ResolveInfo app = new ResolveInfo();
        // The loop always runs through the whole list, so if several labels equal app_name, the
        // last match is the one used.
        for (int i = 0; i < mApps.size(); i++)
        {
            if (mApps.get(i).loadLabel(pm).equals(getResources().getString(R.string.app_name)))
            {
                app = mApps.get(i);
            }
        }
        //得到应用程序安装包路径
        String appDir = null;
        try {
            // sourceDir is the path of the installed package file for the matched app.
            appDir = getPackageManager().getApplicationInfo(app.activityInfo.packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //创建URI
        Uri uri = Uri.parse("file://" + appDir);
        //创建Intent意图
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        //开启分享意图
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent,"发送"));
    }
    private void gotoEmail() {
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_customize,null);
        final EditText edit_text=(EditText) dialogView.findViewById(R.id.edit_text);
        final TextView sure=(TextView) dialogView.findViewById(R.id.sure);
        final TextView cancel=(TextView) dialogView.findViewById(R.id.cancel);
        customizeDialog.setView(dialogView);
        final AlertDialog dialog = customizeDialog.show();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String input=edit_text.getText().toString();
                // Empty input does nothing, and the dialog stays open until text is entered or
                // cancel is pressed.
                if(!input.equals(""))
                {
                    // Using ACTION_SENDTO with a mailto: URI limits the chooser to apps that
                    // handle email.
                    Uri uri =  Uri.parse("mailto:");
                    String[] email = {"feedback@mail.example"};
                    Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
                    intent.putExtra(Intent.EXTRA_EMAIL, email); // 收件人
                    intent.putExtra(Intent.EXTRA_SUBJECT, "livedays"); // 主题
                    intent.putExtra(Intent.EXTRA_TEXT, input); // 正文
                    startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                    dialog.dismiss();
                }
            }
        });
        // Cancel closes the dialog without sending anything.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void gotoRate() {
        Uri uri = Uri.parse("market://details?id=com.coolapps.livedays");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the market URI, startActivity throws
        // ActivityNotFoundException, and a toast appears instead.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "尚未安装应用市场，无法评分", Toast.LENGTH_SHORT).show();
        }
    }
}
