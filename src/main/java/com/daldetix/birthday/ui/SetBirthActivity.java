/*
 * On OK the three fields are checked in order: all filled, date and time parsing strictly and not
 * in the future, then a positive lifespan that ends after now. The first failure shows a toast and
 * stops. On success the birth time, the lifespan and the set flag go to PreferenceUtil, and the
 * "activity" extra decides whether NMainActivity opens or the screen only closes.
 */
package com.daldetix.birthday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cysano.common.base.BaseActivity;
import com.daldetix.birthday.R;
import com.daldetix.birthday.util.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Asks for the birth date and time and the expected lifespan in years, and saves them. At first
 * run it then opens the main screen; opened from the drawer (extra "activity") it just returns.
 */
public class SetBirthActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_date, et_time, et_age;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_birth);
        et_date = (EditText) findViewById(R.id.et_date);
        et_time = (EditText) findViewById(R.id.et_time);
        et_age = (EditText) findViewById(R.id.et_age);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String date = et_date.getText().toString().trim();
        String time = et_time.getText().toString().trim();
        String age = et_age.getText().toString().trim();
        if (date.isEmpty() || time.isEmpty() || age.isEmpty()) {
            Toast.makeText(this, "请填写出生日期、时间和预期寿命", Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Strict parsing rejects out-of-range fields such as month 13 or February 30 instead of
        // rolling them into a later date.
        df.setLenient(false);
        Date birth = null;
        try {
            // The time field is expected as HH:mm, and ":00" supplies the seconds the pattern
            // needs; "1990-05-01" and "08:30" become "1990-05-01 08:30:00".
            birth = df.parse(date + " " + time + ":00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A failed parse leaves birth null, so it is refused here together with a date in the
        // future.
        if (birth == null || birth.after(new Date())) {
            Toast.makeText(this, "出生日期或时间有误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The lifespan must be a whole number of years that has not already run out.
        int years = 0;
        try {
            // Text that is not a whole number leaves years at 0, which the check below refuses.
            years = Integer.parseInt(age);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Calendar end = Calendar.getInstance();
        end.setTime(birth);
        end.add(Calendar.YEAR, years);
        // Example: born 1990-05-01 with a lifespan of 20 ends on 2010-05-01, which is already
        // past, so it is refused.
        if (years <= 0 || !end.getTime().after(new Date())) {
            Toast.makeText(this, "预期寿命有误", Toast.LENGTH_SHORT).show();
            return;
        }
        // Written back through the same format, so the preference always holds seconds in
        // "yyyy-MM-dd HH:mm:ss".
        PreferenceUtil.putString(PreferenceUtil.BIRTH_TIME, df.format(birth));
        PreferenceUtil.putString(PreferenceUtil.AGE, "" + years);
        PreferenceUtil.putBool(PreferenceUtil.SETTING_TIME, true);
        // No extra means the first-run path, which goes on to the main screen.
        if (getIntent().getStringExtra("activity") == null) {
            startActivity(new Intent(this, NMainActivity.class));
        }
        finish();
    }
}
