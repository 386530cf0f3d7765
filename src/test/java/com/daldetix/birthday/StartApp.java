/*
 * Launches the app the way a launcher does under Robolectric, follows any screen that hands over
 * at once, and lets timers and the main looper run. It then draws the final screen, plus any popup
 * that is showing, into a PNG and prints every visible text. Optional birth and age system
 * properties are written to preferences first, so the app starts with its time already set.
 */
package com.daldetix.birthday;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldetix.birthday.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as the phone's launcher does, writes target/start-app.png and prints
 * the texts on the screen. Left out of the test run; start it with
 * mvn -q -B test -Dtest=StartApp [-Dbirth="1990-05-01 08:30:00" [-Dage=80]]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Only a non-empty birth property writes settings. Age falls back to the preference
        // default, and SETTING_TIME is set true alongside them.
        String birth = System.getProperty("birth");
        if (birth != null && !birth.isEmpty()) {
            PreferenceUtil.putString(PreferenceUtil.BIRTH_TIME, birth);
            PreferenceUtil.putString(PreferenceUtil.AGE, System.getProperty("age", PreferenceUtil.AGE_DEFAULT));
            PreferenceUtil.putBool(PreferenceUtil.SETTING_TIME, true);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity answering MAIN with the LAUNCHER category in this package is taken as
        // the entry screen; get(0) throws if the manifest declares none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = start(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // A screen that finishes at once (first run) hands over to the one it started.
        Intent next;
        // getNextStartedActivity is called only for a finishing screen, so a live screen's started
        // intents are left alone. The loop stops at the first screen that stays open or that
        // started nothing.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        // The wall-clock sleep lets timer threads tick, then two seconds of looper time deliver
        // what they posted.
        Thread.sleep(1500); // the one-second timers tick on their own threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size; the qualifiers fix it at 360x640 dp
        // at xhdpi, which is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(screen);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            View pop = popup.getContentView().getRootView();
            // Alpha 77 of 255 darkens the screen by about 30% before the popup is drawn centred on
            // it, not where its window would place it.
            canvas.drawARGB(77, 0, 0, 0);
            canvas.translate((screen.getWidth() - pop.getWidth()) / 2f, (screen.getHeight() - pop.getHeight()) / 2f);
            pop.draw(canvas);
            System.out.println("== popup");
            printTexts(pop);
        }
        // The PNG goes under target relative to the working directory; the quality of 100 has no
        // effect on lossless PNG output.
        File png = new File("target/start-app.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    /**
     * Loads the class named in the intent's component and sets it up with that intent; asSubclass
     * throws ClassCastException for a class that is not an activity.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // Views that are hidden, or whose visible rectangle on screen is empty, are skipped
        // together with all their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text views print their hint, marked (hint), instead of their text.
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (text.getHint() != null) {
                System.out.println("(hint) " + text.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
