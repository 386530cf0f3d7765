/*
 * Shows the time when built; while the view is attached to a window, a Runnable sets the text and
 * posts itself again each 1000 ms. Detaching removes the pending Runnable, so a view that is off
 * screen stops updating.
 */
package com.daldetix.birthday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The clock of lock style 2: the current time as HH:mm:ss digits, refreshed every second while
 * the view is attached to a window.
 */
public class ClockView2 extends TextView {
    /**
     * One formatter is reused; it runs only in the constructor and in the posted Runnable on the
     * view's thread.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            setText(format.format(new Date()));
            postDelayed(this, 1000);
        }
    };

    public ClockView2(Context context) {
        this(context, null);
    }

    public ClockView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(format.format(new Date()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting on attach rather than in the constructor ties the ticking to the window, and
        // each attach begins one chain that the next detach removes.
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
