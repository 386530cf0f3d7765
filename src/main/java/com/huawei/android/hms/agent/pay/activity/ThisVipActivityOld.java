/*
 * Plan screen in which each of the month, season and year tiles combines a clickable layout with a
 * frame, button, text and indicator view that show the selection. Prices are loaded with Volley
 * the same way ThisVipActivity loads them. Tapping a tile highlights it and starts payment
 * immediately, with no description step in between. pay() sends chooseTime with a fixed amount,
 * and on success it stores the duration, finishes the screen and sends the same broadcast action
 * as ThisVipActivity.
 */
package com.huawei.android.hms.agent.pay.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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

public class ThisVipActivityOld extends Activity implements View.OnClickListener {
    static final String TAG = "ThisVipActivity";

    Button b_month, b_season, b_year;
    FrameLayout f_month, f_season, f_year;
    TextView t_month, t_season, t_year, tv_buy_m, tv_buy_s, tv_buy_y;
    View v_month, v_season, v_year;
    /**
     * Duration code: 2 month, 3 season, 4 year, matching the values restoreState reads from
     * VipUtilsNew.
     */
    int chooseTime = 3;//默认季度
    FrameLayout f_month_layout, f_season_layout, f_year_layout;
    /**
     * Set from the loaded prices or the tapped tile. The defaults remain if the price request
     * fails.
     */
    double payCount = 6.99;
    private double monthCount = 2.99;
    private double seasonCount = 6.99;
    private double yearCount = 18.99;
    private FrameLayout layout_loading;
    private FrameLayout layout_error;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_this_vip);
        init();
    }

    /**
     * Binds the views, applies the stored VIP state, then starts the asynchronous price request.
     * The order matters because the latter two use the bound views.
     */
    private void init() {
        initViews();
        getState();
        getPrice();

    }

    /**
     * Creates a fresh queue and clears its cache for each fetch. It reads the Constant.PLATFORM_
     * entry of the JSON reply into PriceBean. On error it disables the three tile layouts, so no
     * tap can start a payment while the error overlay is shown.
     */
    private void getPrice() {

        RequestQueue queue = Volley.newRequestQueue(this);
        queue.getCache().clear();
        StringRequest request = new StringRequest(
                getString(R.string.vip_price_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                layout_loading.setVisibility(View.GONE);
                // A null or empty body leaves the default labels and prices unchanged.
                if (s != null && !"".equals(s)) {
                    JsonObject json = new JsonParser().parse(s).getAsJsonObject();
                    JsonElement jsonElement = json.get(Constant.PLATFORM_);
                    Gson gson = new Gson();
                    // Logs the raw reply under the tag "test".
                    Log.i("test", s + "2222");
                    PriceBean priceBean = gson.fromJson(jsonElement, PriceBean.class);
                    t_month.setText("￥" + priceBean.getMonth() + "/每月");
                    t_season.setText("￥" + priceBean.getSeason() + "/每季");
                    t_year.setText("￥" + priceBean.getYear() + "/每年");

                    monthCount = priceBean.getMonth();
                    seasonCount = priceBean.getSeason();
                    yearCount = priceBean.getYear();

                    // Matches the season tile that initState selects by default.
                    payCount = seasonCount;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                layout_loading.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
                f_month_layout.setEnabled(false);
                f_season_layout.setEnabled(false);
                f_year_layout.setEnabled(false);
            }
        });
        queue.add(request);
    }

    private void getState() {
        if (VipUtilsNew.getVipState() == 1) {
            restoreState();
        } else {
            initState();
        }
    }

    /**
     * Disables all three tiles before highlighting anything, so a VIP cannot change plans by
     * tapping. The owned tile gets the purchased text and its four selected views; a duration
     * other than 2, 3 or 4 highlights nothing.
     */
    void restoreState() {

        f_month_layout.setEnabled(false);
        f_season_layout.setEnabled(false);
        f_year_layout.setEnabled(false);
        int time = VipUtilsNew.getVipDuration();
        if (time == 2) {
            tv_buy_m.setText("已购买");
            b_month.setSelected(true);
            f_month.setSelected(true);
            t_month.setSelected(true);
            v_month.setSelected(true);
        }
        if (time == 3) {
            tv_buy_s.setText("已购买");
            b_season.setSelected(true);
            f_season.setSelected(true);
            t_season.setSelected(true);
            v_season.setSelected(true);
        }
        if (time == 4) {
            tv_buy_y.setText("已购买");
            b_year.setSelected(true);
            f_year.setSelected(true);
            t_year.setSelected(true);
            v_year.setSelected(true);
        }
    }

    /**
     * Selects all four views of the season tile, matching chooseTime's default of 3.
     */
    void initState() {
        b_season.setSelected(true);
        f_season.setSelected(true);
        t_season.setSelected(true);
        v_season.setSelected(true);
    }

    /**
     * Only the three tile layouts receive clicks. The frame, button, text and indicator views
     * bound afterwards serve only to show the selected state.
     */
    private void initViews() {

        v_month = findViewById(R.id.indicator_month);
        v_season = findViewById(R.id.indicator_season);
        v_year = findViewById(R.id.indicator_year);
        tv_buy_m = (TextView) findViewById(R.id.tv_buy_m);
        tv_buy_s = (TextView) findViewById(R.id.tv_buy_s);
        tv_buy_y = (TextView) findViewById(R.id.tv_buy_y);

        f_month_layout = (FrameLayout) findViewById(R.id.fl_month_layout);
        f_season_layout = (FrameLayout) findViewById(R.id.fl_season_layout);
        f_year_layout = (FrameLayout) findViewById(R.id.fl_year_layout);
        layout_loading = (FrameLayout) findViewById(R.id.layout_loading);
        layout_error = (FrameLayout) findViewById(R.id.layout_error);

        f_month_layout.setOnClickListener(this);
        f_season_layout.setOnClickListener(this);
        f_year_layout.setOnClickListener(this);


        f_month = (FrameLayout) findViewById(R.id.fl_month);
        f_season = (FrameLayout) findViewById(R.id.fl_season);
        f_year = (FrameLayout) findViewById(R.id.fl_year);

        b_month = (Button) findViewById(R.id.bt_month);
        b_season = (Button) findViewById(R.id.bt_season);
        b_year = (Button) findViewById(R.id.bt_year);

        t_month = (TextView) findViewById(R.id.tv_month_);
        t_season = (TextView) findViewById(R.id.tv_season);
        t_year = (TextView) findViewById(R.id.tv_year);


    }

    public void backOnClick(View view) {
        finish();
    }

    /**
     * Pays with the current chooseTime without tapping a tile.
     */
    public void purchaseOnClick(View view) {//点击开通超级会员按钮
        pay();
    }

    @Override
    public void onClick(View view) {
        reset();
        int id = view.getId();
        if (id == R.id.fl_month_layout) {
            chooseTime = 2;

            payCount = monthCount;
            f_month.setSelected(true);
            b_month.setSelected(true);
            t_month.setSelected(true);
            v_month.setSelected(true);
        } else if (id == R.id.fl_season_layout) {
            chooseTime = 3;

            payCount = seasonCount;
            f_season.setSelected(true);
            b_season.setSelected(true);
            t_season.setSelected(true);
            v_season.setSelected(true);
        } else if (id == R.id.fl_year_layout) {
            chooseTime = 4;

            payCount = yearCount;
            f_year.setSelected(true);
            b_year.setSelected(true);
            t_year.setSelected(true);
            v_year.setSelected(true);
        }


        pay();
    }

    /**
     * Clears the selected state on all twelve tile views.
     */
    void reset() {
        f_month.setSelected(false);
        b_month.setSelected(false);
        t_month.setSelected(false);
        v_month.setSelected(false);
        f_season.setSelected(false);
        b_season.setSelected(false);
        t_season.setSelected(false);
        v_season.setSelected(false);
        f_year.setSelected(false);
        b_year.setSelected(false);
        t_year.setSelected(false);
        v_year.setSelected(false);
    }

    /**
     * Sends chooseTime as a string with the fixed amount shown. Success saves the duration, marks
     * the user as VIP, sets RESULT_OK, finishes and broadcasts pay=true under ThisVipActivity's
     * action string. Failure broadcasts pay=false and shows the message.
     */
    void pay() {
        AliPayCommonConfig.sharedCommonConfig.pay(chooseTime + "", .01, this, new PayCallBack() {


            @Override
            public void paySuccess() {
                VipUtilsNew.keepVipDuration(chooseTime);
                VipUtilsNew.setUserVip(chooseTime);
                Toast.makeText(ThisVipActivityOld.this, "支付成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                ThisVipActivityOld.this.finish();
                Intent intent = new Intent("com.huawei.android.hms.agent.pay.activity.ThisVipActivity");
                intent.putExtra("pay", true);
                sendBroadcast(intent);
            }

            @Override
            public void payFailure(String message) {
                Intent intent = new Intent("com.huawei.android.hms.agent.pay.activity.ThisVipActivity");
                intent.putExtra("pay", false);
                sendBroadcast(intent);
                Toast.makeText(ThisVipActivityOld.this, "支付失败" + message, Toast.LENGTH_SHORT).show();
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
     * Opens the description screen for information only; no result is requested and no payment
     * follows.
     */
    public void buyTip(View view) {
        Intent intent = new Intent(this, PurchaseDescriptionActivity.class);
        startActivity(intent);
    }
}
