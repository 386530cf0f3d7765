/*
 * Inflates clock_view4 into this FrameLayout and spins its iv_ren image about its own centre, one
 * full turn per minute, without end. Each constructor chains to the three-argument one, so init
 * runs exactly once per instance, whichever constructor is used.
 */
package com.daldetix.birthday.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldetix.birthday.R;

public class ClockView4 extends FrameLayout {
    RotateAnimation rotate;

    public ClockView4(@NonNull Context context) {
        this(context, null);
    }

    public ClockView4(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView4(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.clock_view4, this);

        ImageView iv_ren = (ImageView) findViewById(R.id.iv_ren);

        // Pivots of 0.5 relative to self put the axis at the image's centre, not the frame's.
        rotate = new RotateAnimation(0, 360f,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        rotate.setInterpolator(lin);
        rotate.setFillAfter(true);
        // RESTART jumps from 360 back to 0 degrees, which is the same orientation, so the loop
        // shows no visible jump.
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        // 60000 ms per turn is 6 degrees per second, the pace of a second hand.
        rotate.setDuration(60000);
        iv_ren.startAnimation(rotate);
    }
}
