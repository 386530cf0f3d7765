/*
 * Base activity that gives its subclasses a purchase popup. showChargePop builds the PopupWindow
 * from R.layout.pop_charge_ on its first call and keeps it in chargePop for reuse. Each time the
 * popup is shown, the activity window is dimmed to alpha 0.7, and the dismiss listener sets it
 * back to 1. Subclasses must supply getPopView, whose window the popup is centered in. Three views
 * in the popup dismiss it and open ThisVipActivity, while the close icon only dismisses it.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.cysano.common.base.BaseActivity;
import com.daldetix.birthday.R;

public abstract class NBaseActivity extends BaseActivity {
    private PopupWindow chargePop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Anchor for showAtLocation. Only its window token is used, so the view must already be
     * attached to the window when showChargePop runs.
     */
    abstract View getPopView();

    public void showChargePop() {
        // The popup is built once. Later calls skip straight to dimming and showing the same
        // instance, so the listeners below are attached only once.
        if (chargePop == null) {
            View chargeView = LayoutInflater.from(this).inflate(R.layout.pop_charge_, null);
            // The last argument makes the popup focusable, so it takes touch and key input while
            // it is shown.
            chargePop = new PopupWindow(chargeView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ImageView pop_iv_close = (ImageView) chargeView.findViewById(R.id.pop_iv_close);
            ImageView iv_bg = (ImageView) chargeView.findViewById(R.id.iv_bg);
            TextView pop_tv_bug = (TextView) chargeView.findViewById(R.id.pop_tv_bug);
            Button btn_buy = (Button) chargeView.findViewById(R.id.btn_buy);
            btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chargePop.dismiss();
                    startActivity(new Intent(NBaseActivity.this, ThisVipActivity.class));
                }
            });
            iv_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NBaseActivity.this, ThisVipActivity.class));
                    chargePop.dismiss();
                }
            });
            pop_tv_bug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(NBaseActivity.this, ThisVipActivity.class));
                    chargePop.dismiss();
                }
            });
            pop_iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chargePop.dismiss();
                }
            });
            // This runs on every dismissal, whatever caused it, so the dimming applied below is
            // always undone here.
            chargePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    Window window = getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.alpha = 1f;
                    window.setAttributes(wl);
                }
            });
            // The background is transparent, so only the inflated layout is visible around the
            // popup's content.
            chargePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Dims the activity behind the popup; the alpha of 0.7 is restored to 1 in the dismiss
        // listener.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 0.7f;
        window.setAttributes(wl);
        // Gravity.CENTER with zero offsets centers the popup in the anchor view's window.
        chargePop.showAtLocation(getPopView(), Gravity.CENTER, 0, 0);
    }

    private Handler showPopWindowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    // Skips showing the popup on an activity that is already finishing.
                    if (!NBaseActivity.this.isFinishing()) {
                        showChargePop();
                        Log.i("test", "showChargePop");
                    }
                    break;
            }
        }
    };

}
