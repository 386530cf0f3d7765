/*
 * Creates or edits a Thing record stored through LitePal, which holds a description, a count and a
 * period type. When the intent carries "modify" as true together with an "id", the record is
 * loaded and the form is prefilled. Saving then updates that row and returns result 200; otherwise
 * it inserts a new row and returns result 100. The period is picked from a popup of four rows that
 * set both the label and the field type. The banner container is hidden when the VIP state is 1.
 */
package com.daldetix.birthday.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.R;
import com.daldetix.birthday.litepal.Thing;

import org.litepal.crud.DataSupport;

/**
 *    添加或修改事件
 */
public class AddOrEditThingActivity extends NBaseActivity implements View.OnClickListener{
    private TextView tv_des;
    private ImageView iv_switch;
    private RelativeLayout rl_pop;
    private EditText et_name,et_times;
    /**
     * type 0, 1, 2 and 3 stand for per day, week, month and year, matching the labels set in
     * onClick. Both fields keep their defaults of 1 until the user changes them.
     */
    private int  type =1,times=1;
    @Override
    View getPopView() {
        // Hands et_name to the base class as its pop view.
        return et_name;
    }

    ViewGroup   bannerViewContainer ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_thing);

        initView();
    }

    private void initView() {
        ImageView close = findViewById(R.id.close);
        TextView tv_keep = findViewById(R.id.tv_keep);
        TextView tv_type1 = findViewById(R.id.tv_type1);
        TextView tv_type2 = findViewById(R.id.tv_type2);
        TextView tv_type3 = findViewById(R.id.tv_type3);
        TextView tv_type4 = findViewById(R.id.tv_type4);
        tv_des = findViewById(R.id.tv_des);
        rl_pop = findViewById(R.id.rl_pop);
        iv_switch = findViewById(R.id.iv_switch);
        et_name = findViewById(R.id.et_name);
        et_times = findViewById(R.id.et_times);
        close.setOnClickListener(this);
        tv_keep.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
        tv_type1.setOnClickListener(this);
        tv_type2.setOnClickListener(this);
        tv_type3.setOnClickListener(this);
        tv_type4.setOnClickListener(this);
        boolean modify = getIntent().getBooleanExtra("modify",false);
        if(modify){
            // Looked up by the "id" extra, which defaults to -1 when absent.
            Thing thing = DataSupport.find(Thing.class,getIntent().getIntExtra("id",-1));
            et_name.setText(thing.getDescription());
            et_times.setText(""+thing.getTimes());
            // A stored type outside 0 to 3 matches no case, so both the label and the field type
            // keep their defaults.
            switch (thing.getType()){
                case 0:
                    tv_des.setText("次/日");
                    type = 0;
                    break;
                case 1:
                    tv_des.setText("次/周");
                    type = 1;
                    break;
                case 2:
                    tv_des.setText("次/月");
                    type = 2;
                    break;
                case 3:
                    tv_des.setText("次/年");
                    type = 3;
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.tv_keep:
                String name = et_name.getText().toString().trim();
                if (!"".equals(name)) {
                    String timesText = et_times.getText().toString();
                    // A blank count keeps the current value of the times field, which is 1 unless
                    // an earlier save parsed another number. The text is trimmed before parsing,
                    // so " 3 " gives 3.
                    if(!"".equals(timesText)){
                       times = Integer.parseInt(timesText.trim());
                    }
                    // Built before the branch but saved only on the add path; the edit path writes
                    // the same four values through ContentValues instead.
                    Thing thing = new Thing(name,times,type,true);
                    boolean modify = getIntent().getBooleanExtra("modify",false);
                    if(modify){
                        ContentValues values  = new ContentValues();
                        // The keys must match the column names LitePal uses for Thing's fields,
                        // otherwise the update changes nothing.
                        values.put("description",name) ;
                        values.put("times",times) ;
                        values.put("type",type) ;
                        values.put("selected",true);
                        DataSupport.update(Thing.class,values,getIntent().getIntExtra("id",-1));

                        // Result 200 tells the caller a record was edited, while 100 below means
                        // an add.
                        setResult(200);
                        finish() ;
                        Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show() ;
                        // Leaves the switch here so the edit path never reaches the insert below.
                        break;
                    }
                    boolean saved = thing.save();
                    if(saved){
                        Toast.makeText(this,"添加事件成功",Toast.LENGTH_SHORT).show() ;
                    }else{
                        Toast.makeText(this,"添加事件失败",Toast.LENGTH_SHORT).show() ;
                    }
                    // Result 100 is set whether or not the insert succeeded; only the toast
                    // differs.
                    setResult(100);
                    finish();
                } else {
                    Toast.makeText(this, "事件名称不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_switch:
                // Toggles the type popup. icon_kai is shown while the popup is hidden and
                // icon_guan while it is open, and the four type rows restore the hidden state.
                if(rl_pop.getVisibility()==View.VISIBLE){
                    rl_pop.setVisibility(View.GONE);
                    iv_switch.setImageResource(R.drawable.icon_kai);
                }else{
                    rl_pop.setVisibility(View.VISIBLE);
                    iv_switch.setImageResource(R.drawable.icon_guan);
                }
                break;
            case R.id.tv_type1:
                tv_des.setText("次/日");
                type = 0;
                rl_pop.setVisibility(View.GONE);
                iv_switch.setImageResource(R.drawable.icon_kai);
                break;
            case R.id.tv_type2:
                tv_des.setText("次/周");
                type = 1;
                rl_pop.setVisibility(View.GONE);
                iv_switch.setImageResource(R.drawable.icon_kai);
                break;
            case R.id.tv_type3:
                tv_des.setText("次/月");
                type = 2;
                rl_pop.setVisibility(View.GONE);
                iv_switch.setImageResource(R.drawable.icon_kai);
                break;
            case R.id.tv_type4:
                tv_des.setText("次/年");
                type = 3;
                rl_pop.setVisibility(View.GONE);
                iv_switch.setImageResource(R.drawable.icon_kai);
                break;

        }
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up once and cached. It is hidden only when the VIP state is 1; in any other state
        // its visibility is left as it is.
        if (bannerViewContainer==null){
            bannerViewContainer = findViewById(R.id.bainner) ;
        }
        int vipState = VipUtilsNew.getVipState();
        if (vipState==1){
            bannerViewContainer.setVisibility(View.GONE);
        }
        return bannerViewContainer;
    }
}
