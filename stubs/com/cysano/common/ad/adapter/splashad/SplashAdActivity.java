package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the in-house ad layer's splash screen: it shows no ad and opens the app's launcher
 * activity, the screen the splash would open after its ad.
 */
public class SplashAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }
}
