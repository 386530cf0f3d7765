/*
 * Offers four letter styles as cover-flow pages, each previewed with the first letters_big image
 * of its range: page 0 uses index 29 with the default layout, and pages 1 to 3 use 32, 42 and 52
 * with the type2 to type4 layouts. Only page 0 is free; the other pages show a lock unless
 * VipUtilsNew reports state 1. The caller's "index" extra is a 1-based style number held as a
 * string, and the result gives the chosen page back in the same form with result code 10. A
 * non-VIP confirming a locked page is sent to ThisVipActivity, and a RESULT_OK from there finishes
 * with the page selected at that time.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;
import com.daldetix.birthday.interf.OnPageSelectListener;
import com.daldetix.birthday.view.CoverFlowViewPager;

import java.util.ArrayList;
import java.util.List;

public class ChooseLetterTypeActivity extends NBaseActivity implements View.OnClickListener {
    /**
     * Looked up lazily in getBannerViewContainer, and hidden there whenever VipUtilsNew reports
     * state 1.
     */
    ViewGroup bannerViewContainer;
    private CoverFlowViewPager vp_theme;
    private TextView tv_des;
    /**
     * A 0-based page index; both the incoming and the outgoing "index" are this value plus one.
     */
    private int choosePosition = 0;

    @Override
    View getPopView() {
        return tv_des;
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        if (VipUtilsNew.getVipState() == 1) {
            bannerViewContainer.setVisibility(View.GONE);
        }

        return bannerViewContainer;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout of ChooseLetterNewActivity, so the view ids in onClick are the same as
        // there.
        setContentView(R.layout.activity_choose_letter_new);
        ImmersionBar.with(this)
                .init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_des = (TextView) findViewById(R.id.tv_des);
        vp_theme = (CoverFlowViewPager) findViewById(R.id.vp_theme);

        initVp();

        back.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
    }

    private void initVp() {
        List<View> list = new ArrayList<>();
        int vipState = VipUtilsNew.getVipState();
        // Each pass adds exactly one page, so list position i matches loop index i and page i in
        // the pager.
        for (int i = 0; i < 4; i++) {
            //获取View
            if (i == 1) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_letter_new_type2, null, false);
                ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
                Glide.with(this).load(MyApplication.letters_big.get(32)).into(iv_bg);
                iv_bg.setOnClickListener(this);
                ImageView iv_suo = (ImageView) view.findViewById(R.id.iv_suo);
                if (vipState == 1) {
                    iv_suo.setVisibility(View.GONE);
                } else {
                    iv_suo.setVisibility(View.VISIBLE);
                }
                list.add(view);
            } else if (i == 2) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_letter_new_type3, null, false);
                ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
                Glide.with(this).load(MyApplication.letters_big.get(42)).into(iv_bg);
                iv_bg.setOnClickListener(this);
                ImageView iv_suo = (ImageView) view.findViewById(R.id.iv_suo);
                if (vipState == 1) {
                    iv_suo.setVisibility(View.GONE);
                } else {
                    iv_suo.setVisibility(View.VISIBLE);
                }
                list.add(view);
            } else if (i == 3) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_letter_new_type4, null, false);
                ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
                Glide.with(this).load(MyApplication.letters_big.get(52)).into(iv_bg);
                iv_bg.setOnClickListener(this);
                ImageView iv_suo = (ImageView) view.findViewById(R.id.iv_suo);
                if (vipState == 1) {
                    iv_suo.setVisibility(View.GONE);
                } else {
                    iv_suo.setVisibility(View.VISIBLE);
                }
                list.add(view);
            } else if (i == 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_letter_new, null, false);
                ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
                Glide.with(this).load(MyApplication.letters_big.get(29)).into(iv_bg);
                iv_bg.setOnClickListener(this);
                ImageView iv_suo = (ImageView) view.findViewById(R.id.iv_suo);
                iv_suo.setVisibility(View.GONE);
                list.add(view);
            }
        }
        vp_theme.setViewList(list);
        vp_theme.setOnPageSelectedListener(new OnPageSelectListener() {
            @Override
            public void select(int position) {
                choosePosition = position;
                // Only page 0 is called the default style, matching the single free page in
                // onClick.
                if (position == 0) {
                    tv_des.setText("默认样式");
                } else {
                    tv_des.setText("会员样式");
                }
            }
        });


        // A missing or empty extra starts on page 0; otherwise the string is parsed, so "3"
        // selects page 2, the type3 style previewed with letters_big index 42.
        String indexStr = getIntent().getStringExtra("index");//花样index
        if (indexStr == null || "".equals(indexStr)) {
            choosePosition = 0;
            vp_theme.select(0);
        } else {
            choosePosition = Integer.parseInt(indexStr)-1;
            // choosePosition is set directly here because select may not fire the page listener.
            vp_theme.select(choosePosition);

            vp_theme.setCurrentItem(choosePosition);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // A tap on a preview image or on the finish button is treated the same way; only page
            // 0 skips the VIP check.
            case R.id.iv_bg:
            case R.id.tv_finish:
                if (choosePosition == 0) {
                    finishWithChoice();
                }else {
                    int vipState = VipUtilsNew.getVipState();
                    if (vipState == 1) {
                        finishWithChoice();
                    } else {
                        startActivityForResult(new Intent(this, ThisVipActivity.class), 100);
                    }
                }
                break;
            case R.id.ll_type:
                finishWithChoice();
                break;
        }
    }

    /**
     * The result is a string, not an int: page 2 returns "3", in the same 1-based form the caller
     * sent.
     */
    private void finishWithChoice(){
        Intent intent = getIntent();
        intent.putExtra("index", ""+(choosePosition+1));
        setResult(10, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the VIP page started from onClick; after a successful purchase the
        // page selected at that time is returned.
        if (requestCode == 100 && resultCode == RESULT_OK) {
                finishWithChoice();
        }
    }
}
