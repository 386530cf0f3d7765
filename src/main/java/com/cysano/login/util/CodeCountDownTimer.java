/*
 * Ticks once a second on a text view, showing the seconds left in a formatted string. When the
 * time runs out it restores the text the view held when the timer was built.
 */
package com.cysano.login.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.cysano.login.R;

/** Counts down on the "get code" button: disabled and showing the seconds left, then back to its text. */
public class CodeCountDownTimer extends CountDownTimer {
    private final Context context;
    private final TextView textView;
    private final CharSequence text;

    public CodeCountDownTimer(Context context, long millisInFuture, TextView textView) {
        super(millisInFuture, 1000);
        this.context = context;
        this.textView = textView;
        // The text is read here, so the timer must be built while the view still shows its normal
        // text.
        this.text = textView.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Adding 999 rounds up: with 59,400 ms left the view shows 60.
        textView.setText(context.getString(R.string.login_code_countdown, (millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText(text);
    }
}
