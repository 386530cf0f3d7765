/*
 * Helpers the screen tests share for starting activities, draining the main looper, waiting on
 * work done by background threads, tracking java.util.Timer threads and reaching VIP state.
 * Background waits mix real sleeps with looper time, because other threads work on the wall clock
 * while their results are delivered through the paused main looper.
 */
package com.daldetix.birthday;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.huawei.android.hms.agent.R;
import com.huawei.android.hms.agent.alipay.base.AliPayCommonConfig;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;

import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share. */
final class TestScreens {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the picture that Glide loads on its own threads reaches the view within five seconds. */
    static boolean pictureArrives(ImageView view) throws InterruptedException {
        // At most 50 rounds of 100 ms sleep plus 100 ms of looper time, about five seconds,
        // stopping as soon as a drawable is set.
        for (int i = 0; i < 50 && view.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return view.getDrawable() != null;
    }

    /** The java.util.Timer threads running now. */
    static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer- followed by a number, which is what this
            // filter relies on.
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /** Whether every Timer thread started since {@code before} was taken ends within a second. */
    static boolean timersEnd(Set<Thread> before) throws InterruptedException {
        for (Thread thread : timers()) {
            if (!before.contains(thread)) {
                // Each new thread gets up to a second to end, and the first one still alive fails
                // the whole check; threads from the snapshot are never joined.
                thread.join(1000);
                if (thread.isAlive()) {
                    return false;
                }
            }
        }
        return true;
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        // setup runs the lifecycle through resume; idling afterwards runs whatever the activity
        // posted meanwhile.
        idle();
        return activity;
    }

    /** The next screen {@code from} started, which must be {@code expected}. */
    static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so consecutive calls walk through
        // the started screens in order; with none started, the component lookup throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Makes the user a VIP the only way the app does: a successful payment on the VIP page. */
    static void becomeVip() {
        // The payment is primed before the page is built, and tv_buy resolves from the pay
        // module's R class imported here.
        AliPayCommonConfig.sharedCommonConfig.succeedNextPayment();
        Robolectric.buildActivity(ThisVipActivity.class).setup().get().findViewById(R.id.tv_buy).performClick();
        assertEquals(1, VipUtilsNew.getVipState());
    }
}
