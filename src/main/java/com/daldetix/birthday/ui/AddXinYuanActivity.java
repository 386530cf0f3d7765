/*
 * Creates a new Wish, or edits one passed in as JSON under the "Wish" extra, and stores it through
 * greenDAO's WishDao. The user fills in the content, a name and a target date from a bottom date
 * picker. The style and background are chosen in other activities, whose results update the shared
 * fields type and index in onActivityResult. A Wish keeps its creation day plus wishTime, the
 * number of days from that day to the target, as a string. A new wish is counted from today and
 * inserted; an edit is counted from the stored createTime, updated, and announced by a broadcast.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.MyApplication.MyApplication;
import com.daldetix.birthday.R;
import com.daldetix.birthday.bean.CardBean;
import com.daldetix.birthday.bean.Wish;
import com.daldetix.birthday.bean.WishDao;
import com.daldetix.birthday.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddXinYuanActivity extends NBaseActivity implements View.OnClickListener {
    @Override
    View getPopView() {
        // Hands the back button to the base class as its pop view.
        return fanhui;
    }

    private EditText et_name , content;
    private TextView wish_time, add,text_num ,bg_choose,bg_choose_;
    private ImageView fanhui;
    /**
     * Non-null means edit mode; the add button then updates this object instead of calling
     * saveWish.
     */
    private Wish wish;
    private ArrayList<CardBean> cardItem = new ArrayList<>();
    private RelativeLayout  fl_bg ;
    /**
     * type "1" is the default style, and any other value is shown with the member labels. index is
     * the background index stored in bg_index.
     */
    private String type ="1";
    private int index =0 ;
    ViewGroup   bannerViewContainer ;
    @Override
    protected ViewGroup getBannerViewContainer() {
        // Same lazy lookup as elsewhere: cached once, and hidden when the VIP state is 1.
        if (bannerViewContainer==null){
            bannerViewContainer = findViewById(R.id.bainner) ;
        }
        int vipState = VipUtilsNew.getVipState();
        if (vipState==1){
            bannerViewContainer.setVisibility(View.GONE);
        }
        return bannerViewContainer;
    }
    /**
     * 底部 选择时间
     */
    private TimePickerView pvCustomLunar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_xin_yuan);
        // initView must run first because initData, initLunarPicker and setListener all use the
        // views it looks up.
        initView();
        initData();
        initLunarPicker();
        setListener() ;
    }

    private void setListener() {
        wish_time.setOnClickListener(this);
        add.setOnClickListener(this);
        fanhui.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume so the banner hides if the VIP state changed while away.
        // The null check covers a banner that was never looked up.
        if (VipUtilsNew.getVipState()==1){
            if (bannerViewContainer != null) {
                bannerViewContainer.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {

        fanhui = findViewById(R.id.fanhui);
        wish_time = findViewById(R.id.wish_time);
        add = findViewById(R.id.add);
        text_num = findViewById(R.id.text_num);
        content = findViewById(R.id.content);
        et_name = findViewById(R.id.et_name);
        bg_choose = findViewById(R.id.bg_choose);
        bg_choose_ = findViewById(R.id.bg_choose_);
        LinearLayout ll_bg_choose  = findViewById(R.id.ll_bg_choose) ;
        LinearLayout ll_bg_choose_  = findViewById(R.id.ll_bg_choose_) ;

        fl_bg = findViewById(R.id.fl_bg);

        ll_bg_choose.setOnClickListener(this);
        ll_bg_choose_.setOnClickListener(this);

        // Tapping the content field opens the wish list instead of editing text directly.
        content.setOnClickListener(this);
    }
    private void initData() {
        String wishJson = getIntent().getStringExtra("Wish");
        // Gson returns null for a null string, so a missing extra leaves wish null and the screen
        // stays in add mode.
        wish = new Gson().fromJson(wishJson, Wish.class);//转换
        if (wish != null) {
            content.setText(wish.getContent().toString());
            // Counter shown as length/20, for example "8/20".
            text_num.setText(wish.getContent().length() + "/20");
            et_name.setText(wish.getWriter_name() == null ? "" : wish.getWriter_name());
            et_name.setSelection(et_name.getText().length());
            // Rebuilds the target date from the creation day plus the stored day count, the
            // reverse of what is saved.
            wish_time.setText(DateUtils.getNewDate(wish.getCreateTime(), Integer.parseInt(wish.getWishTime())));// 创建时间加x天
            // A null or empty bg_index keeps index at 0.
            if (wish.getBg_index() != null && !"".equals(wish.getBg_index()))
                index = Integer.parseInt(wish.getBg_index());
            type = wish.getBg_type();
            // A null, empty or "1" style is normalised to "1" with the default labels; any other
            // value gets the member labels.
            if (type == null || "".equals(type)||"1".equals(type)) {
                type = "1";
                bg_choose.setText("默认样式");
                bg_choose_.setText("默认背景");
            }else{
                bg_choose.setText("会员样式");
                bg_choose_.setText("会员背景");
            }

        } else {
            // In add mode only the style label is set; bg_choose_ keeps whatever text the layout
            // gives it.
            index =0 ;
            bg_choose.setText("默认样式");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add://添加心愿
                if (wish == null) {
                    saveWish();
                }else {
                    String wishText = content.getText().toString() ;
                    // The edit path repeats saveWish's checks, except that the day count is taken
                    // from the wish's stored createTime rather than today.
                    if (!"".equals(wishText)&&wishText!=null){
                        String endDate = wish_time.getText().toString();
                        // "点击设置" is the text wish_time shows before any date is picked, and it is
                        // matched literally.
                        if ("点击设置".equals(endDate)) {
                            Toast.makeText(this, "请设置心愿日期", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        long day = DateUtils.getDay(wish.getCreateTime(), endDate);
                        // Zero or negative means the target date is not after the start day, so
                        // the edit is rejected.
                        if (day <= 0) {
                            Toast.makeText(this, "请设置正确的心愿实现日期", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The name is checked after trimming, but the untrimmed text is what gets
                        // stored.
                        String trimmedName = et_name.getText().toString().trim();
                        if("".equals(trimmedName)||trimmedName==null){
                            Toast.makeText(this, "请输入你的名字", Toast.LENGTH_SHORT).show();
                            break ;
                        }
                        wish.setContent(content.getText().toString());
                        String name = et_name.getText().toString();
                        if (name != null && !"".equals(name)) {
                            wish.setWriter_name(name);
                        } else {
                            wish.setWriter_name("");
                        }
                        wish.setWishTime(day + "");
                        wish.setBg_index(""+index);
                        wish.setBg_type(type);
                        // Editing always resets the wish to not yet fulfilled.
                        wish.setIsWish(false);
                        MyApplication.daoSession.getWishDao().update(wish);
                        Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
                        // Sends a broadcast with this action so any receiver registered for it can
                        // refresh after the edit.
                        sendBroadcast(new Intent("com.daldetix.birthday.ui.WishDetailActivity"));
                        finish();
                    }else{
                        Toast.makeText(this,"请输入心愿",Toast.LENGTH_SHORT).show() ;
                    }
                }
                break;
            case R.id.fanhui://返回
                finish();
                break;
            case R.id.content://选择心愿
                // Request code 10 is shared with the background picker; onActivityResult tells
                // them apart by result code 100 versus 1000.
                Intent wishIntent =  new Intent(AddXinYuanActivity.this,XinYuanListActivity.class) ;
                wishIntent.putExtra("wish",content.getText().toString().trim());
                startActivityForResult(wishIntent,10);
                break;
            case R.id.wish_time:
                // 弹出 时间选择器
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                pvCustomLunar.show();
                break;
            case R.id.ll_bg_choose:// 选择 样式
                Intent intent= new Intent(this,ChooseLetterTypeActivity.class) ;
                // The current style goes out under "index", and the choice comes back under
                // "index" with result code 10.
                intent.putExtra("index",type) ;
                startActivityForResult(intent,0);
                break ;
            case R.id.ll_bg_choose_:
                Intent bgIntent= new Intent(this,ChooseLettersBgActivity.class) ;
                bgIntent.putExtra("type",type) ;
                startActivityForResult(bgIntent,10);
                break ;
        }

    }

    private void saveWish() {
        String wishText = content.getText().toString() ;
        if ("".equals(wishText)||wishText==null){
            Toast.makeText(this,"请输入心愿",Toast.LENGTH_SHORT).show() ;
            return ;
        }
        String endDate = wish_time.getText().toString();
        if ("点击设置".equals(endDate)) {
            Toast.makeText(this, "请设置心愿日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // Today uses the same yyyy-MM-dd pattern as getTime, so getDay compares two strings of one
        // format. The same string is stored as createTime and becomes the base for later edits.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String today = df.format(new Date());
        long day = DateUtils.getDay(today, endDate);
        if (day <= 0) {
            Toast.makeText(this, "请设置正确的心愿实现日期", Toast.LENGTH_SHORT).show();
            return;
        }
        String trimmedName = et_name.getText().toString().trim();
        if("".equals(trimmedName)||trimmedName==null){
            Toast.makeText(this, "请输入你的名字", Toast.LENGTH_SHORT).show();
            return ;
        }
        Wish wish = new Wish();
        WishDao wishDao = MyApplication.daoSession.getWishDao();
        wish.setContent(content.getText().toString());
        String name = et_name.getText().toString();
        if (name != null && !"".equals(name)) {
            wish.setWriter_name(name);
        } else {
            wish.setWriter_name("");
        }
        wish.setWishTime(day + "");
        wish.setCreateTime(today);
        wish.setIsWish(false);//是未实现的心愿
        wish.setBg_index(""+index);
        wish.setBg_type(type);
        // A new wish is only inserted and the screen closed; no result or broadcast is sent,
        // unlike the edit path.
        wishDao.insert(wish);
        finish();

    }

    @Override
    protected void onDestroy() {
        // Releases the ImmersionBar state for this activity before the base class tears down.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }

    /**
     * Formats a picked date as yyyy-MM-dd, the form getDay and the placeholder check expect.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A style result also resets the background index. "1" gives 29, "2" gives 32, "3" gives
        // 42 and "4" gives 52; any other value shows the member labels and leaves index unchanged.
        if (requestCode==0&&resultCode==10&&data!=null){
            type = data.getStringExtra("index") ;
            if("1".equals(type)){
                bg_choose.setText("默认样式");
                bg_choose_.setText("默认背景");
                index = 29 ;
            }else{
                bg_choose.setText("会员样式");
                bg_choose_.setText("会员背景");
                switch (type){
                   case "2":
                        index = 32 ;
                       break ;
                    case "3":
                        index = 42;
                        break ;
                    case "4":
                        index = 52 ;
                        break ;
                }

            }
        }
        // A background result sets index directly, defaulting to 0, and the label follows the
        // current style.
        if (requestCode==10&&resultCode==1000&&data!=null){// 返回 要设置图片
            index = data.getIntExtra("index",0) ;
            if ("1".equals(type))
                bg_choose_.setText("默认背景");
            else
                bg_choose_.setText("会员背景");
        }
        if (requestCode==10&&resultCode==100&&data!=null){// 返回 选中的心愿
            String chosenWish = data.getStringExtra("wish") ;
            // An empty or null choice leaves the content and counter untouched.
            if(!"".equals(chosenWish)&&chosenWish!=null){
                content.setText(chosenWish);
                text_num.setText(chosenWish.length()+"/20");
            }
        }
    }


    /**
     * 底部 选择时间*/

    private void initLunarPicker() {

        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // The picker opens on today and only allows dates between these two bounds.
        startDate.set(2018, Calendar.APRIL, 27);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2100, Calendar.DECEMBER, 28);
        pvCustomLunar = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Replaces the placeholder with the picked date, which the add button then
                // validates.
                wish_time.setText(getTime(date));
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_lunar_new, new CustomListener() {
                    @Override
                    public void customLayout(final View v) {
                        TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires onTimeSelect before dismissing, while cancel
                                // only dismisses, so wish_time stays unchanged.
                                pvCustomLunar.returnData();
                                pvCustomLunar.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomLunar.dismiss();
                            }
                        });
                        final CheckBox cb_lunar = (CheckBox) v.findViewById(R.id.cb_lunar);
                        cb_lunar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Flips the picker's own lunar flag instead of using isChecked,
                                // then reweights the columns: year 0.8, and the rest 1.0 when
                                // checked or 1.1 when not.
                                pvCustomLunar.setLunarCalendar(!pvCustomLunar.isLunarCalendar());
                                setTimePickerChildWeight(v, 0.8f, isChecked ? 1.0f : 1.1f);
                            }
                        });

                    }

                    // Treats child 0 of the timepicker as the year column and gives every later
                    // child the same weight. The children must carry LinearLayout params for the
                    // casts to hold.
                    private void setTimePickerChildWeight(View v, float yearWeight, float weight) {
                        ViewGroup timepicker = (ViewGroup) v.findViewById(R.id.timepicker);
                        View year = timepicker.getChildAt(0);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) year.getLayoutParams();
                        lp.weight = yearWeight;
                        year.setLayoutParams(lp);
                        for (int i = 1; i < timepicker.getChildCount(); i++) {
                            View child = timepicker.getChildAt(i);
                            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) child.getLayoutParams();
                            lp1.weight = weight;
                            child.setLayoutParams(lp1);
                        }
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(Color.RED)
                .build();
    }


}
