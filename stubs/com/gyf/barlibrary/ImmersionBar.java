package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Stand-in for the ImmersionBar library: a transparent status bar over the screen, with dark or light icons. */
public class ImmersionBar {
    private final Activity activity;
    private boolean darkFont;
    private float alpha;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Dark status-bar icons; where the system cannot draw them, the bar is dimmed by alpha instead. */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.alpha = alpha;
        return this;
    }

    public void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        boolean systemDarkFont = darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (systemDarkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        int dim = darkFont && !systemDarkFont ? (int) (alpha * 255) : 0;
        window.setStatusBarColor(Color.argb(dim, 0, 0, 0));
    }

    /**
     * Empty in this stub; the library's destroy releases the state kept for the activity since
     * with().
     */
    public void destroy() {
    }
}
