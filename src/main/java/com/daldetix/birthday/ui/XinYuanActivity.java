/*
 * Hosts the wish list screen: a TabLayout tied to a NoScrollViewPager with two pages. The "未如愿"
 * title is paired with NoWishFragment and the "已如愿" title with WishFragment. onCreate finds the
 * views and builds the fragments and adapter, then styles the status bar, attaches the adapter to
 * the pager and tabs, and sets listeners. The add icon opens AddXinYuanActivity and the back icon
 * closes the screen. The banner is hidden on resume for VIP state 1.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.FragmentAdapter;
import com.daldetix.birthday.fragment.NoWishFragment;
import com.daldetix.birthday.fragment.WishFragment;
import com.daldetix.birthday.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class XinYuanActivity extends NBaseActivity implements View.OnClickListener{
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    private String[] mTitles;
    private FragmentAdapter fragmentAdapter;
    private List<Fragment> fragmentList;
    private ImageView fanhui, add;

    private WishFragment wishFragment;
    private NoWishFragment noWishFragment;
    ViewGroup bannerViewContainer;
    @Override
    View getPopView() {
        return fanhui;
    }

    /**
     * Unlike the detail screens, this lookup does not check VIP state. Only onResume hides the
     * banner, and only after this method has filled the field.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        return bannerViewContainer;
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏title
        setContentView(R.layout.activity_xin_yuan_);
        initView();

        // Needs tabLayout from initView. setData in turn needs the fragmentAdapter built here.
        initData();

        ImmersionBar.with(this).init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();

        setData();
        setListener();

    }

    private void initData() {
        // Titles are given in the same position order as fragmentList, so index 0 pairs "未如愿" with
        // NoWishFragment and index 1 pairs "已如愿" with WishFragment.
        mTitles = new String[]{"未如愿", "已如愿"};

        fragmentList = new ArrayList<>();
        tabLayout.setSelectedTabIndicatorColor(Color.BLACK);//设置tab下方的指示器的颜色
        tabLayout.setTabTextColors(Color.GRAY, Color.BLACK);

        wishFragment = new WishFragment();
        noWishFragment = new NoWishFragment();
        fragmentList.add(noWishFragment);
        fragmentList.add(wishFragment);

        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, mTitles);
    }

    private void setListener() {
        fanhui.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    private void initView() {
        fanhui = (ImageView) findViewById(R.id.fanhui);
        add = (ImageView) findViewById(R.id.add);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
    }

    private void setData() {
        viewPager.setAdapter(fragmentAdapter);
        // Builds the tabs from the pager's adapter, so it must run after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                // Starts the editor with no "Wish" extra, unlike the detail screens' edit action,
                // which passes the wish as JSON.
                Intent intent = new Intent(this, AddXinYuanActivity.class);
                startActivity(intent);
                break;


            case R.id.fanhui:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        // Hides the banner for VIP state 1 if getBannerViewContainer has already cached it.
        super.onResume();
        if (VipUtilsNew.getVipState()==1){
            if (bannerViewContainer!=null){
                bannerViewContainer.setVisibility(View.GONE);
            }

        }
    }
}
