/*
 * Shows the stored Thing records in a RecyclerView through ThingAdapter, and lets the user toggle
 * or delete them or add new ones. initView sets up the list and calls initData. On the first open,
 * tracked by the firstIn flag in the "config" preferences, initData seeds a fixed set of Things;
 * on later opens it loads every stored Thing with the highest id first. Adding depends on
 * VipUtilsNew.getVipState(): state 1 opens AddOrEditThingActivity for a result, and any other
 * state shows a popup that offers ThisVipActivity. onActivityResult reloads the list or hides the
 * banner according to the request and result codes.
 */
package com.daldetix.birthday.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.ThingAdapter;
import com.daldetix.birthday.litepal.Thing;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyDingzhiActivity extends NBaseActivity implements View.OnClickListener, ThingAdapter.OnItemClickListener,ThingAdapter.OnItemDeleteListener {

    ImageView iv_add;
    RecyclerView rv_thing;
    private List<Thing> datas;
    ThingAdapter  thingAdapter;
    ViewGroup  bannerViewContainer;

    @Override
    View getPopView() {
        return iv_add;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ding_zhi);
        initView();
    }



    private void initView() {
        iv_add=(ImageView)findViewById(R.id.iv_add);
        ImageView close=(ImageView)findViewById(R.id.close);
        rv_thing=(RecyclerView) findViewById(R.id.rv_thing);
        rv_thing.setItemAnimator(new DefaultItemAnimator());
        rv_thing.setLayoutManager(new LinearLayoutManager(this));
        initData();
        iv_add.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    private void initData() {
        SharedPreferences sp=getSharedPreferences("config", Context.MODE_PRIVATE);
        // The default of true means a device with no stored flag is treated as a first open.
        boolean firstIn=sp.getBoolean("firstIn",true);
        if(firstIn)
        {
            // The flag is cleared before the seed rows are saved, so the rows are inserted only on
            // the first open.
            sp.edit().putBoolean("firstIn",false).commit();
            datas=new ArrayList<Thing>();
            datas.add(new Thing(getResources().getString(R.string.chifan),3,0,false));
            datas.add(new Thing(getResources().getString(R.string.zuoai),2,1,false));
            datas.add(new Thing(getResources().getString(R.string.shuijiao),1,0,false));
            datas.add(new Thing(getResources().getString(R.string.duguozhoumo),1,1,false));
            datas.add(new Thing(getResources().getString(R.string.xiangshouchangjia),1,2,false));
            datas.add(new Thing(getResources().getString(R.string.xizao),1,0,false));
            datas.add(new Thing(getResources().getString(R.string.shangcesuo),2,0,false));
            datas.add(new Thing(getResources().getString(R.string.lvxing),1,2,false));
            datas.add(new Thing(getResources().getString(R.string.dayouxi),2,0,false));
            datas.add(new Thing(getResources().getString(R.string.kandianying),1,1,false));
            datas.add(new Thing(getResources().getString(R.string.zuofan),3,0,false));
            datas.add(new Thing(getResources().getString(R.string.xieriji),1,0,false));
            // The seeded list keeps its insertion order in this session, while later loads are
            // ordered by id, highest first.
            DataSupport.saveAll(datas);
        }else{
            datas= DataSupport.order("id desc").find(Thing.class);
        }
        thingAdapter=new ThingAdapter(datas);
        thingAdapter.setOnItemClickListener(this);
        thingAdapter.setOnItemDeleteListener(this);
        rv_thing.setAdapter(thingAdapter);
    }
    @Override
    protected ViewGroup getBannerViewContainer() {
        if (bannerViewContainer == null) {
            bannerViewContainer = (ViewGroup) findViewById(R.id.bainner);
        }
        // When the VIP state is 1, the banner is hidden each time the container is requested.
        if(VipUtilsNew.getVipState() == 1) {
            bannerViewContainer.setVisibility(View.GONE);
        }
        return bannerViewContainer;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.close:
                finish();
                break;
            case R.id.iv_add:
                // Only VIP state 1 goes straight to the editor, with request code 10; any other
                // state shows the popup instead.
                if(VipUtilsNew.getVipState() == 1) {
                    startActivityForResult(new Intent(this, AddOrEditThingActivity.class), 10);
                }else{
                    showComment();
                }
                break;
            // The two popup buttons send their clicks to this same onClick, and each records an
            // analytics event.
            case R.id.pop_tv_comment:
                commentPop.dismiss();
                StatService.onEvent(this,"life_clock_001","[请填写事件标签名]",1);
                break;
            case R.id.pop_tv_fuc:
                StatService.onEvent(this,"life_clock_002","[请填写事件标签名]",1);
                // Request code 0 is the one onActivityResult checks for RESULT_OK before hiding
                // the banner.
                startActivityForResult(new Intent(this, ThisVipActivity.class),0);
                commentPop.dismiss();
                break;
        }

    }

    @Override
    public void click(int position) {
        // Flips the selection of the row at position, refreshes the list, and then saves that
        // Thing through LitePal.
        Thing thing=thingAdapter.getmDatas().get(position);
        thing.setSelected(!thing.isSelected());
        thingAdapter.notifyDataSetChanged();
        thing.save();
    }

    @Override
    public void delete(int position) {
        // The row's id is read before it is removed from the list, so the database delete and the
        // list removal apply to the same Thing.
        DataSupport.delete(Thing.class,thingAdapter.getmDatas().get(position).getId());
        thingAdapter.getmDatas().remove(position);
        thingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request/result pair, 10/100 or 20/200, reloads every Thing with the highest id
        // first and gives the new list to the adapter.
        if(requestCode==10&&resultCode==100)
        {
            datas=DataSupport.order("id desc").find(Thing.class);
            thingAdapter.setmDatas(datas);
            thingAdapter.notifyDataSetChanged();
        }
        if(requestCode==20&&resultCode==200)
        {
            datas=DataSupport.order("id desc").find(Thing.class);
            thingAdapter.setmDatas(datas);
            thingAdapter.notifyDataSetChanged();
        }
        // When ThisVipActivity returns RESULT_OK, the banner is hidden, if it has already been
        // looked up.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            if(bannerViewContainer!=null) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }
    }
    private PopupWindow commentPop;
    private void showComment() {
        // The popup is built once and reused; later calls only dim the window and show it again.
        if(commentPop==null){
            View commentView = LayoutInflater.from(this).inflate(R.layout.pop_vip,null);
            commentPop = new PopupWindow(commentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            TextView pop_tv_comment = (TextView) commentView.findViewById(R.id.pop_tv_comment);
            TextView pop_tv_fuc = (TextView) commentView.findViewById(R.id.pop_tv_fuc);
            TextView pop_des=(TextView) commentView.findViewById(R.id.pop_des);
            String kaitong=getResources().getString(R.string.kaitong);
            String jikexiangshou=getResources().getString(R.string.jikexiangshou);
            String xianshijiangjia=getResources().getString(R.string.xianshijiangjia);
            // The HTML puts the part in parentheses in a coloured font, which Html.fromHtml
            // renders on pop_des.
            String str=kaitong+"VIP<font color='#fc3673'>("+xianshijiangjia+")</font>，"+jikexiangshou+":";
            pop_des.setText(Html.fromHtml(str));
            pop_tv_comment.setOnClickListener(this);
            pop_tv_fuc.setOnClickListener(this);
            commentPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {//弹框回退后背景透明度恢复
                    Window window = getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    // Restores full opacity, undoing the dimming applied each time the popup is
                    // shown.
                    wl.alpha = 1f;
                    window.setAttributes(wl);
                }
            });
            commentPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//如果没有这句话，弹框无法点击以外地方或回退消失
        }
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Dims the activity window to 0.7 alpha while the popup is on screen.
        wl.alpha = 0.7f;
        window.setAttributes(wl);
        commentPop.showAtLocation(iv_add, Gravity.CENTER, 0, 0);
    }
}
