/*
 * Fixed screen that sets its layout and status-bar styling, and hides the banner container
 * whenever the VIP state is 1.
 */
package com.daldetix.birthday.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.cysano.common.base.BaseActivity;
import com.daldetix.birthday.R;

public class TipActivity extends BaseActivity {
    ViewGroup bannerViewContainer;

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached; the null check below lets a layout without this view pass
        // through.
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        if (bannerViewContainer != null) {
            if (VipUtilsNew.getVipState() == 1) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }
        return bannerViewContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        ImmersionBar.with(this).init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so a purchase made on another screen hides the banner on
        // return. It does nothing until getBannerViewContainer has cached the view.
        if (VipUtilsNew.getVipState() == 1) {
            if (bannerViewContainer != null) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }

    }
}
