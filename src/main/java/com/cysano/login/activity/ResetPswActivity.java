/*
 * Shows the reset layout and puts the phone number from the "mobile" extra into its text view.
 */
package com.cysano.login.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.cysano.login.R;

/** Password reset screen, opened by FindPswActivity once the number's code is verified (extra "mobile"). */
public class ResetPswActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which would otherwise return null.
        setContentView(R.layout.activity_reset_psw);
        ((TextView) findViewById(R.id.tv_reset_mobile)).setText(getIntent().getStringExtra("mobile"));
    }
}
