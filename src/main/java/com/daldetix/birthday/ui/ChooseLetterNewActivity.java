/*
 * Shows the letter backgrounds from MyApplication.letters_big, from index 29 onward, as cover-flow
 * pages, so page p stands for letters_big index p + 29. The first three pages are free; on the
 * others a lock icon shows unless VipUtilsNew reports state 1. Confirming a free page, or any page
 * as a VIP, returns the letters_big index under "index" with result code 10. A non-VIP confirming
 * a locked page is sent to ThisVipActivity, and a RESULT_OK from there finishes with the page
 * selected at that time.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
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

public class ChooseLetterNewActivity extends NBaseActivity implements View.OnClickListener {
    private CoverFlowViewPager vp_theme;
    private TextView tv_des;
    /**
     * Page index within the pager, not a letters_big index; finishWithChoice adds 29 to it.
     */
    private int choosePosition = 0;

    @Override
    View getPopView() {
        return tv_des;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    /**
     * The item layout depends on the letters_big index: 32 to 41 use type2, 42 to 51 type3, 52 to
     * 56 type4, and the rest the default layout. For example, index 45 is page 16 with the type3
     * layout.
     */
    private void initVp() {
        List<View> list = new ArrayList<>();
        int vipState = VipUtilsNew.getVipState();
        for (int i = 29; i < MyApplication.letters_big.size(); i++) {
            View view;
            if (i >= 32 && i <= 41) {//2样式
                view = LayoutInflater.from(this).inflate(R.layout.item_letter_new_type2, null, false);
            } else if (i >= 42 && i <= 51) {
                view = LayoutInflater.from(this).inflate(R.layout.item_letter_new_type3, null, false);
            } else if (i >= 52 && i <= 56) {
                view = LayoutInflater.from(this).inflate(R.layout.item_letter_new_type4, null, false);
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.item_letter_new, null, false);
            }
            ImageView iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
            ImageView iv_suo = (ImageView) view.findViewById(R.id.iv_suo);
            // Indices 29, 30 and 31 (pages 0 to 2) never show a lock.
            if (i != 29 && i != 30 && i != 31) {//会员样式
                if (vipState == 1) {
                    iv_suo.setVisibility(View.GONE);
                } else {
                    iv_suo.setVisibility(View.VISIBLE);
                }
            } else {//默认样式
                iv_suo.setVisibility(View.GONE);
            }
            //index是从第30个开始的
            Glide.with(this).load(MyApplication.letters_big.get(i)).into(iv_bg);
            // Tapping a preview image counts the same as pressing the finish button.
            iv_bg.setOnClickListener(this);
            list.add(view);
        }
        vp_theme.setViewList(list);
        vp_theme.setOnPageSelectedListener(new OnPageSelectListener() {
            @Override
            public void select(int position) {
                choosePosition = position;
                // The label follows the same free range of pages 0 to 2 that onClick checks.
                if (position == 0||position == 1||position == 2) {
                    tv_des.setText("默认背景");
                }else{
                    tv_des.setText("会员背景");
                }
            }
        });
        // The caller sends the current letters_big index under "index"; an index below 29 starts
        // on page 0.
        int selectPosition = Math.max(0, getIntent().getIntExtra("index", 0) - 29);
        vp_theme.select(selectPosition);
        // select goes to the pager's own listener logic and setCurrentItem moves the pager; if the
        // first does not fire the page listener, choosePosition stays 0.
        vp_theme.setCurrentItem(selectPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_bg:
            case R.id.tv_finish:
                if (choosePosition == 0||choosePosition == 1|| choosePosition == 2){
                    finishWithChoice();
                }else{
                    int vipState = VipUtilsNew.getVipState();
                    if (vipState == 1) {
                        finishWithChoice();
                    } else {
                        startActivityForResult(new Intent(this, ThisVipActivity.class), 100);
                    }
                }
                break;
            // Finishes with the current page without the VIP check.
            case R.id.ll_type:
                finishWithChoice();
                break;
        }
    }

    /**
     * Page 0 returns index 29 and page 5 returns 34. The launching intent is reused as the result
     * data.
     */
    private void finishWithChoice(){
        Intent intent = getIntent();
        intent.putExtra("index",choosePosition+29);
        setResult(10, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 marks the return from the VIP page; any other result leaves this screen
        // open.
        if (requestCode == 100 && resultCode == RESULT_OK) {
                finishWithChoice();
        }
    }
}
