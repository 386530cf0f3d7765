/*
 * Shows a live countdown to a death date derived from the stored birth time and expected age,
 * along with a list of user-selected countdown items, a pop-out navigation menu and a left drawer
 * of settings actions. onCreate looks up the views, then starts a java.util.Timer that computes
 * the remaining milliseconds each second and posts them as an UpdateDeathEvent. The EventBus
 * subscriber receives that event on the main thread, pushes the value into DingZhiAdapter's static
 * diff, refreshes the list and prints the remaining years. onResume rebuilds that adapter from the
 * database, and onDestroy unregisters from EventBus and cancels the timer.
 */
package com.daldetix.birthday.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.cysano.common.base.BaseActivity;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.DingZhiAdapter;
import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.litepal.Thing;
import com.daldetix.birthday.util.PreferenceUtil;
import com.daldetix.birthday.util.ScreenShot;
import com.daldetix.birthday.view.ClockView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class DeathActivity extends BaseActivity implements View.OnClickListener {
    private TextView dingzhi, week, day, hour, minute, second, year, month, age, year_red, month_red, day_red, hour_red, minute_red, second_red, week_red;
    private ListView list_view;
    private DrawerLayout drawerLayout;
    private ImageView shezhi;
    private ImageView fenxiang;
    private ImageView xinyuan;
    private ClockView clockView;
    private RelativeLayout zu17, sheng, death, date_sum;
    /**
     * True while the sheng, date_sum and death menu entries are visible; the zu17 click toggles
     * it, and each of those three entries resets it to false.
     */
    private Boolean isShowMenu = false;
    ViewGroup bannerViewContainer;

    private DingZhiAdapter adapter;
    private ArrayList<ResolveInfo> mApps;
    private PackageManager pm;
    List<Thing> selectedThings;
    private Timer timer;

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached, so every later call returns the same container; onResume can
        // hide it only after this has run at least once.
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        return bannerViewContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_death);
        // Must stay paired with the unregister in onDestroy; the @Subscribe method UpdateTimeEvent
        // is what receives the timer's posts.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this).init();
        initTt();
        // Views must be looked up before initData touches clockView and before setListener
        // attaches handlers, and initApp fills mApps before any share click can read it.
        initView();
        initData();
        initApp();
        setListener();
    }

    private void setListener() {
        dingzhi.setOnClickListener(this);
        shezhi.setOnClickListener(this);
        fenxiang.setOnClickListener(this);
        xinyuan.setOnClickListener(this);
        zu17.setOnClickListener(this);
        sheng.setOnClickListener(this);
        death.setOnClickListener(this);
        date_sum.setOnClickListener(this);
    }

    private void initTt() {
        // Re-initialises the immersive bar set up in onCreate so the status-bar text and icons are
        // drawn dark.
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateTimeEvent(UpdateDeathEvent event) {
        // The timer posts diff + "", so the string is always a plain long in milliseconds.
        long millisLeft = Long.parseLong(event.millis);
        // Static, so the value is shared with every DingZhiAdapter instance, including the ones
        // onResume creates later.
        DingZhiAdapter.diff = millisLeft;
        adapter.notifyDataSetChanged();
        // Integer division drops sub-second milliseconds before the double maths; for example
        // 86,400,000 ms becomes 86,400 s, which is 1 day and 1/365 of a year, printed by
        // "#.00000000" as ".00273973" with no leading zero. Once the death date has passed, the
        // value is negative.
        age.setText(new DecimalFormat("#.00000000").format(millisLeft / 1000 * 1.0 / 60 / 60 / 24 / 365) + "");
    }

    @Override
    public void onResume() {
        super.onResume();
//        更新数据
        selectedThings = DataSupport.where("selected = ?","1").find(Thing.class);
        // When nothing is selected, the dingzhi prompt replaces the list so the user can go and
        // pick items.
        if (selectedThings.size() == 0) {
            dingzhi.setVisibility(View.VISIBLE);
            list_view.setVisibility(View.GONE);
        } else {
            dingzhi.setVisibility(View.GONE);
            list_view.setVisibility(View.VISIBLE);
        }
        // A fresh adapter on each resume picks up selections changed in other activities while
        // this one was paused.
        adapter = new DingZhiAdapter(this, selectedThings);
        list_view.setAdapter(adapter);
        // VIP users lose the banner, but only if getBannerViewContainer has already cached it.
        if (VipUtilsNew.getVipState() == 1) {
            if (bannerViewContainer != null) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        clockView.circlePaint.setColor(Color.WHITE);
        clockView.numberPaint.setColor(Color.WHITE);
        // Used only inside the timer task below. The same pattern must match the stored birth time
        // string for the substring splicing to parse.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timer = new Timer();
        // First run is immediate (delay 0), then once every 1000 ms on the Timer's background
        // thread.
        timer.schedule(new TimerTask() {
            public void run() {
                Date now = null;
                try {
                    // Takes the first four characters as the year. For example, birth "1990-05-12
                    // 08:30:00" with age "80" gives a deathYear of 2070 and a parsed date of
                    // "2070-05-12 08:30:00".
                    int birthYear = Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(0, 4));
                    int deathYear = birthYear + Integer.parseInt(PreferenceUtil.getString(PreferenceUtil.AGE, PreferenceUtil.AGE_DEFAULT));
                    deathDate = df.parse(deathYear + PreferenceUtil.getString(PreferenceUtil.BIRTH_TIME, PreferenceUtil.BIRTH_TIME_DEFAULT).substring(4));
                    // Formatting and re-parsing drops the milliseconds, so diff is always a whole
                    // number of seconds times 1000.
                    now = df.parse(df.format(new Date()));
                    diff = deathDate.getTime() - now.getTime();
                    EventBus.getDefault().post(new UpdateDeathEvent(diff + ""));
                } catch (ParseException e) {
                    // A parse failure skips posting for that tick only; the timer keeps running.
                    e.printStackTrace();
                }
            }
        }, 0, 1000);
    }

    /**
     * diff and deathDate are written from the Timer thread on every tick.
     */
    long diff = 0;
    /**
     * Read back only within the same timer task.
     */
    Date deathDate = null;

    private void initView() {
        dingzhi = findViewById(R.id.dingzhi);
        list_view = findViewById(R.id.list_view);
        drawerLayout = findViewById(R.id.drawerLayout);
        clockView = findViewById(R.id.clockView);
        zu17 = findViewById(R.id.zu17);
        sheng = findViewById(R.id.sheng);
        death = findViewById(R.id.death);
        date_sum = findViewById(R.id.date_sum);
        age = findViewById(R.id.age);

        week = findViewById(R.id.week);
        day = findViewById(R.id.day);
        year = findViewById(R.id.year);
        month = findViewById(R.id.month);
        hour = findViewById(R.id.hour);
        minute = findViewById(R.id.minute);
        second = findViewById(R.id.second);
        shezhi = findViewById(R.id.shezhi);
        fenxiang = findViewById(R.id.fenxiang);
        xinyuan = findViewById(R.id.xinyuan);

        day_red = findViewById(R.id.day_red);
        year_red = findViewById(R.id.year_red);
        month_red = findViewById(R.id.month_red);
        hour_red = findViewById(R.id.hour_red);
        minute_red = findViewById(R.id.minute_red);
        second_red = findViewById(R.id.second_red);
        week_red = findViewById(R.id.week_red);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further event delivery to a screen that is being torn down.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            // cancel stops future ticks, but a tick already running can still finish its post.
            timer.cancel();
        }
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shezhi://         设置
                // The settings icon opens the left drawer, whose items are handled by onClickLeft.
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.xinyuan://        心愿
                startActivity(new Intent(DeathActivity.this, XinYuanActivity.class));
                // Finishing after the start replaces this screen instead of stacking it.
                finish();
                break;
            case R.id.fenxiang://       分享
                // Captures a screenshot, passing the banner container as the view argument.
                ScreenShot.screenshot(DeathActivity.this, (ViewGroup) findViewById(R.id.bainner));
                break;
            case R.id.zu17:
                // Shows or hides all three menu entries together and keeps isShowMenu in step.
                if (isShowMenu) {
                    sheng.setVisibility(View.INVISIBLE);
                    date_sum.setVisibility(View.INVISIBLE);
                    death.setVisibility(View.INVISIBLE);
                    isShowMenu = false;
                } else {
                    sheng.setVisibility(View.VISIBLE);
                    date_sum.setVisibility(View.VISIBLE);
                    death.setVisibility(View.VISIBLE);
                    isShowMenu = true;
                }
                break;
            case R.id.sheng:
                startActivity(new Intent(DeathActivity.this, MainActivity.class));
                finish();
                // The menu is reset even though finish has been called, so the state is consistent
                // if the activity is still drawn briefly.
                sheng.setVisibility(View.INVISIBLE);
                date_sum.setVisibility(View.INVISIBLE);
                death.setVisibility(View.INVISIBLE);
                isShowMenu = false;
                break;
            case R.id.date_sum:
                startActivity(new Intent(DeathActivity.this, DataSumActivity.class));
                finish();
                sheng.setVisibility(View.INVISIBLE);
                date_sum.setVisibility(View.INVISIBLE);
                death.setVisibility(View.INVISIBLE);
                isShowMenu = false;
                break;
            case R.id.death:
                // Unlike the other entries, this does not call finish, so this instance stays
                // beneath the new one.
                startActivity(new Intent(DeathActivity.this, DeathActivity.class));
                sheng.setVisibility(View.INVISIBLE);
                date_sum.setVisibility(View.INVISIBLE);
                death.setVisibility(View.INVISIBLE);
                isShowMenu = false;
                break;
            case R.id.dingzhi://       定制倒数
                startActivity(new Intent(DeathActivity.this, MyDingzhiActivity.class));
                finish();
                break;
        }
    }

    /**
     * Public with a single View parameter, the shape Android's layout onClick attribute requires;
     * setListener does not register it. Each branch closes the drawer after acting.
     */
    public void onClickLeft(View view) {
        switch (view.getId()) {
            case R.id.update_birth_time:
                //     改变出生时间
                Intent intent = new Intent(this, SetBirthActivity.class);
                // The "activity" extra carries this app's package name to SetBirthActivity.
                intent.putExtra("activity", this.getPackageName());
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.custom_death:
                //        定制死亡时间
                startActivity(new Intent(this, MyDingzhiActivity.class));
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
                startActivity(new Intent(this, TipActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
        }
    }

    //    初始化应用列表
    private void initApp() {
        pm = getPackageManager();
        // Lists launcher activities on the device, so shareApplication can find this app's own
        // entry by its label.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        mApps = (ArrayList) pm.queryIntentActivities(intent, 0);
        // Sorting is case-insensitive by display label. The labels are reloaded on every
        // comparison, so the cost grows with the number of installed apps.
        Collections.sort(mApps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                PackageManager pm = getPackageManager();
                return String.CASE_INSENSITIVE_ORDER.compare(a.loadLabel(pm).toString(), b.loadLabel(pm).toString());
            }
        });
    }

    //    分享app
    private void shareApplication() {
        ResolveInfo app = new ResolveInfo();
        // No break, so if several labels equal app_name, the last match is used.
        for (int i = 0; i < mApps.size(); i++) {
            if (mApps.get(i).loadLabel(pm).equals(getResources().getString(R.string.app_name))) {
                app = mApps.get(i);
            }
        }
        String appDir = null;
        try {
            // sourceDir is the path of the installed package file, which is shared below as a file
            // URI.
            appDir = getPackageManager().getApplicationInfo(app.activityInfo.packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse("file://" + appDir);//将字符串转成URI
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_STREAM, uri);// 附件
        // A wildcard MIME type lets any app that accepts a stream appear in the chooser.
        it.setType("*/*");// 类型,这里设置为通用格式
        // NEW_TASK lets the chooser start in its own task.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(it, "发送"));// 自定义标题
    }

    private void gotoEmail() {

        // Builds a feedback dialog from a custom layout whose sure and cancel buttons replace the
        // standard dialog buttons.
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_customize, null);
        final EditText edit_text = dialogView.findViewById(R.id.edit_text);
        TextView sure = dialogView.findViewById(R.id.sure);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        customizeDialog.setView(dialogView);
        // show returns the dialog, which both listeners hold so they can dismiss it.
        final AlertDialog dialog = customizeDialog.show();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edit_text.getText().toString();
                // Empty input does nothing and leaves the dialog open, so the user can keep typing
                // or cancel.
                if (!input.equals("")) {
                    //新建一个URI对象
                    Uri uri = Uri.parse("mailto:");
                    //组织邮件数据
                    String tos[] = {"feedback@mail.example"}; // 收件地址
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
                    // recipient comes from the EXTRA_EMAIL array instead.
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra(Intent.EXTRA_EMAIL, tos);
                    it.putExtra(Intent.EXTRA_SUBJECT, "livedays");// 标题
                    it.putExtra(Intent.EXTRA_TEXT, input);// 内容
                    startActivity(Intent.createChooser(it, "请选择邮件类应用"));// 自定义标题
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void gotoRate() {
        // Opens the app's listing through the market: scheme.
        Uri uri = Uri.parse("market://details?id=com.example.lifecountdown");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the market scheme, a short toast replaces the crash that
            // startActivity would otherwise cause.
            Toast.makeText(this, "尚未安装应用市场，无法评分", Toast.LENGTH_SHORT).show();
        }
    }
}
