/*
 * Places a DataSumFragment in the window's content view when the activity is first created.
 */
package com.daldetix.birthday.ui;

import android.os.Bundle;

import com.cysano.common.base.BaseActivity;
import com.daldetix.birthday.fragment.DataSumFragment;

/**
 * The date page as a screen of its own, as the older main screens open it: it only hosts
 * DataSumFragment.
 */
public class DataSumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the earlier
        // fragment itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DataSumFragment()).commit();
        }
    }
}
