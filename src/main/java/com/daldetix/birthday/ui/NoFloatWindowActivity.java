/*
 * Help screen. initUI fills a RecyclerView with a QuestionsAdapter in a vertical
 * LinearLayoutManager and wires the back icon, the only view given this click listener, to finish.
 * The ad container ll_lib is found lazily and made visible whenever any of the three ad types
 * opens. onResume hides it again when getVipState returns 1. clickQQ offers the same contact
 * action as the main screen's drawer.
 */
package com.daldetix.birthday.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.cysano.common.ad.adapter.BannerViewAdapter;
import com.cysano.common.ad.adapter.InterstitialAdapter;
import com.cysano.common.ad.adapter.NativeAdViewAdapter;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.QuestionsAdapter;
import com.netpower.rb_common.Instrument.JumpContactOperation;

/**
 * 帮助界面
 */
public class NoFloatWindowActivity extends NBaseActivity implements View.OnClickListener {

    ImageView iv_back;

    /**
     * The back icon anchors the inherited charge popup; it stays null until initUI runs.
     */
    @Override
    View getPopView() {
        return iv_back;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initUI();
    }

    private void initUI() {
        iv_back = findViewById(R.id.iv_back);
        RecyclerView rv_questions = findViewById(R.id.rv_questions);
        QuestionsAdapter questionsAdapter = new QuestionsAdapter();
        rv_questions.setLayoutManager(new LinearLayoutManager(this));
        rv_questions.setAdapter(questionsAdapter);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Found once and cached for the ad callbacks and for onResume.
        if (ll_lib == null) {
            ll_lib = (LinearLayout) findViewById(R.id.ll_lib);
        }
        return ll_lib;
    }

    private LinearLayout ll_lib;

    /**
     * Each of the three ad callbacks makes the container visible after the base class has handled
     * the event.
     */
    @Override
    public void onAdOpened(BannerViewAdapter adapter) {
        super.onAdOpened(adapter);
        ll_lib.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdOpened(InterstitialAdapter adapter) {
        super.onAdOpened(adapter);
        ll_lib.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdOpened(NativeAdViewAdapter adapter) {
        super.onAdOpened(adapter);
        ll_lib.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State 1 hides the container each time the screen resumes. The null check covers a
        // container that has not been looked up yet.
        if (VipUtilsNew.getVipState() == 1) {
            if (ll_lib != null) {
                ll_lib.setVisibility(View.GONE);
            }
        }
    }

    public void clickQQ(View v) {
        // Shows a toast when installQQ reports false; otherwise it opens the fixed contact id
        // through jumpQQ.
        boolean isQQ = JumpContactOperation.installQQ(this);
        if (!isQQ) {
            Toast.makeText(this, "您没有安装QQ", Toast.LENGTH_SHORT).show();
        } else {
            JumpContactOperation operation = new JumpContactOperation(this);
            operation.jumpQQ("123456789");
        }
    }
}
