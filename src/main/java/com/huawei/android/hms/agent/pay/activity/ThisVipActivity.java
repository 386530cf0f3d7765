/*
 * Shows the month, season and year membership plans, loads their prices with Volley from the URL
 * in a string resource, and starts payment through AliPayCommonConfig.sharedCommonConfig. On
 * create, the views are bound first. The selection is then restored from VipUtilsNew's stored
 * state or defaults to season, and the prices load asynchronously. Tapping a plan sets chooseTime
 * and payCount, highlights the plan and opens PurchaseDescriptionActivity for a result. When that
 * screen returns, onActivityResult runs either the regular or the new-user payment, depending on
 * the type field. A successful payment stores the duration, marks the user as VIP, finishes the
 * screen and broadcasts the outcome in a boolean "pay" extra.
 */
package com.huawei.android.hms.agent.pay.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.android.hms.agent.R;
import com.huawei.android.hms.agent.alipay.base.AliPayCommonConfig;
import com.huawei.android.hms.agent.alipay.base.PayCallBack;
import com.huawei.android.hms.agent.alipay.constant.Constant;
import com.huawei.android.hms.agent.pay.bean.PriceBean;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThisVipActivity extends Activity implements View.OnClickListener {
    static final String TAG = "ThisVipActivity";

    private FrameLayout layout_loading;
    private FrameLayout layout_error;


    TextView t_season_, t_month__, t_year_, tv_buy;
    /**
     * Duration code for the chosen plan: 2 month, 3 season, 4 year. These are the same values
     * restoreState reads from VipUtilsNew.getVipDuration, and pay() sends the code as a string.
     */
    int chooseTime = 3;//默认季度

    RelativeLayout f_month, f_season, f_year, rl_huodong;
    TextView t_month, t_season, t_year;

    /**
     * Amount that pay() charges. It starts equal to the season default and is overwritten when
     * prices load or a plan is tapped. If the price request fails, these four defaults stay in
     * use.
     */
    double payCount = 6.99;
    private double monthCount = 2.99;
    private double seasonCount = 6.99;
    private double yearCount = 18.99;
    LinearLayout ll_huodong;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_620);
        init();
    }

    /**
     * initViews must run first, because getState and the price callback touch the views it binds.
     */
    private void init() {
        initViews();
        getState();
        getPrice();
        Date mTodayDate = new Date();

        // The current time is formatted to the hour and passed to compare_date. A result of 1
        // means now is later than the cutoff, so the promo block is hidden and its row stops
        // taking taps.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        String times = sdf.format(mTodayDate);
        if (compare_date(times, "2018-07-10 24") == 1) {
            ll_huodong.setVisibility(View.INVISIBLE);
            rl_huodong.setEnabled(false);
        }

    }

    /**
     * Parses both strings with the same pattern and compares their epoch milliseconds, returning
     * 1, -1 or 0. A parse failure prints the trace and also returns 0, so for callers an
     * unparsable input looks the same as two equal times.
     */
    public int compare_date(String DATE1, String DATE2) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds a new queue on each call and clears its cache, so the prices come from the network
     * rather than a cached reply. The body is parsed as a JSON object, and the entry under
     * Constant.PLATFORM_ is mapped to PriceBean.
     */
    private void getPrice() {

        RequestQueue queue = Volley.newRequestQueue(this);
        queue.getCache().clear();
        StringRequest request = new StringRequest(
                getString(R.string.vip_price_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The loading overlay is hidden whichever way the request ends; only the error
                // path shows layout_error.
                layout_loading.setVisibility(View.GONE);
                // A null or empty body leaves the default prices and the labels unchanged.
                if (s != null && !"".equals(s)) {
                    JsonObject json = new JsonParser().parse(s).getAsJsonObject();
                    JsonElement jsonElement = json.get(Constant.PLATFORM_);
                    Gson gson = new Gson();
                    PriceBean priceBean = gson.fromJson(jsonElement, PriceBean.class);
                    monthCount = priceBean.getMonth();
                    seasonCount = priceBean.getSeason();
                    yearCount = priceBean.getYear();

                    // Reset to the season price because season is the default choice set by
                    // initState.
                    payCount = seasonCount;
                    t_month.setText("￥" + priceBean.getMonth() + "/每月");
                    t_season.setText("￥" + priceBean.getSeason() + "/每季");
                    t_year.setText("￥" + priceBean.getYear() + "/每年");
                    // For a current VIP, the label of the owned duration gets the purchased
                    // suffix. A duration other than 2, 3 or 4 leaves all three labels plain.
                    if (VipUtilsNew.getVipState() == 1) {
                        switch (VipUtilsNew.getVipDuration()) {
                            case 2:
                                t_month.setText("￥" + priceBean.getMonth() + "/每月(已购买)");
                                break;
                            case 3:
                                t_season.setText("￥" + priceBean.getSeason() + "/每季(已购买)");

                                break;
                            case 4:
                                t_year.setText("￥" + priceBean.getYear() + "/每年(已购买)");

                                break;
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                layout_loading.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
            }
        });
        queue.add(request);
    }

    /**
     * Branches on the stored VIP state. A value of 1 restores the owned plan; any other value
     * shows the default season selection.
     */
    private void getState() {
        if (VipUtilsNew.getVipState() == 1) {
            restoreState();
        } else {
            initState();
        }
    }

    /**
     * Highlights the three views of the owned plan. It then disables every plan row and the promo
     * row and hides the promo block, so tapping them no longer reaches onClick. The state check
     * repeats the one in getState, which is the only caller shown.
     */
    void restoreState() {
        int time = VipUtilsNew.getVipDuration();
        if (time == 2) {
            f_month.setSelected(true);
            t_month__.setSelected(true);
            t_month.setSelected(true);
        }
        if (time == 3) {
            f_season.setSelected(true);

            t_season.setSelected(true);
            t_season_.setSelected(true);
        }
        if (time == 4) {
            f_year.setSelected(true);
            t_year.setSelected(true);
            t_year_.setSelected(true);
        }
        int state = VipUtilsNew.getVipState();
        if (state == 1) {
            f_month.setEnabled(false);
            f_season.setEnabled(false);
            f_year.setEnabled(false);
            rl_huodong.setEnabled(false);
            ll_huodong.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the season row and its price text as selected, matching chooseTime's default of 3.
     */
    void initState() {
        f_season.setSelected(true);
        t_season.setSelected(true);
    }

    /**
     * Binds the views and decides which promo entry to show. When VipUtilsNew.compare_date returns
     * -1 for the current hour against the stored installDate and the user is not VIP, the pay_temp
     * image replaces rl_huodong. Tapping that image sets type to 1, so the description screen's
     * return leads to newUserPay.
     */
    private void initViews() {


        layout_loading = (FrameLayout) findViewById(R.id.layout_loading);
        layout_error = (FrameLayout) findViewById(R.id.layout_error);
        ll_huodong = findViewById(R.id.ll_huodong);

        f_month = (RelativeLayout) findViewById(R.id.rl_vip_month);
        f_season = (RelativeLayout) findViewById(R.id.rl_vip_season);
        f_year = (RelativeLayout) findViewById(R.id.rl_vip_year);
        rl_huodong = findViewById(R.id.rl_huodong);
        //活动临时按钮
        final ImageView pay_temp = findViewById(R.id.pay_temp);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
        String todaytDate = sdf.format(date);
        SharedPreferences config = getSharedPreferences(
                "config", Context.MODE_PRIVATE);

        String installDate = config
                .getString("installDate", "");
        if (VipUtilsNew.compare_date(todaytDate, installDate) == -1 && VipUtilsNew.getVipState() != 1)
        {
            pay_temp.setVisibility(View.VISIBLE);
            rl_huodong.setVisibility(View.GONE);

            pay_temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ThisVipActivity.this, PurchaseDescriptionActivity.class);
                    intent.putExtra("type", 1);
                    type = 1;
                    startActivityForResult(intent, 100);

                }
            });
        } else {

            pay_temp.setVisibility(View.GONE);
            rl_huodong.setVisibility(View.VISIBLE);
        }

        // Listeners are registered before the TextViews below are bound. This works because
        // onClick can only fire after onCreate has finished.
        f_month.setOnClickListener(this);
        f_season.setOnClickListener(this);
        f_year.setOnClickListener(this);
        rl_huodong.setOnClickListener(this);


        t_month = (TextView) findViewById(R.id.tv_month_);
        t_season = (TextView) findViewById(R.id.tv_season);
        t_year = (TextView) findViewById(R.id.tv_year);
        tv_buy = findViewById(R.id.tv_buy);
        t_month__ = (TextView) findViewById(R.id.tv_month__);
        t_season_ = (TextView) findViewById(R.id.tv_season_);
        t_year_ = (TextView) findViewById(R.id.tv_year_);


    }

    public void backOnClick(View view) {
        finish();
    }

    /**
     * Pays straight away with the current chooseTime and payCount, skipping the description
     * screen.
     */
    public void purchaseOnClick(View view) {//点击开通超级会员按钮
        pay();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_huodong) {
            chooseTime = 4;
            pay(5);
        } else {
            reset();

            if (id == R.id.rl_vip_month) {
                chooseTime = 2;

                payCount = monthCount;
                f_month.setSelected(true);
                t_month.setSelected(true);
                t_month__.setSelected(true);
            } else if (id == R.id.rl_vip_season) {
                chooseTime = 3;

                payCount = seasonCount;
                f_season.setSelected(true);

                t_season.setSelected(true);
                t_season_.setSelected(true);
            } else if (id == R.id.rl_vip_year) {
                chooseTime = 4;

                payCount = yearCount;
                f_year.setSelected(true);
                t_year.setSelected(true);
                t_year_.setSelected(true);
            }


            purchase();
        }
    }

    /**
     * Clears the selected state of all nine plan views so that only the plan applied next appears
     * highlighted.
     */
    void reset() {
        f_month.setSelected(false);
        t_month.setSelected(false);
        t_month__.setSelected(false);
        f_season.setSelected(false);

        t_season.setSelected(false);
        t_season_.setSelected(false);
        f_year.setSelected(false);
        t_year.setSelected(false);
        t_year_.setSelected(false);
    }

    /**
     * Sends chooseTime as a string with payCount. On success it saves the duration, marks the user
     * as VIP, sets RESULT_OK, finishes and broadcasts pay=true. On failure it broadcasts pay=false
     * and shows the message, leaving the screen open for another attempt.
     */
    void pay() {
        AliPayCommonConfig.sharedCommonConfig.pay(chooseTime + "", payCount, this, new PayCallBack() {


            @Override
            public void paySuccess() {
                VipUtilsNew.keepVipDuration(chooseTime);
                VipUtilsNew.setUserVip(chooseTime);
                Toast.makeText(ThisVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                ThisVipActivity.this.finish();
                Intent intent = new Intent("com.huawei.android.hms.agent.pay.activity.ThisVipActivity");
                intent.putExtra("pay", true);
                sendBroadcast(intent);
            }

            @Override
            public void payFailure(String message) {
                Intent intent = new Intent("com.huawei.android.hms.agent.pay.activity.ThisVipActivity");
                intent.putExtra("pay", false);
                sendBroadcast(intent);
                Toast.makeText(ThisVipActivity.this, "支付失败" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Calls the new-user payment with duration code 4, amount 5.0 and a true flag. On success it
     * records duration 4 whatever chooseTime holds.
     */
    void newUserPay() {
        AliPayCommonConfig.sharedCommonConfig.newUserPay(true, 4 + "", 5.0, this, new PayCallBack() {
            @Override
            public void paySuccess() {
                VipUtilsNew.keepVipDuration(4);
                VipUtilsNew.setUserVip(4);
                Toast.makeText(ThisVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                ThisVipActivity.this.finish();
                Intent intent = new Intent("com.huawei.android.hms.agent.pay.activity.ThisVipActivity");
                intent.putExtra("pay", true);
                sendBroadcast(intent);
            }

            @Override
            public void payFailure(String message) {
                Intent intent = new Intent("com.huawei.android.hms.agent.pay.activity.ThisVipActivity");
                intent.putExtra("pay", false);
                sendBroadcast(intent);
                Toast.makeText(ThisVipActivity.this, "支付失败" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Charges duration code 4 with amount 6.99. On success it records chooseTime, which onClick
     * sets to 4 just before calling this method.
     */
    void pay(int count) {
        AliPayCommonConfig.sharedCommonConfig.pay(4 + "", 6.99, this, new PayCallBack() {


            @Override
            public void paySuccess() {
                VipUtilsNew.keepVipDuration(chooseTime);
                VipUtilsNew.setUserVip(chooseTime);
                Toast.makeText(ThisVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                ThisVipActivity.this.finish();
                Intent intent = new Intent("com.huawei.android.hms.agent.pay.activity.ThisVipActivity");
                intent.putExtra("pay", true);
                sendBroadcast(intent);
            }

            @Override
            public void payFailure(String message) {
                Intent intent = new Intent("com.huawei.android.hms.agent.pay.activity.ThisVipActivity");
                intent.putExtra("pay", false);
                sendBroadcast(intent);
                Toast.makeText(ThisVipActivity.this, "支付失败" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#ffffff"));


    }

    /**
     * Opens the description screen without requesting a result, so no payment follows when it
     * closes.
     */
    public void buyTip(View view) {
        Intent intent = new Intent(this, PurchaseDescriptionActivity.class);
        startActivity(intent);
    }

    /**
     * Sets type to 0 so that the return from the description screen triggers the regular pay().
     * Setting it after startActivityForResult is enough, because the result only arrives later.
     */
    public void purchase() {
        Intent intent = new Intent(this, PurchaseDescriptionActivity.class);
        startActivityForResult(intent, 100);
        type = 0;

    }

    /**
     * Read by onActivityResult: 0 runs pay(), 1 runs newUserPay(). It is set by purchase() and by
     * the pay_temp tap.
     */
    int type = 0;  // 0 普通 1 新人活动
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (type == 1) {
                newUserPay();
            } else {
                pay();
            }
        }
    }
}
