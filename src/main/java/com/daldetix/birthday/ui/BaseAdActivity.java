/*
 * Forwards the base activity's banner hook to the public getBannerContainer, so a subclass
 * overrides only that one method. Both getters return null here, which means no banner and no
 * finished icon unless a screen overrides them.
 */
package com.daldetix.birthday.ui;

import android.view.View;
import android.view.ViewGroup;

import com.cysano.common.base.BaseActivity;

/**
 * Base of the wish detail screens that carry a banner. The ad layer asks getBannerContainer()
 * for the banner's place; a screen hides it there for a VIP.
 */
public class BaseAdActivity extends BaseActivity {

    /** The view that holds the banner ad; null when the screen has none. */
    public ViewGroup getBannerContainer() {
        return null;
    }

    /** The icon that shows the wish is fulfilled; null when the screen has none. */
    public View getFinishedIconView() {
        return null;
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        return getBannerContainer();
    }
}
