/*
 * Lists letter backgrounds in a RecyclerView and returns the tapped position to the caller as
 * "index" with result code 10. The first three positions can be chosen by anyone. Any later
 * position needs VIP state 1; without it, tapping opens ThisVipActivity instead and this screen
 * stays open. The back icon closes the screen, and the vip icon opens the VIP page.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;
import com.daldetix.birthday.R;
import com.daldetix.birthday.adapter.ChooseLetterAdapter;

public class ChooseLetterActivity extends NBaseActivity implements View.OnClickListener {
    ImageView back;

    /**
     * The back icon is the view handed to the NBaseActivity hook.
     */
    @Override
    View getPopView() {
        return back;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_letter);
        ImmersionBar.with(this)
                .init();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
        back = (ImageView) findViewById(R.id.back);
        ImageView vip = (ImageView) findViewById(R.id.vip);
        RecyclerView rv_letter = (RecyclerView) findViewById(R.id.rv_letter);
        back.setOnClickListener(this);
        vip.setOnClickListener(this);

        // The caller's current choice is passed to the adapter; 0 is used when the extra is
        // absent.
        int index = getIntent().getIntExtra("index", 0);

        rv_letter.setLayoutManager(new LinearLayoutManager(this));
        ChooseLetterAdapter adapter = new ChooseLetterAdapter(this, index);
        adapter.setmOnItemClickListener(new ChooseLetterAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Positions 0, 1 and 2 are free. Choosing one reuses the launching intent as the
                // result, so its other extras go back to the caller as well.
                if (position < 3) {
                    Intent intent = ChooseLetterActivity.this.getIntent();
                    intent.putExtra("index", position);
                    ChooseLetterActivity.this.setResult(10, intent);
                    ChooseLetterActivity.this.finish();
                } else {
                    // Checked at tap time, so a VIP purchase made while this screen is open takes
                    // effect on the next tap.
                    int vipState = VipUtilsNew.getVipState();
                    if (vipState == 1) {
                        Intent intent = ChooseLetterActivity.this.getIntent();
                        intent.putExtra("index", position);
                        ChooseLetterActivity.this.setResult(10, intent);
                        ChooseLetterActivity.this.finish();
                    } else {
                        startActivity(new Intent(ChooseLetterActivity.this, ThisVipActivity.class));
                    }

                }
            }
        });
        rv_letter.setAdapter(adapter);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.vip:
                startActivityForResult(new Intent(this, ThisVipActivity.class), 0);
                break;
        }
    }
}
