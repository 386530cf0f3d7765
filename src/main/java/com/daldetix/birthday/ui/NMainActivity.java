/*
 * Main screen. Four fragments sit in a NoScrollViewPager, and four tab TextViews switch between
 * them, while a left DrawerLayout holds menu items handled by onClickLeft. A switch mirrors the
 * "flag" entry of the "switch" preferences and starts or stops LockService; onResume shows the
 * switch only when the stored "type" is not -1. onCreate runs window setup, then initUI, then
 * salesForNewUser, which for a getVipState other than 1 may schedule the inherited charge popup
 * through a Handler one second later. A PayReceiver, registered in initUI and unregistered in
 * onDestroy, turns payment results into analytics events.
 */
package com.daldetix.birthday.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.FragmentAdapter;
import com.daldetix.birthday.fragment.DataSumFragment;
import com.daldetix.birthday.fragment.DeathFragment;
import com.daldetix.birthday.fragment.LiveFragment;
import com.daldetix.birthday.fragment.MainWishFragment;
import com.daldetix.birthday.service.LockService;
import com.daldetix.birthday.view.NoScrollViewPager;
import com.netpower.rb_common.Feedback.FeedbackInputActivity;
import com.netpower.rb_common.Instrument.JumpContactOperation;
import com.netpower.rb_common.WenJuan.WenjuanActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NMainActivity extends NBaseActivity implements View.OnClickListener {
    private TextView tv_tab_sheng, tv_tab_si, tv_tab_riqi, tv_tab_yuanwang, tips;
    public DrawerLayout drawerLayout;
    /**
     * Order matters: onClick maps tabs to these indexes, with LiveFragment at 0, DeathFragment at
     * 1, MainWishFragment at 2 and DataSumFragment at 3.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Current lock-switch state, read from and written back to the "flag" key of the "switch"
     * preferences.
     */
    private boolean flag;
    private PackageManager pm;
    /**
     * Launcher activities sorted by label in initApp; shareApplication searches this list for this
     * app's own entry.
     */
    private ArrayList<ResolveInfo> mApps;
    private NoScrollViewPager nsv;
    private SwitchCompat switch_compat;
    /**
     * Registered in initUI and unregistered in onDestroy. The two calls must stay paired, because
     * unregisterReceiver throws for a receiver that is not registered.
     */
    PayReceiver receiver = new PayReceiver();

    /**
     * The first tab anchors the charge popup, so the popup is centered in this activity's main
     * window.
     */
    @Override
    View getPopView() {
        return tv_tab_sheng;
    }

    /**
     * Looked up once and cached. onResume hides the same container when getVipState returns 1, and
     * it checks for null because the field is only set once this getter has run.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
            Log.e("mhh", "bannerViewContainer");
        }
        return bannerViewContainer;
    }

    public ViewGroup bannerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can no longer be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_n_main);
        // Status bar setup runs twice: the plain init here, then initTt re-applies it with dark
        // status bar text at 0.2.
        ImmersionBar.with(this).init();
        initTt();
        initUI();
        salesForNewUser();
    }

    private void initUI() {
        drawerLayout = findViewById(R.id.drawerLayout);
        tv_tab_sheng = findViewById(R.id.tv_tab_sheng);
        tv_tab_si = findViewById(R.id.tv_tab_si);
        tv_tab_riqi = findViewById(R.id.tv_tab_riqi);
        tv_tab_yuanwang = findViewById(R.id.tv_tab_yuanwang);
        tips = findViewById(R.id.tips);
        switch_compat = findViewById(R.id.switch_compat);
        nsv = findViewById(R.id.nsv);
        // Marks the first tab as selected to match the pager's starting page 0.
        tv_tab_sheng.setSelected(true);
        /**
         * 默认显示第一个fragment
         */
        fragments.add(new LiveFragment());
        fragments.add(new DeathFragment());
        fragments.add(new MainWishFragment());  // 愿望
        fragments.add(new DataSumFragment());

        nsv.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));

        tv_tab_sheng.setOnClickListener(this);
        tv_tab_si.setOnClickListener(this);
        tv_tab_riqi.setOnClickListener(this);
        tv_tab_yuanwang.setOnClickListener(this);
        tips.setOnClickListener(this);
        // With four pages the farthest page is three away, so a limit of 4 keeps every fragment
        // alive instead of recreating it when tabs switch.
        nsv.setOffscreenPageLimit(4);
        initApp();
        // The saved state is restored before the listener below is attached, so this setChecked
        // does not run the listener. The service is then started or stopped to match.
        flag = getSharedPreferences("switch", MODE_PRIVATE).getBoolean("flag", false);
        switch_compat.setChecked(flag);
        if (flag) {
            startService(new Intent(this, LockService.class));
        } else {
            stopService(new Intent(this, LockService.class));
        }
        //监听显示锁屏的开关
        switch_compat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only state 1 may change the setting. Otherwise the switch is turned back off,
                // SetLockScreenActivity opens, and nothing is saved.
                if (VipUtilsNew.getVipState() != 1) {
                    switch_compat.setChecked(false);
                    startActivity(new Intent(NMainActivity.this, SetLockScreenActivity.class));
                } else {
                    flag = isChecked;
                    SharedPreferences sp = getSharedPreferences("switch", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    if (flag) {
                        startService(new Intent(NMainActivity.this, LockService.class));
                    } else {
                        stopService(new Intent(NMainActivity.this, LockService.class));
                        // Turning the switch off also resets "type" to -1, the value onResume
                        // treats as hidden, and hides the switch right away.
                        edit.putInt("type", -1);
                        switch_compat.setVisibility(View.GONE);
                    }
                    edit.putBoolean("flag", flag);
                    // commit writes synchronously, so the preferences hold the new flag before
                    // this callback returns.
                    edit.commit();
                }
            }
        });
        // Listens for broadcasts with this action; PayReceiver reads their "pay" extra.
        registerReceiver(receiver, new IntentFilter(
                "com.huawei.android.hms.agent.pay.activity.ThisVipActivity"));
    }

    /**
     * Clears every tab so that onClick can mark exactly one as selected.
     */
    private void resetChoose() {
        tv_tab_sheng.setSelected(false);
        tv_tab_si.setSelected(false);
        tv_tab_riqi.setSelected(false);
        tv_tab_yuanwang.setSelected(false);
    }

    private void initTt() {
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
    }


    @Override
    public void onClick(View v) {
        // The tips view opens a screen instead of changing page, so the current tab selection is
        // kept for it.
        if (v != tips) {
            resetChoose();
        }
        switch (v.getId()) {
            case R.id.tv_tab_sheng:
                // Passing false switches pages without the scroll animation.
                nsv.setCurrentItem(0, false);
                tv_tab_sheng.setSelected(true);
                break;
            case R.id.tv_tab_si:
                nsv.setCurrentItem(1, false);
                tv_tab_si.setSelected(true);
                break;
            // tv_tab_yuanwang maps to index 2 (MainWishFragment) and tv_tab_riqi to index 3
            // (DataSumFragment), following the fragments list order rather than the field order.
            case R.id.tv_tab_yuanwang:
                nsv.setCurrentItem(2, false);
                tv_tab_yuanwang.setSelected(true);
                break;
            case R.id.tv_tab_riqi:
                nsv.setCurrentItem(3, false);
                tv_tab_riqi.setSelected(true);
                break;
            case R.id.tips:
                startActivity(new Intent(this, NoFloatWindowActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the left drawer's items. Most branches close the drawer after starting their screen,
     * but the qq and wenjuan branches leave it open.
     */
    public void onClickLeft(View view) {
        switch (view.getId()) {
            /** 1 **/
            case R.id.update_birth_time:
                Intent intent = new Intent(this, SetBirthActivity.class);
                // Passes this app's package name under the "activity" extra.
                intent.putExtra("activity", getPackageName());
                startActivity(intent);
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            /** 2 **/
            case R.id.custom_death:
                startActivity(new Intent(this, MyDingzhiActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            /* 3 */
            case R.id.share_app:
                shareApplication();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            /** 4 **/
            case R.id.score:
                gotoRate();
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            /** 5 **/
            case R.id.yijian:
                startActivity(new Intent(this, FeedbackInputActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.tip:
                startActivity(new Intent(this, TipActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.qq:
                // Shows a toast when installQQ reports false; otherwise it hands the fixed contact
                // id to jumpQQ.
                boolean isQQ = JumpContactOperation.installQQ(this);
                if (!isQQ) {
                    Toast.makeText(this, "您没有安装QQ", Toast.LENGTH_SHORT).show();
                } else {
                    JumpContactOperation operation = new JumpContactOperation(this);
                    operation.jumpQQ("123456789");
                }
                break;
            case R.id.deathClock:
                startActivity(new Intent(this, LockTypeActivity.class));
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.wenjuan:
                WenjuanActivity.present(this, "https://www.wenjuan.in/s/rEJZzu/");
                break;
        }
    }

    /**
     * Collects every activity that answers the MAIN/LAUNCHER intent; the resulting list backs
     * shareApplication.
     */
    private void initApp() {
        pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        mApps = (ArrayList<ResolveInfo>) pm.queryIntentActivities(intent, 0);
        // 按名称排序
        Collections.sort(mApps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                // Labels are reloaded on every comparison. CASE_INSENSITIVE_ORDER puts, for
                // example, "abc" before "Bcd", which a plain compareTo would reverse.
                PackageManager packageManager = getPackageManager();
                String label1 = lhs.loadLabel(packageManager).toString();
                String label2 = rhs.loadLabel(packageManager).toString();
                return String.CASE_INSENSITIVE_ORDER.compare(label1, label2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State 1 hides the banner. The null check covers a container that getBannerViewContainer
        // has not looked up yet.
        if (VipUtilsNew.getVipState() == 1) {
            if (bannerViewContainer != null) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }
        // Any stored type other than -1 shows and checks the switch. If the switch was unchecked,
        // setChecked(true) runs the listener attached in initUI.
        int type = getSharedPreferences("switch", MODE_PRIVATE).getInt("type", -1);
        if (type != -1) {
            switch_compat.setVisibility(View.VISIBLE);
            switch_compat.setChecked(true);
        } else {
            switch_compat.setVisibility(View.GONE);
        }
    }

    /**
     * 分享
     */
    private void shareApplication() {
        String apkPath = null;
        ResolveInfo app = new ResolveInfo();
        // Every entry is checked without stopping, so if several launcher labels equal app_name,
        // the last one wins.
        for (int i = 0; i < mApps.size(); i++) {
            ResolveInfo info = mApps.get(i);
            CharSequence appName = info.loadLabel(pm);
            if (appName.equals(getResources().getString(R.string.app_name))) {
                app = mApps.get(i);
            }
        }
        try {
            // sourceDir is the path of the installed package file that gets shared.
            apkPath = getPackageManager().getApplicationInfo(app.activityInfo.packageName, 0).sourceDir;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Sent as a file URI with a wildcard MIME type through a chooser, using the new-task flag.
        Uri uri = Uri.parse("file://" + apkPath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("*/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "发送"));

    }

    /**
     * 自定义
     */
    private void gotoEmail() {
        // Dialog with a text field. Sure sends non-empty text by email, dismisses the dialog and
        // logs an event; empty input leaves the dialog open. Cancel dismisses the dialog and logs
        // a different event.
        AlertDialog.Builder customizeDialog = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_customize, null);
        final EditText edit_text = (EditText) dialogView.findViewById(R.id.edit_text);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        customizeDialog.setView(dialogView);
        final AlertDialog dialog = customizeDialog.show();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edit_text.getText().toString();
                if (!input.equals("")) {
                    Uri uri = Uri.parse("mailto:");

                    String[] email = {"service@mail.example"};

                    // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps,
                    // while the recipient comes from EXTRA_EMAIL.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                    intent.putExtra(Intent.EXTRA_EMAIL, email); // 收件人
                    intent.putExtra(Intent.EXTRA_SUBJECT, "livedays"); // 主题
                    intent.putExtra(Intent.EXTRA_TEXT, input); // 正文
                    startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
                    dialog.dismiss();
                    StatService.onEvent(NMainActivity.this, "life_clock_004", "[请填写事件标签名]", 1);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatService.onEvent(NMainActivity.this, "life_clock_002", "[请填写事件标签名]", 1);
            }
        });
    }

    /**
     * 去应用市场评分
     */
    private void gotoRate() {
        // Opens the store listing for the fixed package id through the market: scheme. When no app
        // handles it, startActivity throws ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + "com.coolapps.livedays");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "尚未安装应用市场，无法评分", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so that broadcast is logged as a failure.
            boolean pay = intent.getBooleanExtra("pay", false);
            if (pay) {
                StatService.onEvent(NMainActivity.this, "alipay_success", "[请填写事件标签名]", 1);
            } else {
                StatService.onEvent(NMainActivity.this, "alipay_failed", "[请填写事件标签名]", 1);
            }

        }
    }

    /**
     * Only salesForNewUser raises this count, so the popup is scheduled at most once per activity
     * instance.
     */
    int salesPopCount = 0;

    /**
     * 非会员新用户延迟一秒弹出购买弹窗
     */
    private void salesForNewUser() {
        // State 1 never gets the popup.
        if (VipUtilsNew.getVipState() == 1) {
            return;
        }
        if (salesPopCount == 0) {
            Date date = new Date();
            // Formatted to the hour, so compare_date receives the current time at hour resolution
            // alongside installDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
            String todaytDate = sdf.format(date);
            SharedPreferences share_config = getSharedPreferences("config", MODE_PRIVATE);
            // Defaults to an empty string when nothing is stored under installDate.
            String installDate = share_config.getString("installDate", "");
            int compare_date = VipUtilsNew.compare_date(todaytDate, installDate);
            // The popup is scheduled only when compare_date returns -1; the inner count check
            // repeats the outer one.
            if (compare_date == -1) {
                if (salesPopCount == 0) {
                    salesPopCount++;
                    // Message 0 arrives after 1000 ms on this activity's handler, which then shows
                    // the popup.
                    showPopWindowHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }

    /**
     * Created during construction on the main thread, so it runs on the main looper. The
     * isFinishing check skips the popup if the activity is closing when the delayed message
     * arrives.
     */
    Handler showPopWindowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    if (!NMainActivity.this.isFinishing()) {
                        showChargePop();
                        Log.i("test", "showChargePop");
                    }
                    break;
            }
        }
    };
}
