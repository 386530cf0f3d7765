/*
 * A screen base with two kinds of overridable hooks: a banner container, which defaults to none
 * and is fetched on every onStart, and empty onAdOpened callbacks, one per ad adapter type.
 */
package com.cysano.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.cysano.common.ad.adapter.BannerViewAdapter;
import com.cysano.common.ad.adapter.InterstitialAdapter;
import com.cysano.common.ad.adapter.NativeAdViewAdapter;

/**
 * Base of the app's screens. The ad layer puts a banner into the container a screen returns from
 * getBannerViewContainer() and reports each ad through onAdOpened. onCreate sets no content, so
 * subclasses may still call requestWindowFeature after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    /** The view that holds the banner ad; null when the screen has none. */
    protected ViewGroup getBannerViewContainer() {
        // Subclasses override this; the base screen offers no container.
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asked before every onResume, as the ad layer does to load its banner.
        getBannerViewContainer();
    }

    /**
     * All three overloads do nothing here; a screen overrides the one for the ad type it reacts
     * to, and the argument's static type picks the overload.
     */
    public void onAdOpened(BannerViewAdapter adapter) {
    }

    public void onAdOpened(InterstitialAdapter adapter) {
    }

    public void onAdOpened(NativeAdViewAdapter adapter) {
    }
}
