/*
 * Covers the older MainActivity and DeathActivity screens. They read the same PreferenceUtil birth
 * settings and take UpdateSecondEvent and UpdateDeathEvent posts from the default EventBus.
 * birthSet must run before a screen is built, or MainActivity treats the run as the first and
 * sends the user to SetBirthActivity. A custom countdown picked in MyDingzhiActivity is then
 * listed by DeathActivity against the time left.
 */
package com.daldetix.birthday;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetix.birthday.event.UpdateDeathEvent;
import com.daldetix.birthday.event.UpdateSecondEvent;
import com.daldetix.birthday.ui.DataSumActivity;
import com.daldetix.birthday.ui.DeathActivity;
import com.daldetix.birthday.ui.MainActivity;
import com.daldetix.birthday.ui.MyDingzhiActivity;
import com.daldetix.birthday.ui.SetBirthActivity;
import com.daldetix.birthday.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderMainScreensTest {

    /**
     * An empty intent is passed so getIntent is never null, and the looper is idled so that posted
     * work is done before views are read.
     */
    private static <T extends Activity> T start(Class<T> c) {
        T activity = Robolectric.buildActivity(c, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void birthSet() {
        PreferenceUtil.putString(PreferenceUtil.BIRTH_TIME, "1990-05-01 08:30:00");
        PreferenceUtil.putString(PreferenceUtil.AGE, "80");
        PreferenceUtil.putBool(PreferenceUtil.SETTING_TIME, true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void olderLifeScreenCountsTicksAndItsMenuOpensEachScreen() {
        birthSet();
        MainActivity main = start(MainActivity.class);
        // 31536000000 ms is 365 days, so the screen shows 1.00000000 years, 365 days, and 365 / 30
        // = 12 months after truncation.
        EventBus.getDefault().post(new UpdateSecondEvent("31536000000"));
        assertEquals("1.00000000", text(main, R.id.age));
        assertEquals("365天", text(main, R.id.day));
        assertEquals("12月", text(main, R.id.month));

        View menu = main.findViewById(R.id.death);
        // zu17 shows the death menu. Using the menu opens DeathActivity and hides it again, and
        // another zu17 tap brings it back.
        main.findViewById(R.id.zu17).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        assertStarted(main, DeathActivity.class);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        main.findViewById(R.id.zu17).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        main.findViewById(R.id.date_sum).performClick();
        assertStarted(main, DataSumActivity.class);
        // onClickLeft is called directly with the custom_death view as the clicked item.
        main.onClickLeft(main.findViewById(R.id.custom_death));
        assertStarted(main, MyDingzhiActivity.class);
    }

    @Test
    public void olderScreensStopTheirTimerWhenClosed() throws InterruptedException {
        // One build runs without birth settings, so the first-run path is also checked for
        // leftover timers.
        Set<Thread> before = TestScreens.timers();
        Robolectric.buildActivity(MainActivity.class).setup().destroy(); // first run: finishes at once
        birthSet();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        Robolectric.buildActivity(DeathActivity.class).setup().destroy();
        assertTrue(TestScreens.timersEnd(before));
    }

    @Test
    public void olderLifeScreenSendsAFirstRunToTheBirthForm() {
        MainActivity main = start(MainActivity.class);
        assertStarted(main, SetBirthActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void olderDeathScreenListsCustomCountdownsAgainstTheTimeLeft() {
        birthSet();
        // With no custom countdown saved, the dingzhi prompt is visible.
        DeathActivity empty = start(DeathActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.dingzhi).getVisibility());
        View banner = empty.findViewById(R.id.bainner); // the 菜单 bar sits right above it, at the bottom
        // The banner's bottom edge must equal its parent's height.
        assertEquals(((View) banner.getParent()).getHeight(), banner.getBottom());
        empty.findViewById(R.id.dingzhi).performClick();
        MyDingzhiActivity pick = TestScreens.start(MyDingzhiActivity.class, TestScreens.next(empty, MyDingzhiActivity.class));
        RecyclerView things = pick.findViewById(R.id.rv_thing);
        things.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_tv).performClick(); // 吃饭, 3 a day

        // A new DeathActivity now finds the saved countdown, so the prompt is gone.
        DeathActivity death = start(DeathActivity.class);
        ListView list = death.findViewById(R.id.list_view);
        assertEquals(View.GONE, death.findViewById(R.id.dingzhi).getVisibility());
        // 864000000 ms is 10 days, and 10 / 365 = 0.02739726 years, shown without its leading
        // zero. At 3 a day, the row counts 10 × 3 = 30.
        EventBus.getDefault().post(new UpdateDeathEvent("864000000"));
        assertEquals(".02739726", text(death, R.id.age));
        // The row is built by calling the adapter directly, so the ListView need not lay it out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("吃饭", ((TextView) row.findViewById(R.id.tv_dingzhi_name)).getText().toString());
        assertEquals("30次", ((TextView) row.findViewById(R.id.tv_dingzhi_count)).getText().toString());

        // sheng returns to MainActivity and finishes the death screen.
        death.findViewById(R.id.sheng).performClick();
        assertStarted(death, MainActivity.class);
        assertTrue(death.isFinishing());
    }
}
