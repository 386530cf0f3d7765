/*
 * Shows one of four images chosen by the "tip" extra, under an immersive status bar with dark
 * icons.
 */
package com.daldetix.birthday.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.daldetix.birthday.R;

public class ImageActivity extends AppCompatActivity{

    ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ImmersionBar.with(this).init();
        // The second chain applies the bar again with a dark status bar font.
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f).init();

        img = (ImageView) findViewById(R.id.img);
        String tip = getIntent().getStringExtra("tip");
        // A missing extra throws NullPointerException in the switch; an unmatched value leaves the
        // image empty.
        switch (tip){
            case "oppo":
                img.setImageResource(R.mipmap.oppo);
                break;
            case "vivo":
                img.setImageResource(R.mipmap.vivo);
                break;
            case "xiaomi":
                img.setImageResource(R.mipmap.xiaomi);
                break;
            case "huawei":
                img.setImageResource(R.mipmap.huawei);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the ImmersionBar state for this activity before the base class tears it down.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }
}
