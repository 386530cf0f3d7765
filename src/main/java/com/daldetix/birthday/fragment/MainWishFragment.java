/*
 * Hosts two tabs over a NoScrollViewPager: the first page lists wishes whose IsWish flag is false,
 * the second those where it is true. initData binds the views and click listeners, and startLoad
 * then builds the tab titles, the two child pages and the adapter, so startLoad needs initData to
 * have run first. The add icon opens AddXinYuanActivity. The vip icon opens ThisVipActivity for a
 * result, and a successful return hides the host activity's banner.
 */
package com.daldetix.birthday.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.FragmentAdapter;
import com.daldetix.birthday.ui.AddXinYuanActivity;
import com.daldetix.birthday.ui.NMainActivity;
import com.daldetix.birthday.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainWishFragment extends BaseFragment implements View.OnClickListener {

    private String[] mTitles;
    private List<Fragment> fragmentList;
    private NoWishFragment noWishFragment;
    private WishFragment wishFragment;
    private FragmentAdapter fragmentAdapter;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private ImageView fanhui;
    private ImageView add;

    @Override
    protected int setContentView() {
        return R.layout.activity_xin_yuan;
    }

    @Override
    protected void startLoad() {
        // Titles pair with pages by index, so weiruyuan names the first page, noWishFragment, and
        // the two orders must stay matched.
        mTitles=new String[]{getResources().getString(R.string.weiruyuan),getResources().getString(R.string.yiruyuan)};
        fragmentList=new ArrayList<>();
        //设置选中（底下线条）的颜色
        tabLayout.setSelectedTabIndicatorColor(Color.BLACK);
        //设置Tab标题的颜色
        tabLayout.setTabTextColors(Color.GRAY,Color.BLACK);
        wishFragment=new WishFragment();
        noWishFragment=new NoWishFragment();
        fragmentList.add(noWishFragment);
        fragmentList.add(wishFragment);

        // The child fragment manager owns the pages, since they live inside this fragment rather
        // than directly in the activity.
        fragmentAdapter=new FragmentAdapter(getChildFragmentManager(),fragmentList,mTitles);
        setData();
    }

    @Override
    protected void initData() {
        fanhui= (ImageView) findViewById(R.id.fanhui);
        add= (ImageView) findViewById(R.id.add);
        tabLayout= (TabLayout) findViewById(R.id.tablayout);
        viewPager= (NoScrollViewPager) findViewById(R.id.viewpager);
        ImageView vip= (ImageView) findViewById(R.id.vip);
        add.setOnClickListener(this);
        vip.setOnClickListener(this);
    }

    private void setData(){
        viewPager.setAdapter(fragmentAdapter);
        // The tabs are built from the pager's adapter, so the adapter has to be set before this
        // call.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
      switch (view.getId()){
          case R.id.add:
              Intent intent=new Intent(getActivity(),AddXinYuanActivity.class);
              startActivity(intent);
              break;
          case R.id.vip:
              // Request code 0 is the one onActivityResult checks.
              startActivityForResult(new Intent(getActivity(), ThisVipActivity.class), 0);
              break;
      }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode==0 && resultCode== Activity.RESULT_OK){
            // Requires the host to be NMainActivity; the banner is hidden only when its container
            // exists.
            if (((NMainActivity)getActivity()).bannerViewContainer!=null){
                ((NMainActivity)getActivity()).bannerViewContainer.setVisibility(View.GONE);
            }
        }
    }
}
