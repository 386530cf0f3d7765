/*
 * Shows the activity_wish_detail_new_type2 layout, the same one WishDetailType2Activity uses,
 * without binding any wish data: onCreate inflates it, styles the status bar and finds the title
 * bar that getPopView returns. The banner container is found lazily and made invisible for VIP
 * state 1.
 */
package com.daldetix.birthday.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.R;

public class WishDetailNewType2Activity extends NBaseActivity {


    ViewGroup bannerViewContainer;
    @Override
    View getPopView() {
        // Returns null until onCreate has looked up title.
        return title;
    }
    RelativeLayout title;
    @Override
    protected ViewGroup getBannerViewContainer() {
        if(bannerViewContainer==null){
            bannerViewContainer=(ViewGroup)findViewById(R.id.bainner);
        }
        // INVISIBLE keeps the banner's space in the layout, whereas the Type2 wish detail uses
        // GONE.
        if(VipUtilsNew.getVipState()==1){
            bannerViewContainer.setVisibility(View.INVISIBLE);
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
        setContentView(R.layout.activity_wish_detail_new_type2);

        ImmersionBar.with(this).init();   //初始化，全部参数使用默认值
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).init();//重新指定状态栏字体为深色
        title=(RelativeLayout)findViewById(R.id.title);
    }

    // The layout's android:onClick taps; this screen gives them no action.
    public void onClick(View v){
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the banner again on return only when getBannerViewContainer has already cached it.
        if(VipUtilsNew.getVipState()==1){
            if(bannerViewContainer!=null){
                bannerViewContainer.setVisibility(View.INVISIBLE);
            }
        }

    }
}
