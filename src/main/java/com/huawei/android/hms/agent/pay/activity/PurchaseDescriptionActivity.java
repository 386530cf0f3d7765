/*
 * A screen shown before payment that picks one of two description texts from the launching intent.
 * Its result tells the caller whether to go on. Only confirm sets RESULT_OK; leaving any other way
 * keeps the default cancelled result.
 */
package com.huawei.android.hms.agent.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.hms.agent.R;

/**
 * Describes the purchase before paying; extra "type" 1 is the new-user offer. "confirm" returns
 * RESULT_OK, back returns RESULT_CANCELED.
 */
public class PurchaseDescriptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_description);
        TextView description = (TextView) findViewById(R.id.tv_description);
        // Without a "type" extra the value defaults to 0, so the regular description shows.
        description.setText(getIntent().getIntExtra("type", 0) == 1
                ? R.string.purchase_new_user : R.string.purchase_description);
    }

    /**
     * Finishing right after setResult hands RESULT_OK back to the caller's onActivityResult.
     */
    public void confirm(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
