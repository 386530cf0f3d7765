/*
 * Drives the five lock-screen styles end to end: the style grid in LockTypeActivity, the five VIP
 * preview screens that save a style, LockService reacting to screen on and off broadcasts, and the
 * lock screens it launches. The chosen style is shared through the int "type" in the "switch"
 * preferences, where -1 means none. A VIP preview writes it, and the grid and the service read it.
 * Countdown text is fed by posting UpdateDeathEvent on the default EventBus. The arrays below are
 * index-aligned, so style i maps to PREVIEWS[i], LOCKS[i] and, for the first four, CLOCKS[i].
 */
package com.daldetix.birthday;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.service.LockService;
import com.daldetix.birthday.ui.LockScreen2Activity;
import com.daldetix.birthday.ui.LockScreen3Activity;
import com.daldetix.birthday.ui.LockScreen4Activity;
import com.daldetix.birthday.ui.LockScreen5Activity;
import com.daldetix.birthday.ui.LockScreenActivity;
import com.daldetix.birthday.ui.LockTypeActivity;
import com.daldetix.birthday.ui.SetLockScreenActivity;
import com.daldetix.birthday.ui.VipLockType1Activity;
import com.daldetix.birthday.ui.VipLockType2Activity;
import com.daldetix.birthday.ui.VipLockType3Activity;
import com.daldetix.birthday.ui.VipLockType4Activity;
import com.daldetix.birthday.ui.VipLockType5Activity;
import com.daldetix.birthday.view.ClockView;
import com.daldetix.birthday.view.ClockView2;
import com.daldetix.birthday.view.ClockView3;
import com.daldetix.birthday.view.ClockView4;
import com.huawei.android.hms.agent.pay.activity.ThisVipActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import static com.daldetix.birthday.TestScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    /**
     * Index i is the preview for style i, and also the type value a VIP saves from it.
     */
    private static final Class<?>[] PREVIEWS = {VipLockType1Activity.class, VipLockType2Activity.class,
            VipLockType3Activity.class, VipLockType4Activity.class, VipLockType5Activity.class};
    /**
     * Clock view class the first four previews must contain; the fifth preview shows date and time
     * digits instead.
     */
    private static final Class<?>[] CLOCKS = {ClockView.class, ClockView2.class, ClockView3.class, ClockView4.class};
    /**
     * Lock screen that LockService is expected to start for saved type i.
     */
    private static final Class<?>[] LOCKS = {LockScreenActivity.class, LockScreen2Activity.class,
            LockScreen3Activity.class, LockScreen4Activity.class, LockScreen5Activity.class};

    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Reads the saved style directly from the "switch" preferences; returns -1 when nothing was
     * ever written.
     */
    private int savedType() {
        return app.getSharedPreferences("switch", Context.MODE_PRIVATE).getInt("type", -1);
    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    private void saveType(int type) {
        app.getSharedPreferences("switch", Context.MODE_PRIVATE).edit().putInt("type", type).commit();
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 1262304000000 ms (40.0274 years) left of 80 years: the years shown, a 50% battery and, if asked, its icon. */
    private static void assertCountdown(Activity a, boolean battery) {
        // The event carries the milliseconds left as a string plus the lifespan in years.
        // 1262304000000 ms is 14610 days, 14610 / 365 = 40.02739726 years, and 40.027 of 80 is
        // 50.03%, shown as 50%.
        EventBus.getDefault().post(new UpdateDeathEvent("1262304000000", 80));
        assertEquals("40.02739726", text(a, R.id.age));
        assertEquals("你的余生电量：50%", text(a, R.id.tv_life));
        if (battery) {
            ImageView icon = (ImageView) a.findViewById(R.id.iv_dianchi);
            // getCreatedFromResId tells which drawable resource the battery icon was loaded from;
            // icon_dianchi5 is the one expected at 50%.
            assertEquals(R.drawable.icon_dianchi5, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * The tall screen qualifier lets all six tiles be laid out, so
     * findViewHolderForAdapterPosition returns a holder for each of them instead of null.
     */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void styleGridChecksTheSavedTypeAndOpensEachPreview() {
        // Type 2 is saved before the activity starts, so only tile 2 should show its check mark.
        saveType(2);
        ActivityController<LockTypeActivity> controller = Robolectric.buildActivity(LockTypeActivity.class).setup();
        LockTypeActivity activity = controller.get();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_lock_type);
        // Idling the main looper lets the RecyclerView finish laying out its rows before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Six items: the five styles plus a trailing "more" tile that has its text shown and its
        // image gone.
        assertEquals(6, rv.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            View tile = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, tile.findViewById(R.id.item_iv_choose).getVisibility());
            tile.findViewById(R.id.item_iv_image).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the launch from
            // its own click.
            assertEquals(PREVIEWS[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        View more = rv.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.VISIBLE, more.findViewById(R.id.item_tv_more).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.item_iv_image).getVisibility());

        // Back from a preview that saved another style, the check moves there.
        saveType(4);
        // Stopping, restarting and resuming mimics coming back from a preview. The grid must
        // reread the saved type at that point, not only when it is created.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.item_iv_choose).getVisibility());
        assertEquals(View.INVISIBLE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_iv_choose).getVisibility());
    }

    @Test
    public void previewsShowTheCountdownAndSendANonVipToTheVipPage() {
        for (int i = 0; i < 5; i++) {
            // The user is not VIP here, so every preview must offer the buy label and route its
            // button to ThisVipActivity.
            ActivityController<?> controller = Robolectric.buildActivity((Class<? extends Activity>) PREVIEWS[i]).setup();
            Activity a = (Activity) controller.get();
            if (i < 4) {
                assertEquals(CLOCKS[i], a.findViewById(R.id.clockView).getClass());
                assertCountdown(a, true);
            } else {
                // Style 4 splits the current time into a date field and four digit fields, whose
                // concatenation matches yyyy/MM/dd then HHmm. Reading the clock before and after
                // the event keeps the check valid if the minute turns in between.
                SimpleDateFormat clock = new SimpleDateFormat("yyyy/MM/ddHHmm");
                String before = clock.format(new Date());
                EventBus.getDefault().post(new UpdateDeathEvent("1262304000000", 80));
                String after = clock.format(new Date());
                assertEquals("40.02739726", text(a, R.id.age));
                String shown = text(a, R.id.tv_date) + text(a, R.id.tv1) + text(a, R.id.tv2) + text(a, R.id.tv3) + text(a, R.id.tv4);
                assertTrue(shown, shown.equals(before) || shown.equals(after));
            }
            assertEquals("购买VIP使用", text(a, R.id.tv_buy));
            a.findViewById(R.id.tv_buy).performClick();
            assertEquals(ThisVipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // Without VIP, the click neither saves a type (it stays -1) nor starts LockService.
            assertEquals(-1, savedType());
            assertNull(shadowOf(a).getNextStartedService());
            a.findViewById(R.id.close).performClick();
            assertTrue(a.isFinishing());
            // Each preview is destroyed before the next is built, so only one screen is alive when
            // the event is posted.
            controller.destroy();
        }
    }

    @Test
    public void aVipSetsEachStyleAndStartsTheLockService() {
        // After becomeVip the same button reads as the set action, and one click saves the style
        // and closes the preview.
        becomeVip();
        for (int i = 0; i < 5; i++) {
            ActivityController<?> controller = Robolectric.buildActivity((Class<? extends Activity>) PREVIEWS[i]).setup();
            Activity a = (Activity) controller.get();
            assertEquals("设置锁屏", text(a, R.id.tv_buy));
            a.findViewById(R.id.tv_buy).performClick();
            // The saved type is the preview's index, which LockService maps back through LOCKS.
            assertEquals(i, savedType());
            assertEquals(LockService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
            assertEquals("设置锁屏成功", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void style4PreviewTurnsForeverLikeItsLockScreen() {
        Activity preview = Robolectric.buildActivity(VipLockType4Activity.class).setup().get();
        // In the preview, the rotating iv_ren sits inside the clock view; on the lock screen it is
        // found from the activity. Either way its animation must repeat without end.
        Animation turn = preview.findViewById(R.id.clockView).findViewById(R.id.iv_ren).getAnimation();
        assertEquals(Animation.INFINITE, turn.getRepeatCount());
        Activity lock = Robolectric.buildActivity(LockScreen4Activity.class).setup().get();
        assertEquals(Animation.INFINITE, lock.findViewById(R.id.iv_ren).getAnimation().getRepeatCount());
    }

    @Test
    public void lockServiceStartsTheSavedStyleOnScreenOffAndOn() {
        // Only create is run, and the test then sends broadcasts straight to the application, so
        // the service's screen receiver must be registered during creation.
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create();
        for (int type = 0; type < 5; type++) {
            saveType(type);
            // Alternating screen-off and screen-on shows that either action launches the saved
            // style.
            app.sendBroadcast(new Intent(type % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(LOCKS[type].getName(), started.getComponent().getClassName());
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context such as a service.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Exactly one launch per broadcast; a second one would leave another intent queued.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // No style saved (or a wish lock's code): nothing starts.
        for (int type : new int[]{-1, 5}) {
            // Both actions are sent for each unknown type, so neither may launch anything for -1
            // or 5.
            saveType(type);
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // After destroy, no registered receiver may still accept screen-off, and a later broadcast
        // starts nothing even with a valid type saved.
        service.destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertTrue(!w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF));
        }
        saveType(0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockScreensShowOverTheKeyguardWithTheCountdown() {
        for (int i = 0; i < 5; i++) {
            ActivityController<?> controller = Robolectric.buildActivity((Class<? extends Activity>) LOCKS[i]).setup();
            Activity a = (Activity) controller.get();
            // These two window flags let the activity appear above the keyguard and dismiss it.
            int flags = a.getWindow().getAttributes().flags;
            assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
            assertTrue((flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
            // The fifth lock screen has no battery icon, so only the first four check it.
            assertCountdown(a, i < 4);
            if (i == 0) {
                assertTrue(a.findViewById(R.id.clockView) instanceof ClockView);
            }
            controller.destroy();
        }
    }

    @Test
    public void everyLockScreenStopsItsTimerWhenClosed() throws InterruptedException {
        // Each countdown screen is built and destroyed on its own, then compared with a thread
        // snapshot taken just before it. A timer left running by any one class fails with that
        // class's name.
        for (Class<?>[] screens : new Class<?>[][]{LOCKS, PREVIEWS, {SetLockScreenActivity.class}}) {
            for (Class<?> c : screens) {
                Set<Thread> before = timers();
                Robolectric.buildActivity((Class<? extends Activity>) c).setup().destroy();
                assertTrue(c.getSimpleName(), timersEnd(before));
            }
        }
    }

    @Test
    public void theCountdownShowsInACommaDecimalLocale() {
        Locale old = Locale.getDefault();
        // The German locale formats decimals with a comma, yet the countdown must still read
        // 40.02739726, so its formatting cannot follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The style 4 preview is left out because it has no R.id.age check through
            // assertCountdown; its countdown is checked with the clock digits above.
            for (Class<?>[] screens : new Class<?>[][]{LOCKS, {PREVIEWS[0], PREVIEWS[1], PREVIEWS[2], PREVIEWS[3]},
                    {SetLockScreenActivity.class}}) {
                for (Class<?> c : screens) {
                    ActivityController<?> controller = Robolectric.buildActivity((Class<? extends Activity>) c).setup();
                    assertCountdown((Activity) controller.get(), false);
                    controller.destroy();
                }
            }
        } finally {
            // Restoring in finally keeps the changed default locale from leaking into later tests
            // in the same JVM.
            Locale.setDefault(old);
        }
    }

    @Test
    public void setLockScreenSendsToTheVipPageAndClosesOnPurchase() {
        ActivityController<SetLockScreenActivity> controller = Robolectric.buildActivity(SetLockScreenActivity.class).setup();
        SetLockScreenActivity a = controller.get();
        assertCountdown(a, true);
        // ll_purchase opens ThisVipActivity for a result with request code 10.
        a.findViewById(R.id.ll_purchase).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult vip = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ThisVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        assertEquals(10, vip.requestCode);
        // A cancelled purchase leaves the screen open; only RESULT_OK finishes it.
        shadowOf(a).receiveResult(vip.intent, Activity.RESULT_CANCELED, null);
        assertTrue(!a.isFinishing());
        shadowOf(a).receiveResult(vip.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
        controller.destroy();
    }
}
